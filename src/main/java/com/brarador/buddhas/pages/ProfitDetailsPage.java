/*
 * Shows a user's earnings detail screen. It posts userid, token and the intent's id to the
 * earnings-log endpoint, then fills the balance, the yuanli figures and a dated list from the
 * reply. getDetaileCenter shows a loading animation and starts the request; both the success and
 * error callbacks lead into onDetaileResult, which parses, updates the views or toasts, and may
 * open the login page. Two framed tabs drive a PagerLayout and mark which frame is selected. The
 * fields are shared state: content is filled by each successful reply and read when the right-hand
 * header text is tapped, and detaileAdapter is created once and then reused.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.PromptDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfitDetailsPage extends BaseActivity{

	/**
	 * Request code for the login page opened on error_code 2; onActivityResult reloads only for
	 * this code.
	 */
	private static final int REQUEST_LOGIN = 1;

    TextView detailedText = null;
    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    List<DetaileObject> datalist = null;
    DetaileAdapter detaileAdapter = null;
    List<ProfitObjectV> v_datalist = null;
    ProfitVAdapter v_profitAdapter = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    TextView moneyText = null;
    TextView small_moneyText = null;
    TextView giftText = null;
    TextView vowText = null;
    FrameLayout gift_incomeFrame = null;
    ListView listGView = null;
    FrameLayout vow_incomeFrame = null;
    TextView timeText = null;
    TextView screenText = null;
    PagerLayout tabLayout = null;
    TextView dateText = null;
    /**
     * Monthly detail text from the last successful reply. It is empty until then, and the header
     * action stays hidden while it is empty.
     */
    String content = "";
    PromptDialog promptDialog = null;
    /**
     * Record id sent with each request; read once in onCreate.
     */
    int id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.profit_details_page);
        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));
        promptDialog = new PromptDialog(this);
        datalist = new ArrayList<DetaileObject>();
        loadDialog = new LoadingDialog(this);
        // The launching intent must carry an extras bundle. If it lacks an "id" key, Bundle.getInt
        // yields 0 and that value is posted.
        id = getIntent().getExtras().getInt("id");
        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("护持详情");
        detailedText = (TextView)findViewById(R.id.appRightText);
        detailedText.setText("本月明细");
        // Shows whatever content holds at tap time, so it reflects the most recent successful
        // load.
        detailedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.setMessage(content);
                promptDialog.show();
            }
        });
        loadImage = (ImageView)findViewById(R.id.loadImage);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);
        moneyText = (TextView)findViewById(R.id.moneyText);
        dateText = (TextView)findViewById(R.id.dateText);
        small_moneyText = (TextView)findViewById(R.id.small_moneyText);
        giftText = (TextView)findViewById(R.id.giftText);
        vowText = (TextView)findViewById(R.id.vowText);
        // The label is set as HTML so its unit suffix renders in a smaller size, in the same
        // colour.
        vowText.setText(Html.fromHtml("<font color='#6f2108'>愿力收益</font><font color='#6f2108'> <small>(元)</small></font>"));
        tabLayout = (PagerLayout)findViewById(R.id.tabLayout);
        gift_incomeFrame = (FrameLayout)findViewById(R.id.gift_incomeFrame);
        listGView = (ListView)findViewById(R.id.listGView);
        vow_incomeFrame = (FrameLayout)findViewById(R.id.vow_incomeFrame);
        timeText = (TextView)findViewById(R.id.timeText);
        screenText = (TextView)findViewById(R.id.screenText);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataImage = (ImageView)findViewById(R.id.dataImage);
        dataText = (TextView)findViewById(R.id.dataText);
        // Position 0 selects the gift frame and 1 the vow frame; any other position deselects
        // both. Both overlay panels are hidden on every page change.
        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
			@Override
			public void onPageChange(int position) {
				gift_incomeFrame.setSelected(position == 0 ? true : false);
				vow_incomeFrame.setSelected(position == 1 ? true : false);
                networkLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
			}
		});
        gift_incomeFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(0);
            }
        });
        vow_incomeFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(1);
            }
        });
        tabLayout.setPosition(0);
        // Retrying from the offline panel reruns the whole load.
        networkBttn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetaileCenter();
            }
        });
        getDetaileCenter();
	}


    /**
     * Without a connection it only shows the offline panel and sends nothing. With one, it starts
     * the loading animation, builds the request body and posts it. The panel's background is reset
     * to white on every call.
     */
    public void getDetaileCenter(){
        boolean isNetwork = RegHelper.isNetwork(this);
        networkLayout.setVisibility(isNetwork == true ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(isNetwork){
            AnimationDrawable drawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();
            JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData userData = app.getUserData();
            try{
                // A logged-out user is sent as empty userid and token strings; the server reply
                // then decides, and error_code 2 leads to the login page.
                json.put("userid", userData == null ? "" : userData.getUserid()).
                        put("token", userData == null ? "" : userData.getToken()).
                        put("id", id);
            }catch(Exception e){
                e.printStackTrace();
            }
            // Both callbacks lead into onDetaileResult; a null argument marks the transport error
            // path.
            HttpRequest.getInstance().executePost(true, Constants.API_MY_EARNINGS_LOGS, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onDetaileResult(response);
                }

                @Override
                public void onErrorResult(String error) {
                    onDetaileResult(null);
                }
            });
        }
    }

    /**
     * Parses the reply into local values first and touches the views only afterwards. A failure
     * anywhere in parsing therefore leaves the screen's figures and list as they were, and a toast
     * is shown instead.
     */
    public void onDetaileResult(String response){
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        // These defaults reach the views when error_code is 0 but the reply has no data object:
        // balance and yuanli_rmb stay empty and yuanli shows as -1.
        int error_code = -1;
        String message = "";
        String balance = "";
        int yuanli = -1;
        String yuanli_rmb = "";
        // A fresh list is built for each reply; the adapter only receives it through the success
        // branch below.
        datalist = new ArrayList<DetaileObject>();
        try{
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if(error_code == 0){
                // Proceeds only when RegHelper.getJSONObjectText reports a data object; otherwise
                // the defaults stand.
                if(RegHelper.getJSONObjectText(json,"data")){
                    json = json.getJSONObject("data");
                    balance = RegHelper.getJSONString(json,"balance");
                    yuanli = RegHelper.getJSONInt(json,"yuanli");
                    yuanli_rmb = RegHelper.getJSONString(json, "yuanli_rmb");
                    RegHelper.getJSONString(json, "datetitle");
                    content = RegHelper.getJSONString(json, "content");
                    // Each list entry becomes one DetaileObject row, in server order. The json
                    // variable is reused for each element, so after the loop it no longer points
                    // at the data object.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                    for(int i = 0; i < array.length(); i++){
                        json = array.getJSONObject(i);
                        datalist.add(
                                new DetaileObject(
                                        RegHelper.getJSONString(json, "date"),
                                        RegHelper.getJSONString(json, "chang"),
                                        RegHelper.getJSONString(json, "amount"),
                                        RegHelper.getJSONString(json, "jierigift_rmb")
                                )
                        );
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // Reset so that a reply which parsed error_code 0 and then failed later, for example
            // on a list element, takes the error branch instead of showing partial values. The
            // message is network_exception when response is null (the onErrorResult path) and
            // json_exception otherwise.
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
            moneyText.setText(balance);
            // For example, yuanli_rmb "12.50" shows as "+12.50"; an empty value hides the view.
            small_moneyText.setVisibility(TextUtils.isEmpty(yuanli_rmb) == true ? View.GONE : View.VISIBLE);
            small_moneyText.setText("+" + yuanli_rmb);
            detailedText.setVisibility(TextUtils.isEmpty(content) == true ? View.GONE : View.VISIBLE);
            // The adapter is created and bound on the first successful load only. Later loads hand
            // it the new list and notify it.
            if(detaileAdapter == null){
                detaileAdapter = new DetaileAdapter(this,datalist);
                listGView.setAdapter(detaileAdapter);
            }else{
                detaileAdapter.updateListData(datalist);
            }
            timeText.setText(String.valueOf(yuanli));
            screenText.setText(yuanli_rmb);
        }else{
            // error_code 2 also opens the login page for a result. The server message is toasted
            // in every error case, this one included.
            if(error_code == 2){
                Intent intent = new Intent(this,LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only after a successful login started by this page's own request.
        if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK){
            getDetaileCenter();
        }
    }

    /**
     * Binds DetaileObject rows to item_profit_details views and reuses recycled rows through a
     * ViewHolder kept in the view's tag.
     */
    class DetaileAdapter extends BaseAdapter{

    Context context = null;
    List<DetaileObject> datalist = null;

    public DetaileAdapter(Context context,List<DetaileObject> datalist){
        this.context = context;
        this.datalist =  datalist;
    }
    public void updateListData(List<DetaileObject> datalist){
        this.datalist = datalist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return datalist == null ? 0 : datalist.size();
    }

    @Override
    public Object getItem(int i) {
        return datalist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_profit_details, null);
            holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
            holder.screenText = (TextView)convertView.findViewById(R.id.screenText);
            holder.amountText = (TextView)convertView.findViewById(R.id.amountText);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        DetaileObject voucher = datalist.get(position);
        holder.timeText.setText(voucher.date);
        holder.screenText.setText(voucher.chang);
        // A holiday gift of exactly "0" or "0.00" shows the plain amount. Any other string is
        // added as a small "+" suffix: amount "30.00" with gift "5.00" renders "30.00" followed by
        // a small "+5.00", both in the same colour.
        if(voucher.jierigift_rmb.equals("0") || voucher.jierigift_rmb.equals("0.00")){
            holder.amountText.setText(voucher.amount);
        }else{
            holder.amountText.setText(Html.fromHtml("<font color='#6f2108'>" + voucher.amount + "</font><font color='#6f2108'> <small>+" + voucher.jierigift_rmb + "</small></font>"));
        }
        return convertView;
    }

    class ViewHolder{
        TextView timeText;
        TextView screenText;
        TextView amountText;
    }

}

    /**
     * One row of the earnings list, holding the raw strings read from the date, chang, amount and
     * jierigift_rmb keys.
     */
    class DetaileObject{

    String date;
    String chang;
    String amount;
    String jierigift_rmb;


    public DetaileObject(String date,String chang,String amount,String jierigift_rmb){
        this.date = date;
        this.chang = chang;
        this.amount = amount;
        this.jierigift_rmb = jierigift_rmb;
    }



}

    /**
     * Binds ProfitObjectV rows to item_my_vow_profit views. Unlike DetaileAdapter, its getCount
     * needs a non-null list.
     */
    class ProfitVAdapter extends BaseAdapter{

    Context context = null;
    List<ProfitObjectV> datalist = null;

    public ProfitVAdapter(Context context,List<ProfitObjectV> datalist) {
        super();
        this.context = context;
        this.datalist = datalist;
    }
    public void updateListData(List<ProfitObjectV> datalist){
        this.datalist = datalist;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int i) {
        return datalist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_vow_profit, null);
            holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
            holder.screenText = (TextView)convertView.findViewById(R.id.screenText);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final ProfitObjectV v_profit = datalist.get(position);
        holder.timeText.setText(v_profit.date);
        // Only the date is written. screenText keeps its inflated text and is shown only when the
        // row has non-empty content.
        holder.screenText.setVisibility(TextUtils.isEmpty(v_profit.content) == true ? View.GONE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder{
        TextView timeText;
        TextView screenText;
        Button delBtn;
    }


}

    /**
     * Row data for ProfitVAdapter: an id, a date, the amount both as a string and as a float, and
     * optional content text.
     */
    class ProfitObjectV{

	int id;
	String date;
	String amount;
	float amount1;
	String content;
	
	public ProfitObjectV(int id,String date,String amount,float amount1,String content){
		this.id = id;
		this.date = date;
		this.amount = amount;
		this.amount1 = amount1;
		this.content = content;
	}

}

}
