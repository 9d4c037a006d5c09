/*
 * Full-screen two-level picker for a province and a city, loaded from the area-list API.
 * Construction inflates the views and starts getCityList right away. onCityResult parses the
 * reply, or a saved copy, into totallist, a tree of City entries one level deep. One CityAdapter
 * is pointed at totallist or at one province's son list as the user taps rows or the two header
 * labels, while province and city track the current choice. Save hands both values to the
 * OnSelectCityListener only once both are chosen, and setDedaultCity can preset a selection.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tools.TabPagesMenu;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCityDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the chosen pair on save; while it is null, the save button does nothing and the
     * dialog stays open.
     */
    OnSelectCityListener mListener = null;
    Context mContext = null;
    /**
     * Top level of the parsed area tree; refilled only on a successful response and shown again
     * whenever the user returns to the province level.
     */
    List<City> totallist = null;
    /**
     * A single adapter serves both levels; its backing list is swapped instead of using a second
     * ListView.
     */
    CityAdapter provinceAdapter = null;
    TextView txtSelectProvince = null;
    TextView txtSelectCity = null;
    View vSelectCityFlag = null;
    ListView provinceListView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Lock shared by getCityList and both result callbacks, so replacing mRequest and rebuilding
     * totallist do not interleave.
     */
    Object syncObject = null;
    /**
     * Request in flight, if any; each new getCityList call cancels it first.
     */
    HttpSubtask mRequest = null;

    /**
     * Current choices; an empty string means nothing is chosen yet, and city is reset to empty
     * whenever a province is opened.
     */
    private String province;
    private String city;
    private List<TabPagesMenu> menulist;

    public SelectCityDialog(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_city);
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);

        mContext = context;
        // syncObject and totallist must exist before intialize, because intialize ends by calling
        // getCityList, which locks syncObject and later fills totallist.
        syncObject = new Object();
        totallist = new ArrayList<City>();
        intialize(context);
    }

    /**
     * Binds the layout views, routes every click target to onClick, then starts the first load;
     * setContentView must already have run or the findViewById calls return null.
     */
    private void intialize(Context context) {
        View vMark = findViewById(R.id.vMark);
        View closeImage = findViewById(R.id.closeImage);
        View saveImage = findViewById(R.id.saveImage);
        provinceListView = (ListView) findViewById(R.id.provinceListView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        txtSelectProvince = (TextView) findViewById(R.id.txtSelectProvince);
        txtSelectCity = (TextView) findViewById(R.id.txtSelectCity);
        vSelectCityFlag = findViewById(R.id.vSelectCityFlag);

        provinceAdapter = new CityAdapter(LayoutInflater.from(getContext()));
        provinceListView.setAdapter(provinceAdapter);

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows with a son list drill down; rows without one are leaves and become the
                // city. Child entries are built without children, so a tap at the city level
                // always takes the first branch.
                List<City> list = provinceAdapter.getItem(position).son;
                if (list == null) {
                    city = provinceAdapter.getItem(position).name;
                    txtSelectCity.setText(city);
                } else {
                    // Opening a province clears the previous city and shows the 请选择 placeholder,
                    // so save refuses until a city row is tapped.
                    province = provinceAdapter.getItem(position).name;
                    provinceAdapter.updateListData(list);
                    city = "";
                    txtSelectProvince.setText(province);
                    vSelectCityFlag.setVisibility(View.VISIBLE);
                    txtSelectCity.setVisibility(View.VISIBLE);
                    txtSelectCity.setText("请选择");
                    txtSelectCity.setSelected(true);
                    txtSelectProvince.setSelected(false);
                }
            }
        });

        vMark.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        txtSelectProvince.setOnClickListener(this);
        txtSelectCity.setOnClickListener(this);
        vSelectCityFlag.setOnClickListener(this);
        networkBttn.setOnClickListener(this);

        // The first load starts here, before the caller can call setDedaultCity; onCityResult
        // reapplies province and city once data arrives.
        getCityList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vMark:
            case R.id.closeImage:
                dismiss();
                break;
            case R.id.saveImage:
                if (mListener != null) {
                    // Both checks need a stored value and a label that no longer shows the 请选择
                    // placeholder; e.g. right after opening a province, city is empty, so the city
                    // toast shows and the dialog stays open.
                    if (TextUtils.isEmpty(province) || "请选择".equals(txtSelectProvince.getText())) {
                        Toast.makeText(getContext(), "请选择所在地", Toast.LENGTH_SHORT).show();
						return;
                    }
                    if (TextUtils.isEmpty(city) || "请选择".equals(txtSelectCity.getText())) {
                    		Toast.makeText(getContext(), "请选择城市", Toast.LENGTH_SHORT).show();
						return;
					}
                    // The listener runs before dismiss and gets the current province and city
                    // strings.
                    mListener.onSubmit(province, city);
                    dismiss();
                }
                break;
            case R.id.txtSelectProvince:
                    if (!"请选择".equals(txtSelectProvince)) {
                        // Shows the top-level list again and marks the province label as active;
                        // the stored province and city are kept.
                        provinceAdapter.updateListData(totallist);
                        txtSelectCity.setSelected(false);
                        txtSelectProvince.setSelected(true);
                    }
                    break;
			case R.id.txtSelectCity:
				if (!"请选择".equals(txtSelectCity) && !TextUtils.isEmpty(province)) {
					// Looks the province up by name among the entries currently shown and, when it
					// is found with children, switches to its cities.
					provinceAdapter.updataListData(province);
					txtSelectCity.setSelected(true);
					txtSelectProvince.setSelected(false);
				}
				break;
            case R.id.networkBttn:
                //网络请求
                getCityList();
                break;
            default:
                break;
        }
    }

    /**
     * Presets the selection. An empty Province returns to the top level with the placeholder and
     * hides the city label. Otherwise both values are stored, and if Province names a loaded
     * top-level entry with children, its cities are shown with City in the label. Before the list
     * has loaded, totallist is empty, so only the stored values change, and onCityResult reapplies
     * them later.
     */
    public void setDedaultCity(String Province, String City) {
    		if (TextUtils.isEmpty(Province)) {
    			txtSelectProvince.setText("请选择");
    			province = city = "";
			vSelectCityFlag.setVisibility(View.GONE);
			txtSelectCity.setVisibility(View.GONE);
			txtSelectCity.setSelected(true);
			txtSelectProvince.setSelected(false);
			provinceAdapter.updateListData(totallist);
		}else {
			province = Province;
			city = City;
			for (int i = 0; i < totallist.size(); i++) {
				if (Province.equals(totallist.get(i).name)) {
					txtSelectProvince.setText(Province);
					txtSelectProvince.setSelected(false);
					List<City> list = totallist.get(i).son;
					if (list != null) {
						provinceAdapter.updateListData(list);
						txtSelectCity.setSelected(true);
						txtSelectCity.setText(City);
						vSelectCityFlag.setVisibility(View.VISIBLE);
						txtSelectCity.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public void setOnSelectCityListener(OnSelectCityListener mListener) {
        this.mListener = mListener;
    }

    public interface OnSelectCityListener {
        void onSubmit(String province, String city);
    }

    /**
     * Adapter over whichever City list is current; datalist is replaced by reference, so totallist
     * and the son lists are shown directly.
     */
    class CityAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<City> datalist = null;

        public CityAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            datalist = new ArrayList<City>();
        }

        /**
         * Scans the shown entries for the given name; when that entry has children it swaps to
         * them and refreshes. No match, or a leaf, leaves the list unchanged.
         */
        public void updataListData(String provinceString) {
            for (int i = 0; i < datalist.size(); i++) {
                if (provinceString.equals(datalist.get(i).name)) {
                    List<City> list = datalist.get(i).son;
                    if (list != null) {
                        datalist = list;
                        notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Points the adapter at the given list and redraws; callers pass totallist or one
         * province's son list.
         */
        public void updateListData(List<City> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public City getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across list swaps.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder reuse: a recycled row keeps its TextView in the tag, so only new rows
            // are inflated and looked up.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_select_city, null);
                viewHolder.txtCityName = (TextView) convertView
                        .findViewById(R.id.txtCityName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtCityName.setText(datalist.get(position).name);
            return convertView;
        }

        class ViewHolder {
            TextView txtCityName;
        }
    }

    /**
     * Node of the area tree: cid, name and level are kept as strings from the JSON, and son holds
     * the child entries or stays null for a leaf.
     */
    class City {
        String cid;
        String name;
        String level;
        List<City> son;

        public City(String cid, String name, String level, List<City> son) {
            this.cid = cid;
            this.name = name;
            this.level = level;
            this.son = son;
        }

        /**
         * Leaf constructor; son stays null, which the item click treats as a final city choice.
         */
        public City(String cid, String name, String level) {
            this.cid = cid;
            this.name = name;
            this.level = level;
        }
    }

    /**
     * Shows the network layout when offline and sends no request. Online, it cancels any earlier
     * request and posts userid, token and the stored area version areav; onCityResult falls back
     * to the saved list when the reply's isUpdate is not 1. Without a logged-in user, both
     * credentials go out as empty strings.
     */
    public void getCityList() {
        networkLayout.setVisibility(RegHelper.isNetwork(getContext()) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getContext().getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(getContext())) {
            App app = App.getApplication();
            UserData userData = app.getUserData();
            synchronized (syncObject) {
                if (mRequest != null) {
                    mRequest.cancle();
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("userid", userData == null ? "" : userData.getUserid());
                    json.put("token", userData == null ? "" : userData.getToken());
                    json.put("areav", app.getProvinceVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both callbacks take the same lock before touching totallist and the views; the
                // error path passes null, so onCityResult reports a network failure.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_AREA_LIST, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String pResult) {
                        synchronized (syncObject) {
                            onCityResult(pResult);
                        }
                    }

                    @Override
                    public void onErrorResult(String pMsg) {
                        synchronized (syncObject) {
                            onCityResult(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Parses the area-list reply. When error_code is 0, totallist is cleared and rebuilt: with
     * isUpdate 1 the city array comes from the reply and is saved with its areav, otherwise the
     * saved copy is parsed. Only two levels are read, and each son array becomes leaf City
     * objects. A nonzero code leaves totallist untouched and shows the message as a toast.
     */
    private void onCityResult(String result) {
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                totallist.clear();
                if (RegHelper.getJSONObjectText(json, "data")) {
                    JSONObject data = new JSONObject(RegHelper.getJSONString(json, "data"));
					int isUpdate = data.optInt("isUpdate");
					String areav = data.optString("areav");
                    JSONArray city;
                    App app = App.getApplication();
                    if (isUpdate == 1) {
                        // The raw city JSON is stored together with areav for the else branch of
                        // later replies.
                        app.saveProvinceData(data.optString("city"), areav);
                        city = data.optJSONArray("city");
                    } else {
						String strs = app.getProvinceData();
                        city = new JSONArray(strs);
                    }
                    // city is null when the reply has no such array; the loop then adds nothing
                    // and the empty-data layout is shown.
                    for (int i = 0; city != null && i < city.length(); i++) {
                        JSONObject jsonChild = city.getJSONObject(i);
                        List<City> sonlist = null;
                        if (jsonChild.optJSONArray("son") != null) {
                            JSONArray son = jsonChild.optJSONArray("son");
                            sonlist = new ArrayList<City>();
                            for (int j = 0; j < son.length(); j++) {
                                JSONObject jsonChildSon = son.getJSONObject(j);
                                sonlist.add(new City(RegHelper.getJSONString(jsonChildSon, "cid"),
                                                RegHelper.getJSONString(jsonChildSon, "name"),
                                                RegHelper.getJSONString(jsonChildSon, "level")));
                            }
                        }
                        totallist.add(new City(RegHelper.getJSONString(jsonChild, "cid"),
                                        RegHelper.getJSONString(jsonChild, "name"),
                                        RegHelper.getJSONString(jsonChild, "level"), sonlist));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
			error_code = -1;
			// A null result can only come from onErrorResult, so it gets the network-exception
			// text; any other parse failure gets the JSON-exception text.
			message = getContext().getResources().getString((result == null ? R.string.network_exception : R.string.json_exception));
        }
        if (error_code == 0) {
            // An empty tree shows the empty-data layout instead of the list.
            dataLayout.setVisibility(totallist.size() > 0 ? View.GONE : View.VISIBLE);
            provinceAdapter.updateListData(totallist);
            txtSelectCity.setSelected(false);
            txtSelectProvince.setSelected(true);
            // Reapplies the remembered province and city to the fresh data, e.g. a preset made
            // through setDedaultCity before loading finished.
            setDedaultCity(province, city);
        } else {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            // Code 2 adds a second toast about the expired login after the server message.
            if (error_code == 2) {
                Toast.makeText(getContext(), "登录失效", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
