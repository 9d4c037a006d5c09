/*
 * Lets the user pick a city, then broadcasts the city's id and name and closes. onCreate loads the
 * full and hot city lists from the App object. It adds a header holding a current-location row, an
 * all-cities row and a grid of hot cities, then binds an alphabetical list whose first-letter
 * headings a SideBarView can jump to. Location goes through EasyPermissions; once it is granted,
 * TCLocationHelper reports back through onLocationChanged, which stores coordinates on the App and
 * updates the header. The header views must exist before LocationTask runs, because its failure
 * branch and the callback write to them.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tools.CityObject;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.SideBarView;
import com.brarador.buddhas.widget.WrapGridView;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BuddhismAreaPage extends BaseActivity  implements TCLocationHelper.OnLocationListener,EasyPermissions.PermissionCallbacks {

    private static final int RC_LOCATION_PERM = 123;

//必须动态定位权限后,腾讯地图定位才有效

    ListView listview =null;
    ImageView loadImage =null;
    LinearLayout dataLayout =null;
    TextView dataText =null;
    LinearLayout networkLayout =null;
    TextView networkBttn =null;
    ItemAdapter mAdapter =null;
    HotAdapter hotAdapter=null;

    App appDefault =null;
    int city_cid =0 ;

    //添加表头布局
    View headerView = null;

    LinearLayout locationLayout =null;
    ImageView locationImage =null;
    TextView locationText =null;
    TextView locallText =null;

    LinearLayout itemLayout =null;
    WrapGridView cityGridview =null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.buddhism_area_page);

        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));
        appDefault = (App) getApplication(); 

        ImageView appBack =(ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取布局
        TextView appTitle =(TextView) findViewById(R.id.appTitle);
        appTitle.setText("选择城市");

        listview = (ListView) findViewById(R.id.listview);
        SideBarView sidebar = (SideBarView) findViewById(R.id.sidebar);

        loadImage =(ImageView) findViewById(R.id.loadImage);
        dataLayout =(LinearLayout) findViewById(R.id.dataLayout);
        dataText =(TextView) findViewById(R.id.dataText);
        networkLayout =(LinearLayout) findViewById(R.id.networkLayout);
        networkBttn =(TextView) findViewById(R.id.networkBttn);

        sidebar.setOnTouchSelectListener(new SideBarView.OnTouchSelectListener(){
            public void onTouchListener(String character)
            {
                // Only the first character of the touched letter is used. For example, touching
                // "B" with the first B city at adapter index 5 gives position 5.
                int position = mAdapter.getPositionForSection(character.charAt(0));
                //若当前列表中存在该首字母,则让列表直接移动到对应的选择位置
                if(position != -1){
                    // Header rows sit before adapter rows in the ListView, so the index is
                    // shifted. With one header, index 5 becomes list row 6.
                    listview.setSelection(position + listview.getHeaderViewsCount());
                }
            }
        });

        List<CityObject> citylist =null;
        List<CityObject> hotclist =null;
        App app = (App) getApplication();
        citylist =app.getCityListData();
        hotclist =app.getCityHotListData();
        // Must run before LocationTask, which may write to locationImage and locationText. Headers
        // are also added before setAdapter, which older ListView versions require.
        addHeaderView(hotclist);
        city_cid =appDefault.getSelectCityCidData();
        LocationTask();
        mAdapter = new ItemAdapter(getLayoutInflater(),citylist);
        listview.setAdapter(mAdapter);


    }


    /**
     * Expects datalist to be sorted by firstChar, since headings and section lookup depend on
     * neighbouring and first-matching entries.
     */
    class ItemAdapter extends BaseAdapter {
        LayoutInflater inflater =null;
        List<CityObject> datalist=null;
        public ItemAdapter(LayoutInflater inflater,List<CityObject> list){
            this.inflater =inflater;
            this.datalist =list;
        }
        public void updateListData(List<CityObject> arrdata){
            this.datalist = arrdata;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datalist.size();
        }
        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
            {
                // Inflated without a parent. Recycled rows skip inflation but still look up their
                // views on every call.
                convertView = inflater.inflate(R.layout.item_buddhism_area, null);
            }
            TextView titleChar = (TextView)convertView.findViewById(R.id.titleChar);
            TextView itemText = (TextView) convertView.findViewById(R.id.itemText);

            final CityObject data =datalist.get(position);
            itemText.setText(data.name);

            // A letter heading shows on the first row and wherever firstChar differs from the row
            // above. With firstChar A, A, B, rows 0 and 2 show a heading and row 1 hides it.
            if (position == 0) {
                titleChar.setVisibility(View.VISIBLE);
            } else {
                CityObject prevData = datalist.get(position - 1);
                if (!data.firstChar.equals(prevData.firstChar)) {
                    titleChar.setVisibility(View.VISIBLE);
                } else {
                    titleChar.setVisibility(View.GONE);
                }
            }
            titleChar.setText(data.firstChar);

            // The click is bound to the text view, not the whole row. It is rebound on each call,
            // so a recycled row reports its current city.
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnItemClick(data.cid,data.name);
                }
            });
            return convertView;
        }

        /**
         * Linear scan that returns the first index whose firstChar, upper-cased, equals the
         * section character. It returns -1 when none match, and the sidebar listener then leaves
         * the list where it is.
         */
        private int getPositionForSection(int section)
        {
            int i = 0;
            for (; i < getCount(); ++i)
            {
                String sortStr = datalist.get(i).firstChar;
                // Locale.US keeps the upper-casing independent of the device language. charAt(0)
                // needs a non-empty firstChar.
                char firstChar = sortStr.toUpperCase(Locale.US).charAt(0);
                if (firstChar == section)
                {
                    return i;
                }
            }
            return -1;
        }

     }

    class HotAdapter extends BaseAdapter {
        LayoutInflater inflater =null;
        List<CityObject> datalist=null;
        public HotAdapter(LayoutInflater inflater,List<CityObject> list){
            this.inflater =inflater;
            this.datalist =list;
        }
        public void updateListData(List<CityObject> arrdata){
            this.datalist = arrdata;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datalist.size();
        }
        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_buddhism_search_hot, null);

                holder.itemImage =(ImageView)convertView.findViewById(R.id.itemImage);
                holder.itemText = (TextView) convertView.findViewById(R.id.itemText);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            final CityObject data =datalist.get(position);

            holder.itemText.setText(data.name);

            // Rebound each time so a recycled grid cell sends the city it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnItemClick(data.cid,data.name);
                }
            });

            return convertView;
        }
        class ViewHolder {
            ImageView itemImage;
            TextView itemText;
        }
    }

    /**
     * Shared by every selection path. Location and all-cities choices pass cid 0, hot and list
     * entries pass their own cid. The receiver reads the "city_cid" and "city_name" extras.
     */
    private void setOnItemClick(int cid,String name){
        Intent intent = new Intent("BUDDHISM_AREA_CITY");
        intent.putExtra("city_cid", cid);
        intent.putExtra("city_name", name);
        sendBroadcast(intent);
        // Closes the picker right after broadcasting, so a selection always ends the page.
        finish();
    }

    //动态权限申请
    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void LocationTask() {
        // Runs from onCreate and again through the annotation when EasyPermissions reports the
        // request granted. That is why onPermissionsGranted can stay empty.
        if(hasLocationPermission()){

            // This activity is passed as the listener, so results arrive later in
            // onLocationChanged. A false return switches the header to the same prompt text the
            // callback uses on failure.
            boolean rel =TCLocationHelper.getMyLocation(this,"开启定位\n可获得当前城市",this);

            if(!rel){
                locationImage.setVisibility(View.GONE);
                locationText.setText("未开启定位,点击开启");
            }

        }else{
            // Shows the rationale text, then asks for fine location. The outcome comes back
            // through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this,
                    "开启定位\n可获得当前城市",
                    RC_LOCATION_PERM,
                    Manifest.permission.ACCESS_FINE_LOCATION);

        }
    }
//看是否具有定位权限
    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }
//看是否具有定位权限回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-runs the method annotated with this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, BuddhismAreaPage.this);
    }
//动态权限申请成功后回调
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
//动态权限申请失败后回调
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        Log.d("laoc", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // The settings dialog appears only when a permission can no longer be requested in-app. A
        // plain denial leaves the header text unchanged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {//判断申请的权限中是否有权限被永久拒绝了
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限")
                    .setRationale("定位权限被拒绝，去开通")
                    .setNegativeButton("取消")
                    .setPositiveButton("确认")
                    .build()
                    .show();
        }
    }
//从应用回退回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No permission callback fires when the user returns from system settings. Permission is
        // checked again here, and location starts only if it is now granted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {//由于是在设置页面返回，我们就只能在这里判断是否成功而执行相应操作（成功与失败都在这里）

            if(hasLocationPermission()){

                boolean rel =TCLocationHelper.getMyLocation(this,"开启定位\n可获得当前城市",this);

                if(!rel){
                    locationImage.setVisibility(View.GONE);
                    locationText.setText("未开启定位,点击开启");
                }
            }


        }

    }

    private void addHeaderView(List<CityObject> hotclist) {
        // The guard keeps repeated calls from adding a second header. The click listeners and the
        // hot adapter below are set again on every call.
        if (headerView==null){
            headerView = LayoutInflater.from(this).inflate(R.layout.header_buddhism_area,null);

            locationLayout = (LinearLayout) headerView.findViewById(R.id.locationLayout);
            locationImage =(ImageView) headerView.findViewById(R.id.locationImage);
            locationText =(TextView) headerView.findViewById(R.id.locationText);

            locallText =(TextView) headerView.findViewById(R.id.locallText);

            itemLayout = (LinearLayout) headerView.findViewById(R.id.itemLayout);
            cityGridview =(WrapGridView)headerView.findViewById(R.id.cityGridview);

            listview.addHeaderView(headerView);
        }

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               String locCity =locationText.getText().toString().trim();
                // A positive stored latitude is taken to mean a location is already known, so a
                // tap selects the shown city. If the text is still the prompt, "全部" is sent
                // instead, the same name the all-cities row uses.
                if(appDefault.getLatitudeData()>0){
                    if(locCity.equals("未开启定位,点击开启")) locCity="全部";
                    setOnItemClick(0,locCity);
                }else{
                    // With no usable location, a tap either retries location when permission is
                    // held or resets the stored coordinates to 0, 0. That reset keeps the latitude
                    // test false on later taps.
                    if(TCLocationHelper.checkLocationPermission( BuddhismAreaPage.this)){
                        boolean rel =TCLocationHelper.getMyLocation(BuddhismAreaPage.this,"开启定位\n可获得当前城市", BuddhismAreaPage.this);
                        if(!rel){
                            locationImage.setVisibility(View.GONE);
                            locationText.setText("未开启定位,点击开启");
                        }
                    }else{
                        appDefault.setLocationData(0,0);
                    }
                }

            }
        });

        locallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnItemClick(0,"全部");
            }
        });
        // Hides the hot-city section when the hot list is empty. The adapter is still created and
        // bound either way.
        itemLayout.setVisibility((hotclist.size()>0?View.VISIBLE:View.GONE));
        hotAdapter = new HotAdapter(getLayoutInflater(),hotclist);
        cityGridview.setAdapter(hotAdapter);
    }

//腾讯定位接口回调
    @Override
    public void onLocationChanged(final int code,final double lat,final double lon,final String  msg){
        // Coordinates are stored whatever the code is, so a failed fix can overwrite earlier
        // values. The header row then reads them through getLatitudeData.
        appDefault.setLocationData(lat,lon);
        // Code 0 shows the message text with the location icon. Any other code hides the icon and
        // shows the tap-to-enable prompt.
        if(code==0){
            locationImage.setVisibility(View.VISIBLE);
            locationText.setText(msg);
        }else{
            locationImage.setVisibility(View.GONE);
            locationText.setText("未开启定位,点击开启");
        }
    }

}
