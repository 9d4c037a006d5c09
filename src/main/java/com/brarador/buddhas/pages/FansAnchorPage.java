/*
 * Shows a paged list of users linked to the anchor whose id arrives as serverUserId, loaded from
 * the fans-list API inside a pull-to-refresh layout. A pull-down requests page 1 and a load-more
 * requests the page after curr_page. Each request goes through getFansData, which cancels any
 * request still held in mRequest. Responses are handled in onConcernResult under the same lock,
 * and curr_page advances only after a success. Rows open the fan's home page or a reply screen,
 * and error code 2 sends the user to LoginPage and reloads after a registering login.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansAnchorPage extends BaseActivity {

	/**
	 * Request code for opening a fan's home page. onActivityResult has no branch for it, so those
	 * results cause no reload.
	 */
	private static final int ATTENTION_CHILD = 2;
	private static final int REQUEST_LOGIN = 1;

	HttpSubtask mRequest;
	/**
	 * Lock shared by request start and both callbacks, so mRequest, load_page and the list are not
	 * updated by two paths at once.
	 */
	Object syncObject;

	TwinklingRefreshLayout refreshLayout = null;
	ListView listView = null;
	FansAdapter fansAdapter = null;
	List<FansObject> datalist = null;
	LoadingDialog loadDialog = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	/**
	 * load_page is the page last requested and curr_page the last page loaded. Both start at 0,
	 * one below PAGE_FROM, so the first load-more would ask for page 1.
	 */
	int PAGE_FROM = 1;
	int load_page = PAGE_FROM-1;
	int curr_page = PAGE_FROM-1;
	int PAGE_SIZE = 10;

	int serverUserId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_anchor_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		datalist = new ArrayList<FansObject>();
		loadDialog = new LoadingDialog(this);
		syncObject = new Object();
		serverUserId = getIntent().getExtras().getInt("serverUserId");
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("善信列表");
		refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
		listView = (ListView)findViewById(R.id.listView);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		dataText = (TextView)findViewById(R.id.dataText);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getFansData(true);
			}
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getFansData(false);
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
				getFansData(true);
			}
		});
		refreshLayout.startRefresh();
	}

	public void getFansData(final boolean refresh) {
		// The offline panel is shown on a white background whenever there is no network, and
		// hidden otherwise.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if (RegHelper.isNetwork(this)) {
			synchronized (syncObject) {
				if(mRequest != null) {
					// Only one request is kept, so starting a refresh while a load-more is pending
					// cancels the older one.
					mRequest.cancle();
				}
				// A refresh always asks for page 1. A load-more asks for one past the last loaded
				// page, for example curr_page 2 leads to page 3.
				load_page = refresh ? PAGE_FROM : (curr_page+1);
				JSONObject json = new JSONObject();
				try {
					json.put("anchorid", serverUserId);
					json.put("page", load_page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mRequest = HttpRequest.getInstance().executePost(true, Constants.API_DYNAMIC_FANS_LIST, json,
						new HttpRequest.ResultListener(){
							@Override
							public void onRightResult(String responseJSON) {
								synchronized (syncObject) {
									onConcernResult(responseJSON,refresh);
								}
							}
							@Override
							public void onErrorResult(String errorMessage) {
								synchronized (syncObject) {
									onConcernResult(null,refresh);
								}
							}			
						});
			}
		} else if (refresh) {
			// Without network no request is made, but the matching spinner is still stopped so the
			// layout does not stay in its loading state.
			refreshLayout.finishRefreshing();
		} else {
			refreshLayout.finishLoadmore();
		}
	}
	
	public void onConcernResult(String responseJSON,boolean refresh) {
		// A response is applied only while load_page is page 1 or the page right after curr_page.
		// With curr_page 2 and load_page 3 it is processed. A second load-more that fails leaves
		// curr_page unchanged, so it retries the same page.
		if (load_page == PAGE_FROM || load_page == (curr_page+1)) {
			int error_code = -1;
			String message = null;
			try {
				JSONObject json = new JSONObject(responseJSON);
				error_code = json.getInt("error_code");
				message = RegHelper.getJSONString(json, "message");
				if (error_code == 0) {
					if(refresh) {
						// The list is cleared only on a successful refresh, so a failed refresh
						// keeps the old rows on screen.
						datalist.clear();
					}
					// Rows from the "data" array are appended in server order, so load-more pages
					// extend the same list.
					JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject child = array.getJSONObject(i);
						int grade= RegHelper.getJSONInt(child, "grade");
						int gradeicon= RegHelper.getJSONInt(child, "gradeicon");
						datalist.add(new FansObject(
								RegHelper.getJSONInt(child, "uid"),
								RegHelper.getJSONString(child, "guanchan_number"),
								RegHelper.getJSONString(child, "nickname"),
								RegHelper.getJSONInt(child, "usertype"),
								RegHelper.getJSONInt(child, "userlevel"),
								RegHelper.getJSONString(child, "picurl"),grade,gradeicon));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error_code = -1;
				// A null responseJSON comes from the error callback and selects the network
				// message. Any other parse failure selects the JSON message.
				message = getResources().getString(responseJSON == null ? R.string.network_exception : R.string.json_exception);
			}
			// The spinner is stopped whatever the outcome, before success or error is handled.
			if (refresh) {
				refreshLayout.finishRefreshing();
			} else {
				refreshLayout.finishLoadmore();
			}
			if (error_code == 0) {
				// The empty-state layout appears only after a successful load leaves no rows at
				// all.
				dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
				dataText.setText("暂无内容");
				if (fansAdapter == null) {
					fansAdapter = new FansAdapter(this, datalist);
					listView.setAdapter(fansAdapter);
				} else {
					// The adapter was built on this same list object, so passing it again mainly
					// triggers notifyDataSetChanged.
					fansAdapter.updateListData(datalist);
				}
				// Committing the page only after success makes the next load-more ask for the page
				// after this one.
				curr_page = load_page;
			} else {
				if (error_code == 2) {
					App app = (App)getApplication();
					app.setUserData(null);
					Intent intent = new Intent(FansAnchorPage.this, LoginPage.class);
					// Unlike the exchange page, login is started for a result. onActivityResult
					// reloads page 1 only when the login reports register=true.
					startActivityForResult(intent,REQUEST_LOGIN);
				}
				doToast(message);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
			boolean register = data.getBooleanExtra("register", false);
			if (register) {
				getFansData(true);
			}
		}
	}

	class FansObject {
		int uid;
		String guanchan_number;
		String nickname;
		int usertype;
		int userlevel;
		String picurl;
		public int grade;
		public int gradeicon;

		public FansObject(int uid,String guanchan_number,String nickname,int usertype,int userlevel,String picurl,int grade,int gradeicon) {
			this.uid = uid;
			this.guanchan_number = guanchan_number;
			this.nickname = nickname;
			this.usertype = usertype;
			this.userlevel = userlevel;
			this.picurl = picurl;
			this.grade = grade;
			this.gradeicon = gradeicon;
		}
	}

	/**
	 * Row adapter over the list it is given. The page hands it its own datalist, so updates to
	 * that list appear after notifyDataSetChanged.
	 */
	class FansAdapter extends BaseAdapter{

		Context context = null;
		List<FansObject> datalist = null;

		public FansAdapter(Context context,List<FansObject> datalist) {
			this.context = context;
			this.datalist = datalist;
	
		}	

		public void updateListData(List<FansObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist == null ? 0 : datalist.size();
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
			ViewHolder holder;
			// Rows are recycled through a ViewHolder stored as the view tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_fans_anchor, null);
				holder.fansImg = (ImageView)convertView.findViewById(R.id.fansImg);
				holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
				holder.gradeFrame = (FrameLayout)convertView.findViewById(R.id.gradeFrame);
				holder.gradeImage = (ImageView)convertView.findViewById(R.id.gradeImage);
				holder.gradeText = (TextView)convertView.findViewById(R.id.gradeText);
				holder.guanchanNum = (TextView)convertView.findViewById(R.id.guanchanNum);
				holder.leavingText = (TextView)convertView.findViewById(R.id.leavingText);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			final FansObject data = datalist.get(position);
			TCUtils.showCirclepicWithUrl(getApplication(), holder.fansImg, data.picurl, R.drawable.head_photo_default);
			holder.nameText.setText(data.nickname);
			holder.guanchanNum.setText("观禅号：" + data.guanchan_number);
			// Click listeners are set again on every bind because recycled rows must capture the
			// current row's data.
			holder.leavingText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FansAnchorPage.this,
							MessageReplyPage.class);
					// Opens a reply to this fan with replyid 0.
					intent.putExtra("touid", data.uid);
					intent.putExtra("replyid", 0);
					startActivity(intent);
				}
			});
			// The grade badge is shown only when the icon lookup returns a value above zero, and
			// that same value is then used as the image resource.
			holder.gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0 ? View.VISIBLE:View.GONE);
			if (RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0){
				holder.gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(data.gradeicon));
				holder.gradeText.setText(RegHelper.getGradeRectangle212Values(data.grade));
			}
			holder.fansImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the anchor's own entry just closes this list. Other users open
					// HomeAnchorPage when usertype is 11, and HomeMemberPage otherwise.
					if (data.uid == serverUserId) {
						finish();
					}else {
						Intent intent = new Intent(FansAnchorPage.this,
								data.usertype == 11 ? HomeAnchorPage.class : HomeMemberPage.class);
						intent.putExtra("serverUserId", data.uid);
						startActivityForResult(intent, ATTENTION_CHILD);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView fansImg;
			TextView nameText;
			FrameLayout gradeFrame;
			ImageView gradeImage;
			TextView gradeText;
			TextView guanchanNum;
			TextView leavingText;
		}
	}
}
