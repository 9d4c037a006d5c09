/*
 * Shows a paged list of events fetched from the banner-list API and opens the chosen event in
 * WebViewPage. Pull-to-refresh calls getEventList(true) and load-more calls getEventList(false);
 * each builds a POST for one page, and its callback hands the response to onEventResult.
 * onEventResult fills datalist and moves curr_page forward. All three share load_page, curr_page,
 * mRequest and datalist, and they read and change them while holding syncObject. The adapter keeps
 * a reference to the same datalist, so the list view shows whatever onEventResult has put in it.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 活动列表页相关内容
public class EventListPage extends BaseActivity {
	
	/**
	 * Request code used when error code 2 opens the login page; onActivityResult matches it to
	 * decide whether to reload.
	 */
	private static final int REQUEST_LOGIN     = 1;    // 登录界面
	
	TwinklingRefreshLayout refreshLayout = null;
	
	
    ListView listView = null;
    List<EventObject> datalist = null;
    EventAdapter mAdapter = null;
    
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    
    /**
     * True until the first response arrives; only that first load shows the full-page loading
     * animation.
     */
    boolean isFirst = true;
    /**
     * The request in flight, kept so that a newer refresh or load-more can cancel it before
     * sending its own.
     */
    HttpSubtask mRequest;
    Object syncObject;
    
    /**
     * Page numbers start at PAGE_FROM; both counters start one below it, so a load-more with
     * nothing loaded asks for page 0 + 1 = 1.
     */
    int PAGE_FROM = 1;
    /**
     * Page asked for by the latest request; onEventResult checks it before using a response.
     */
    int load_page = PAGE_FROM - 1;    // 请求参数值
    /**
     * Last page that loaded without error; load-more asks for the page after it.
     */
    int curr_page = PAGE_FROM - 1;    // 已加载数据第几页
    int PAGE_SIZE = 10;
    int fromtype = 1;    // 来源
    int bannerid = 0;    // 广告位id
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list_page);
        // Screen width in pixels, used by the adapter to size each item image to the screen.
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        syncObject = new Object();
		datalist = new ArrayList<>();
		// Source and banner id come from the launching intent, default 1 and 0, and are sent with
		// every page request.
		fromtype = getIntent().getIntExtra("fromtype", 1);
		bannerid = getIntent().getIntExtra("bannerid", 0);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	TextView appTitle = (TextView) findViewById(R.id.appTitle);
    	appTitle.setText("活动列表");
    	
		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes datalist directly because the adapter shows the same list
				// in the same order.
				EventObject data = datalist.get(position);
				App app = (App) getApplication();
				// Events flagged isneedlogin == 1 open login while no user is stored; that login
				// is not started for a result, so the list does not reload afterwards.
				if(data.isneedlogin == 1 && app.getUserData() == null) {
					Intent intent = new Intent(EventListPage.this, LoginPage.class);
					startActivity(intent);
				}else{
					// Logs a "hot_banner" event with the event title before opening the event
					// page.
					AppUtils.onUmengEvent(EventListPage.this, "hot_banner", "title", data.title);
					Intent intent = new Intent(EventListPage.this, WebViewPage.class);
					intent.putExtra("id", data.id);
		    		intent.putExtra("title", data.title);
		    		intent.putExtra("url", data.url);
		    		intent.putExtra("isneedlogin", data.isneedlogin);
		    		intent.putExtra("isshare", data.isshare);
		    		intent.putExtra("banner_closed", data.banner_closed);
		    		startActivity(intent);
				}
			}
		});
        
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // Refresh reloads from the first page and load-more appends the next page; both go through
        // the same request method.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
        	  @Override
        	  public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
        		  getEventList(true);
        	  }
        	  @Override
        	  public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
        		  getEventList(false);
        	  }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLayout.startRefresh();
			}
		});
        // The first load is requested by starting a refresh on the layout, not by calling
        // getEventList directly.
        refreshLayout.startRefresh();
    }
    
    // 获取活动列表
    public void getEventList(final boolean refresh) {
    	// The no-network panel shows only while the network check fails.
    	networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
    	networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
    	if(!RegHelper.isNetwork(this)) {
    		// Without network no request is sent, but the pending refresh or load-more animation
    		// is still ended.
    		if(refresh) refreshLayout.finishRefreshing();
        	else refreshLayout.finishLoadmore();
    	}else{
	    	if(isFirst) {
	    		AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
	    		loadImage.setImageDrawable(anim);
	    		loadImage.setVisibility(View.VISIBLE);
	    		anim.start();
	    	}
    		// 开始请求数据
	        synchronized (syncObject) {
	            // Cancelling the older request keeps two pages from being fetched at once for the
	            // same list.
	            if (mRequest != null) mRequest.cancle();
	            // Example: after page 1 and page 2 have loaded, curr_page is 2, so load-more asks
	            // for 3 and refresh asks for 1.
	            load_page = refresh ? PAGE_FROM : curr_page + 1;
	            JSONObject json = new JSONObject();
	            App app = (App) getApplication();
	            UserData user = app.getUserData();
	            try {
	                // Users who are not logged in send empty userid and token strings.
	                json.put("userid", user == null ? "" : user.getUserid());
	                json.put("token", user == null ? "" : user.getToken());
	                json.put("fromtype", fromtype);
	                json.put("bannerid", bannerid);
	                json.put("page", load_page);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            // Both callbacks take syncObject so that handling a result cannot overlap a new
	            // request changing load_page or mRequest.
	            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_BANNER_LIST, json, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						synchronized (syncObject) {
		                    onEventResult(response, refresh);
		                }
					}
					@Override
					public void onErrorResult(String msg) {
						synchronized (syncObject) {
		                    onEventResult(null, refresh);
		                }
					}
				});
	        }
    	}
    }
    
    private void onEventResult(String result, boolean refresh) {
    	// The first result, success or failure, removes the initial loading animation.
    	if (isFirst) {
            loadImage.setImageDrawable(null);
    		loadImage.setVisibility(View.GONE);
    		isFirst = false;
    	}
    	
    	// 只处理最新请求页的结果
    	if (load_page == PAGE_FROM || load_page == curr_page + 1) {
    		int code = -1;
    		String msg = null;
            try {
                // A null result from the error callback makes this constructor throw, so that case
                // goes to the catch below.
                JSONObject json = new JSONObject(result);
                code = json.getInt("error_code");
                msg = RegHelper.getJSONString(json, "message");
                if (code == 0) {
                    // A refresh replaces the list; a load-more keeps earlier pages and appends to
                    // them.
                    if(refresh) datalist.clear();
                	
                    JSONArray data = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int i = 0, ci = data.length(); i < ci; ++i) {
                        JSONObject bean = data.getJSONObject(i);
                        datalist.add(new EventObject(RegHelper.getJSONInt(bean, "id"), 
                        		RegHelper.getJSONString(bean, "pic"), 
                        		RegHelper.getJSONString(bean, "url"), 
                        		RegHelper.getJSONString(bean, "title"), 
                        		RegHelper.getJSONInt(bean, "isneedlogin"), 
                        		RegHelper.getJSONInt(bean, "isshare"), 
                        		RegHelper.getJSONInt(bean, "banner_closed")));
                    }
                    
                    // The layout is given the number of items on this page.
                    refreshLayout.finishData(data.length());
                }
            } catch (Exception e) {
            	e.printStackTrace();
                code = -1;
                // The toast says network exception when no response arrived, and JSON exception
                // when the response could not be parsed.
                msg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
            }
            // The refresh or load-more animation ends whatever the outcome.
            if(refresh) refreshLayout.finishRefreshing();
        	else refreshLayout.finishLoadmore();
        	
            if (code == 0) {
            	// The empty-data view shows when a successful load leaves the list with no items.
            	dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
        		// The adapter is created on the first success; later successes only notify it,
        		// since it already holds the same list.
        		if (mAdapter == null) {
        			mAdapter = new EventAdapter(this, datalist);
        			listView.setAdapter(mAdapter);
        		} else {
        			mAdapter.updateListData(datalist);
        		}
                
        		// curr_page moves only on success, so a failed load-more asks for the same page
        		// again next time.
        		curr_page = load_page;
            } else {
            	// Error code 2 clears the stored user and opens login for a result; a successful
            	// login reloads the list in onActivityResult.
            	if(code == 2) {
            		App app = (App) getApplication();
            		app.setUserData(null);
            		Intent intent = new Intent(this, LoginPage.class);
        			startActivityForResult(intent, REQUEST_LOGIN);
            	}
            	doToast(msg);
            }
        }
    }
    
    /**
     * Fallback width used until onCreate reads the real screen width.
     */
    int widthPixels = 1080;
    /**
     * Adapter that shows each event as an image banner with its title below.
     */
    class EventAdapter extends BaseAdapter {
        Context mContext = null;
        List<EventObject> datalist = null;
        /**
         * The adapter keeps the caller's list itself, so changes made in onEventResult appear
         * after notifyDataSetChanged.
         */
        public EventAdapter(Context context, List<EventObject> datas) {
            mContext = context;
            datalist = datas;
        }
        public void updateListData(List<EventObject> datas) {
            datalist = datas; notifyDataSetChanged();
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
            if (convertView == null) {
                // Rows are inflated only when there is no recycled view to reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event_list, null);
            }
            
            ImageView eventImage = (ImageView) convertView.findViewById(R.id.eventImage);
            TextView eventText = (TextView) convertView.findViewById(R.id.eventText);
            // The image height keeps a 750:220 ratio to screen width; for example, 1080 * 220 /
            // 750 = 316 pixels, since integer division drops the .8.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, widthPixels * 220 / 750);
            eventImage.setLayoutParams(params);
            
            EventObject data = datalist.get(position);
            TCUtils.showSquarepicWithUrl(mContext, eventImage, data.pic, R.drawable.tencent_video_base_picture);
            
            eventText.setText(data.title);
            return convertView;
        }
    }
    
    /**
     * One event entry as parsed from the list response; the three int flags are compared against 1
     * where they are used.
     */
    class EventObject {
        int id;       // 活动id
        String pic;      // 图片地址
        String url;      // 链接
        String title;    // 标题
        int isneedlogin;  // 是否需要登录
        int isshare;      // 是否可以分享当前活动
        int banner_closed;// 是否活动结束
        
        public EventObject(int id, String pic, String url, String title, 
        		int isneedlogin, int isshare, int banner_closed) {
        	this.id = id;
        	this.pic = pic;
        	this.url = url;
        	this.title = title;
        	this.isneedlogin = isneedlogin;
        	this.isshare = isshare;
        	this.banner_closed = banner_closed;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The list reloads only when login returns RESULT_OK with a true "login" extra.
    	if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("login", false)){
    		refreshLayout.startRefresh();
		}
    }
}
