/*
 * Shows a paged, pull-to-refresh list of temples that the server filters either by a chosen city
 * id or by the device's stored coordinates. onCreate wires the views, starts a refresh at once if
 * a saved city exists, and asks the location helper for a position; the location, permission and
 * city-picker callbacks can each call startRefresh. The refresh listener turns that into
 * getBuddhismData, which cancels any request in flight and posts a new one for load_page.
 * onBuddhismResult then parses the reply under the same lock, replaces or extends datalist, and
 * only on success moves curr_page forward. The popup menu and row taps open other pages, and a
 * user who is not logged in is sent to login first.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.PopWinMenu;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 	佛门禅院 页面
 */
public class BuddhismSchoolPage extends BaseActivity implements
		TCLocationHelper.OnLocationListener {
	
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_CITY = 2;
    
	/**
	 * Lock held both while a request is started and while a reply is applied, so the page counters
	 * and datalist change in one step at a time.
	 */
	Object syncObject;
	//	定位城市
	LinearLayout locationLayout = null;
	/**
	 * Shows the chosen city name, the located city, or "全部" when the list is not filtered.
	 */
	TextView locationText = null;
	
	//	关注
	LinearLayout followLayout = null;
	//	搜索
	LinearLayout searchLayout = null;
	
	//	列表数据
	TwinklingRefreshLayout refreshLayout = null;
	ListView listView = null;
	ImageView loadImage = null;
	
	//	没有数据 或者 网络出错
	LinearLayout dataLayout = null;
	/**
	 * dataLayout appears when a successful load leaves the list empty; networkLayout appears when
	 * the list is empty and there is no network, and networkBttn retries through a refresh.
	 */
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	
	/**
	 * Page numbers sent to the server start at PAGE_FROM; load_page is the page last requested and
	 * curr_page the page last applied, and both start at 0, so a first load-more asks for page 1.
	 */
	int PAGE_FROM = 1;
	//	当前加载到第几页了
	int load_page = PAGE_FROM - 1;
	//	当前显示到第几页了
	int curr_page = PAGE_FROM - 1;
	int PAGE_SIZE = 10;
	/**
	 * Handle of the request in flight, cancelled before another one starts.
	 */
	HttpSubtask mRequest;
	
	//	弹出菜单选项
	List<StatuMenu> statulist = null;
	//	当前选中的
	StatuMenu menuSelected = null;
	
	//	数据列表
	List<ItemData> datalist = null;
	/**
	 * Created on the first successful reply and reused after that.
	 */
	ItemAdapter mAdapter = null;
	
	//	当前选择的城市
	int city_cid = 0;
	
	/**
	 * Application object that stores the saved city, the last coordinates and the logged-in user.
	 */
	App appDefault = null;
	//	菜单 弹出对话框
	PopWinMenu popWinShare = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddhism_school_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		// Must exist before any refresh can run, because the request callbacks lock on it.
		syncObject = new Object();
		// getBuddhismData reads its size, so it has to be created before the first refresh.
		datalist = new ArrayList<ItemData>();
		appDefault = (App) getApplication();
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("佛门禅院");
		
		locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		locationText = (TextView) findViewById(R.id.locationText);
		followLayout = (LinearLayout) findViewById(R.id.followLayout);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		
		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (ListView) findViewById(R.id.listView);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);
		
		// Menu ids 1 and 2 are the values OnItemClickListener checks.
		statulist = new ArrayList<StatuMenu>();
		statulist.add(new StatuMenu(1, "我的关注"));
		statulist.add(new StatuMenu(2, "寺院加入"));
		
		followLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopuWindow(followLayout);
			}
		});
		
		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(BuddhismSchoolPage.this, BuddhismAreaPage.class);
				BuddhismSchoolPage.this.startActivityForResult(mIntent, REQUEST_CITY);
			}
		});
		
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(BuddhismSchoolPage.this, BuddhismSearchPage.class);
				BuddhismSchoolPage.this.startActivity(mIntent);
			}
		});
		
		// A pull-down calls getBuddhismData(true), which restarts at the first page; a pull-up
		// calls getBuddhismData(false), which asks for the next page.
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getBuddhismData(true);
			}
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getBuddhismData(false);
			}
		});
		LoadingHView header = new LoadingHView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);
		LoadingView loadingView = new LoadingView(this);
		refreshLayout.setBottomView(loadingView);
		
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLayout.startRefresh();
			}
		});
		
		//	检查当前定位城市，或者 直接刷新列表
		city_cid = appDefault.getSelectCityCidData();
		// A city saved from an earlier choice loads the list at once, without waiting for a
		// location fix.
		if(city_cid > 0) {
			locationText.setText(appDefault.getSelectCityNameData());
			refreshLayout.startRefresh();
		}
		//	开启定位
		if(TCLocationHelper.checkLocationPermission(this)) {
			// A false return falls back to the unfiltered list, but only when no saved city has
			// already started a refresh above, so the list is not loaded twice.
			if(!TCLocationHelper.getMyLocation(this, "开启定位\n可获得更精确的附近寺院", this)) {
				if(city_cid <= 0) {
					locationText.setText("全部");
					refreshLayout.startRefresh();
				}
			}
		}
	}
	
	private void setPopuWindow(View view){
		// The popup is built once and reused; its focus listener closes it when it loses focus.
		if(popWinShare == null) {
			OnItemClickListener paramOnClickListener = new OnItemClickListener();
			popWinShare = new PopWinMenu(this, statulist, paramOnClickListener);
			popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						popWinShare.dismiss();
					}
				}
			});
		}
		popWinShare.setFocusable(true);
		popWinShare.showAsDropDown(view, 0, 0);
		popWinShare.update();
	}
	
	/**
	 * position indexes statulist, so the order of the menu entries fixes which page each tap
	 * opens.
	 */
	class OnItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			menuSelected = statulist.get(position);
			popWinShare.dismiss();
			
			if(menuSelected != null) {
				App app = (App) getApplication();
				UserData userData = app.getUserData();
				// Both entries need a user; without one the login page opens, and the chosen page
				// is not opened afterwards because login is not started for a result here.
				if (userData == null) {
					//	去登录
					Intent mIntent = new Intent(BuddhismSchoolPage.this, LoginPage.class);
		            BuddhismSchoolPage.this.startActivity(mIntent);
				} else {
					if(menuSelected.id==1){
						//	显示 我的关注
						Intent mIntent = new Intent(BuddhismSchoolPage.this, BuddhismFollowPage.class);
						BuddhismSchoolPage.this.startActivity(mIntent);
					} else if(menuSelected.id==2){
						//	显示 寺院加入
						Intent mIntent = new Intent(BuddhismSchoolPage.this,
								BuddhismJoinPage.class);
						BuddhismSchoolPage.this.startActivity(mIntent);
					}
				}
			}
		}
	}
	
	//	佛门禅院-列表-分页 page ，1代表第一页
	private void getBuddhismData(final boolean refresh) {

		//	如果没有缓存
		if(datalist.size() <= 0) {
			// Only while the list is empty does the network panel replace it, so rows already
			// loaded stay visible when the network is lost.
			networkLayout.setVisibility(RegHelper.isNetwork(BuddhismSchoolPage.this) ? View.GONE : View.VISIBLE);
		}
		
		//	下载数据
		if(RegHelper.isNetwork(BuddhismSchoolPage.this)) {
			synchronized(syncObject) {
				// Cancelling does not stop a late reply from arriving; the page check in
				// onBuddhismResult drops replies that are out of date.
				if(mRequest != null) mRequest.cancle();
				//	当前要加载的页面
				load_page = refresh? PAGE_FROM:curr_page + 1;
				
				// With curr_page 2, a load-more sets load_page to 3 and a refresh sets it to 1.
				// When a city is chosen the coordinates are sent as 0 and the city id filters the
				// list; with city 0 the stored coordinates are sent.
				JSONObject json = new JSONObject();
				try {
					//	当前位置
					json.put("longitude", city_cid > 0 ? 0 : appDefault.getLongitudeData());
					json.put("latitude", city_cid > 0 ? 0 : appDefault.getLatitudeData());
					json.put("keywords", "");
					json.put("city", city_cid);
					//	分页
					json.put("page", load_page);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Both callbacks take the lock; the error path passes null so that
				// onBuddhismResult reports a network exception.
				mRequest = HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_TEMPLE_LIST, json, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						synchronized(syncObject) {
							onBuddhismResult(response, refresh);
						}
					}
					@Override
					public void onErrorResult(String errorMsg) {
						synchronized(syncObject) {
							onBuddhismResult(null, refresh);
						}
					}
				});
			}
		} else if(refresh) {
			// With no network, the spinner that was started is stopped without sending a request.
			refreshLayout.finishRefreshing();
		} else {
			refreshLayout.finishLoadmore();
		}
	}
	
	//	佛门禅院-列表-分页
	private void onBuddhismResult(String response, boolean refresh) {
		//	ignore results of requests that are no longer current
		if(load_page != PAGE_FROM && load_page != curr_page + 1) {
			// Because curr_page is only ever set to load_page, a second reply for page 3 finds
			// load_page 3 and curr_page 3; since 3 is neither 1 nor 4, it is dropped.
			return ;
		}
		int error_code = -1;
		String message = null;
		
		try{
			
			// A null response throws here, and the catch block below turns it into the
			// network-exception message.
			JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // error_code 0 means success; the list is cleared only after a successful reply, so a
            // failed refresh keeps the old rows.
            if(error_code == 0) {
            	if(refresh) {
            		datalist.clear();
            	}
            	
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
            	for(int i=0; i<array.length(); i++) {
        			JSONObject jsonChild = array.getJSONObject(i);
        			
        			int tid = RegHelper.getJSONInt(jsonChild, "tid");
				String name = RegHelper.getJSONString(jsonChild, "name");
				String cover_url = RegHelper.getJSONString(jsonChild, "cover_url");
				String distance = RegHelper.getJSONString(jsonChild, "distance");
				
				String followers = RegHelper.getJSONString(jsonChild, "followers");
				String followers_desc = RegHelper.getJSONString(jsonChild, "followers_desc");
				String city_code = RegHelper.getJSONString(jsonChild, "city_code");

				String city = RegHelper.getJSONString(jsonChild, "city");
				String introduction = RegHelper.getJSONString(jsonChild, "introduction");
				
				datalist.add(new ItemData(tid, name, cover_url, distance, followers, followers_desc, city_code, city, introduction));
            	}
            	// Hands the number of rows in this page to the refresh layout.
            	refreshLayout.finishData(array.length());
            }
            
		}catch(Exception e){
			e.printStackTrace();
			// Any parse failure takes the error path; the message is network_exception when there
			// was no response and json_exception otherwise.
			error_code = -1;
			message = response==null ? getResources().getString(R.string.network_exception) : getResources().getString(R.string.json_exception);
        }
		
		// The matching spinner is stopped on every outcome, success or failure.
		if(refresh) {
			refreshLayout.finishRefreshing();
		} else {
			refreshLayout.finishLoadmore();
		}
		
//	显示数据
		if(error_code == 0) {
			//		第一次加载，或者没有数据 显示
			dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
			// The empty-list text depends on whether a city or the device location was used.
			dataText.setText(city_cid > 0 ? "当前城市暂无寺院" : "本地暂无寺院");
			// The adapter holds the same datalist object, so later pages only need a notify.
			if(mAdapter == null) {
				mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.updateAdapter(datalist);
			}
			// curr_page moves forward only on success, so a failed load-more asks for the same
			// page again.
			curr_page = load_page;
		} else {
			// Code 2 clears the stored user and opens login for a result; onActivityResult then
			// refreshes when login returns RESULT_OK with data.
			if(error_code == 2) {
				//	退出登录
				((App)this.getApplication()).setUserData(null);
				//	去登录页面
				Intent mIntent = new Intent(this, LoginPage.class);
				this.startActivityForResult(mIntent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}
	
    /**
     * Both branches refresh the list, after a login or after a city is chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录页面
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
        	refreshLayout.startRefresh();
        }
        // 选择城市页面
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && (data!=null) && data.getBooleanExtra("area",false) ) {
        	// The id and name saved here are the same values onCreate reads back on the next
        	// launch.
        	city_cid = data.getExtras().getInt("city_cid");
        	String city_name = data.getExtras().getString("city_name");
        	locationText.setText(city_name);
        	//	记住修改后的城市
        	appDefault.setSelectCityData(city_cid, city_name);
        	refreshLayout.startRefresh();
        }
    }
	
	/**
	 * Case 1 is the location request. When it is granted, a location is requested; when it is
	 * refused, the unfiltered list loads, but only if no saved city has already loaded one.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//	授权成功后，立即获取位置信息
				if(!TCLocationHelper.getMyLocation(this, "开启定位\n可获得更精确的地理位置", this)) {
					locationText.setText("全部");
		        	refreshLayout.startRefresh();
				}
			} else if(city_cid <= 0) {
				locationText.setText("全部");
				refreshLayout.startRefresh();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The coordinates are always stored, but later requests use them only when city_cid is 0. A
	 * chosen city keeps its label and triggers no new refresh here; otherwise code 0 shows the
	 * located city name and any other code shows "全部", and both then refresh.
	 */
	@Override
	public void onLocationChanged(int code, double lat, double lng, String city) {
		//	记住当前位置
		appDefault.setLocationData(lat, lng);
		
		//	如果城市没有选择 记录定位设置
    	if(city_cid <= 0) {
    		if(code == 0){
    			locationText.setText(city);
    			refreshLayout.startRefresh();
    		} else {
				locationText.setText("全部");
	        	refreshLayout.startRefresh();
    		}
    	}
    	
	}
	
	/**
	 * Adapter over the same list object as datalist, so updateAdapter rebinds to that list and
	 * redraws.
	 */
	class ItemAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		List<ItemData> audioList;
		public ItemAdapter(LayoutInflater mInflater, List<ItemData> audioList) {
			this.mInflater = mInflater;
			this.audioList = audioList;
		}
		public void updateAdapter(List<ItemData> audioList) {
			this.audioList = audioList;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return this.audioList.size();
		}
		@Override
		public Object getItem(int position) {
			return this.audioList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, but the child views are looked up again on each bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_buddhism_school, null);
			}
			final int index = position;
			final ItemData data = audioList.get(index);
			
			ImageView itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
			TextView numberText = (TextView) convertView.findViewById(R.id.numberText);
			
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView areaText = (TextView) convertView.findViewById(R.id.areaText);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			
			TCUtils.showSquarepicWithUrl(BuddhismSchoolPage.this,  itemImage, data.cover_url, R.drawable.image_default_video);
			numberText.setText(data.followers_desc);
			
			nameText.setText(data.name);
			areaText.setText(data.distance);
			contentText.setText(data.introduction);
			
			// The listener is replaced on each bind, so a recycled row opens the temple it now
			// shows, passed to the details page by tid.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//	跳转到详情页面
					Intent mIntent = new Intent(BuddhismSchoolPage.this,
							BuddhismDeatilsPage.class);
					//	寺院id
					mIntent.putExtra("tid", data.tid);
					BuddhismSchoolPage.this.startActivity(mIntent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * One temple row, with each field read from the JSON key of the same name.
	 */
	class ItemData {
		int tid;
		String name;
		String cover_url;

		String distance;
		String followers;
		String followers_desc;
		
		String city_code;
		String city;
		
		String introduction;
		
		public ItemData(int tid, String name, String cover_url, 
				String distance, String followers, String followers_desc, 
				String city_code, String city, String introduction) {
			super();
			this.tid = tid;
			this.name = name;
			this.cover_url = cover_url;
			
			this.distance = distance;
			this.followers = followers;
			this.followers_desc = followers_desc;
			
			this.city_code = city_code;
			this.city = city;
			this.introduction = introduction;
		}
	}
	
}
