/*
 * Lists the scheduled live sessions for one liveid, lets the user book or cancel each, and opens a
 * details page when a row is tapped. getBespeakData posts userid, token and liveid, and
 * onBespeakResult parses the reply into a new datalist that BespeakAdapter shows; error code 2
 * clears the stored user and opens LoginPage. setBesData posts a booking toggle, and onBesResult
 * passes the new booking state and count to App. A receiver for App.MESSAGE_UPDATE_BESPEAK_DATA
 * patches matching items in datalist and redraws the list, while onActivityResult reloads after a
 * login or a details page returns RESULT_OK.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 直播预约列表
public class BespeakListPage extends BaseActivity {
	/**
	 * Request codes that let onActivityResult tell a login return from a details-page return.
	 */
	private final static int REQUEST_LOGIN = 1;
	private final static int REQUEST_BOOKING = 2;
	ListView listView = null;
	BespeakAdapter mAdapter = null;
	/**
	 * Replaced with a new list on every load; the receiver edits its items in place.
	 */
	List<BespeakObject> datalist = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	BaseBroadcastReceiver mReceiver = null;
	LoadingDialog loadDialog = null;
	/**
	 * Stored as text because it is sent as a JSON string; a missing extra becomes "0".
	 */
	String liveid = ""; // 直播间ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bespeak_list_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		
		// 注册预约发布广播
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.MESSAGE_UPDATE_BESPEAK_DATA);
		registerReceiver(mReceiver, filter);
		
		liveid = String.valueOf(getIntent().getIntExtra("liveid", 0));
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("直播预约");
		
		listView = (ListView)findViewById(R.id.listView);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		dataText = (TextView)findViewById(R.id.dataText);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		
		// Retry button on the no-network panel simply reruns the load.
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getBespeakData();
			}
		});
		
		// 预约信息
		getBespeakData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		App app = (App)getApplication();
		// Asks App to refresh "FragmentFirst" with "UpdateHot" whenever this page closes.
		app.changedFragemtData("FragmentFirst", "UpdateHot");
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * 预约信息
	 * 
	 */
	private void getBespeakData() {
		// The panel shows only when there is no network; in that case no request is made and the
		// spinner never starts.
		networkLayout.setVisibility(RegHelper.isNetwork(this)? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		
		if(RegHelper.isNetwork(this)) {
			// 显示进度条
			AnimationDrawable rocketAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(rocketAnimation);
			loadImage.setVisibility(View.VISIBLE);
			rocketAnimation.start();
			
			JSONObject json = new JSONObject();
			App app = (App)getApplication();
			UserData userData = app.getUserData();
			try {
				// With no logged-in user, empty strings are sent for userid and token, and the
				// server's reply decides what happens next.
				json.put("userid", userData == null ? "" : userData.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				json.put("liveid", liveid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Both callbacks funnel into onBespeakResult; a null result marks a transport failure.
			HttpRequest.getInstance().executePost(false, Constants.API_HOME_BESPEAK_LIST, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					onBespeakResult(result);
				}
				
				@Override
				public void onErrorResult(String msg) {
					onBespeakResult(null);
				}
			});
		}
	}
	
	public void onBespeakResult(String result) {
		// The spinner is cleared for every outcome, success or not.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		datalist = new ArrayList<BespeakObject>();
		
		int error_code = -1;
		String message = "";
		try {
			// A null result makes this parse throw, so the catch below runs and result == null
			// chooses the network message over the JSON one.
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0) {
				JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				
				for(int u=0; u<jsonArray.length(); u++) {
					JSONObject object = jsonArray.getJSONObject(u);
					datalist.add(new BespeakObject(RegHelper.getJSONInt(object, "liveid"),
							RegHelper.getJSONString(object, "start_time"),
							RegHelper.getJSONString(object, "introduction"),
							RegHelper.getJSONInt(object, "uid"),
							RegHelper.getJSONString(object, "username"),
							RegHelper.getJSONString(object, "nickname"),
							RegHelper.getJSONString(object, "picurl"),
							RegHelper.getJSONString(object, "idiograph"),
							RegHelper.getJSONInt(object, "booking"),
							RegHelper.getJSONInt(object, "booking_nums")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null? R.string.network_exception : R.string.json_exception);
		}
		
		// Example: code 0 with an empty data array leaves datalist empty, so the empty-state
		// layout shows with its text.
		if(error_code == 0) {
			dataLayout.setVisibility(datalist.size() > 0? View.GONE : View.VISIBLE);
			dataText.setText("暂无发布预约");
			
			// The adapter is built on the first successful load and only handed the new list
			// afterwards.
			if(mAdapter == null) {
				mAdapter = new BespeakAdapter(this, datalist);
				listView.setAdapter(mAdapter);
			} else
				mAdapter.updateListData(datalist);
		} else {
			// Code 2 means the stored session is rejected: the user is cleared and login opened
			// for a result, so the list reloads after a successful login.
			if(error_code == 2) {
				App app = (App)getApplication();
				app.setUserData(null);
				
				// 需要登录
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}
	
	/**
	 * 预约信息
	 * 
	 */
	private void setRosterOpen(BespeakObject data) {
		// Opened for a result so a RESULT_OK return reloads the list with fresh booking state.
		Intent intent = new Intent(this, BespeakDetailsPage.class);
		intent.putExtra("liveid", data.liveid);
		startActivityForResult(intent, REQUEST_BOOKING);
	}
	
	/**
	 * 预约数据
	 * 
	 */
	public void setBesData(BespeakObject data) {
		// The dialog stays up until onBesResult dismisses it, whichever callback fires.
		loadDialog.setLoadingMsg("提交中...");
		loadDialog.show();
		
		JSONObject json = new JSONObject();
		App app = (App)getApplication();
		UserData userData = app.getUserData();
		try {
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("liveid", data.liveid);
			// Sends the item's current booking state, not the target state.
			json.put("flag", data.booking);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_LEAV_BTN, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				// The tapped item and App are captured so the reply can be applied to that item.
				onBesResult(result, data, app);
			}
			
			@Override
			public void onErrorResult(String msg) {
				onBesResult(null, data, app);
			}
		});
	}
	
	public void onBesResult(String result, BespeakObject data, App app) {
		// Dismissed first so the dialog closes on every outcome.
		loadDialog.dismiss();
		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0) {
			doToast(message);
			// Flips the state and adjusts the count: booking 1 with 12 bookings becomes 0 and 11;
			// booking 0 with 12 becomes 1 and 13. data itself is not changed here; rows change
			// only when the receiver below gets an update.
			app.updateBespeakData(data.liveid, data.booking == 1? 0 : 1, data.booking == 1? data.booking_nums-1 : data.booking_nums+1);
		} else {
			doToast(message);
			if(error_code == 2) {
				app.setUserData(null);
				
				// 需要登录
				Intent intent = new Intent(this, LoginPage.class);
				// Started without a request code, so onActivityResult does not reload after this
				// login.
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login must return RESULT_OK and also carry a true "login" extra before the list is
		// reloaded.
		if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			if(data != null && data.getBooleanExtra("login", false)) 
				getBespeakData(); // 重新获取预约数据
		}
		if(requestCode == REQUEST_BOOKING && resultCode == RESULT_OK) {
			// 预约操作之后更新列表数据
			getBespeakData();
		}
	}

	/**
	 * 预约列表数据适配器
	 * 
	 */
	class BespeakAdapter extends BaseAdapter {
		Context mContext = null;
		List<BespeakObject> datalist = null;
		
		public BespeakAdapter(Context context, List<BespeakObject> data) {
			mContext = context;
			datalist = data;
		}
		
		/**
		 * Swaps in the new list reference and redraws; the adapter keeps no copy of its own.
		 */
		public void updateListData(List<BespeakObject> data) {
			datalist = data;
			notifyDataSetChanged();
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
			// Row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bespeak_list, null);
				holder.coverImage = (ImageView)convertView.findViewById(R.id.coverImage);
				holder.anchorText = (TextView)convertView.findViewById(R.id.anchorText);
				holder.viewsText = (TextView)convertView.findViewById(R.id.viewsText);
				holder.contentText = (TextView)convertView.findViewById(R.id.contentText);
				holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
				holder.bespeakText = (TextView)convertView.findViewById(R.id.bespeakText);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder)convertView.getTag();
			// Listeners are set again on every bind so a recycled row always acts on its current
			// item.
			final BespeakObject data = datalist.get(position);
			TCUtils.showCirclepicWithUrl(mContext, holder.coverImage, data.picurl, R.drawable.head_photo_default);
			holder.anchorText.setText(data.nickname);
			holder.viewsText.setText(data.booking_nums+"人预约");
			holder.contentText.setText(data.introduction);
			holder.timeText.setText("开始时间:  "+data.start_time);
			// Selected state and label both follow booking == 1; any other value shows as not
			// booked.
			holder.bespeakText.setSelected(data.booking == 1);
			holder.bespeakText.setText(data.booking == 1? "取消预约" : "预约");
			holder.bespeakText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setBesData(data);
				}
			});
			// 点击打开信息页面
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setRosterOpen(data);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			ImageView coverImage;
			TextView anchorText;
			TextView viewsText;
			TextView contentText;
			TextView timeText;
			TextView bespeakText;
		}
	}
	
	/**
	 * 直播间预约
	 * 
	 */
	private class BespeakObject {
		int liveid; // 直播间ID
		String start_time; // 开始时间
		String introduction; // 直播间标题
		int uid;
		String username; // 登录名
		String nickname; // 用户名
		String picurl; // 头像
		String idiograph; // 个性签名
		/**
		 * 1 means booked; the rest of the code treats any other value as not booked.
		 */
		int booking; // 是否已预约
		int booking_nums; // 预约人数
		
		public BespeakObject(int _liveid, String _start_time, String _introduction, int _uid, String _username,
				String _nickname, String _picurl, String _idiograph, int _booking, int _booking_nums) {
			liveid = _liveid;
			start_time = _start_time;
			introduction = _introduction;
			uid = _uid;
			username  = _username;
			nickname = _nickname;
			picurl = _picurl;
			idiograph = _idiograph;
			booking = _booking;
			booking_nums = _booking_nums;
		}
	}
	
	/**
	 * Activity广播
	 * 
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals(App.MESSAGE_UPDATE_BESPEAK_DATA)) {
	        	// Missing extras default to 0.
	        	int update_liveid = intent.getIntExtra("liveid", 0);
	        	int update_booking = intent.getIntExtra("booking", 0);
	        	int update_booking_nums = intent.getIntExtra("booking_nums", 0);
	        	
	        	// Skipped until a load has filled the list.
	        	if(datalist != null && datalist.size() > 0) {
	        		for(BespeakObject data : datalist) {
	        			// The loop does not stop at the first match, so every item with this
	        			// liveid is updated.
	        			if(update_liveid == data.liveid) {
	        				data.booking = update_booking;
	        				data.booking_nums = update_booking_nums;
	        			} 
	        		}
	        		
	        		// Passes the same, now edited, list back so the adapter redraws its rows.
	        		mAdapter.updateListData(datalist);
	        	}
	        }
		}
	}
}
