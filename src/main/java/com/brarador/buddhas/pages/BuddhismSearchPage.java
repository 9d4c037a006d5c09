/*
 * Activity that searches temples by keyword against a server, showing a default panel of recent
 * searches and server-supplied hot keywords until results arrive. onCreate wires the search text,
 * the IME search action and the history/hot rows so they set `keywords` and call
 * refreshLayout.startRefresh(); the layout's onRefresh/onLoadMore then call getSearchData, which
 * posts one page request and records the keyword in history, and onSearchResult replaces or
 * appends rows in searchlist. getDefaultData loads history from App and hot keys from the server,
 * and onDefaultResult applies them. Paging state (load_page, curr_page) and the in-flight request
 * are shared between issuing and handling a search under the syncObject lock. A soft-keyboard
 * listener swaps between the default panel and the result/empty area.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 寺院搜索页面
 */
public class BuddhismSearchPage extends BaseActivity 
{
	/**
	 * Request code for LoginPage started from onDefaultResult; onActivityResult reloads the
	 * default data when it returns RESULT_OK with the "login" extra true.
	 */
	private static final int REQUEST_LOGIN = 1;
	/**
	 * onActivityResult restarts the search refresh when this request code returns RESULT_OK with
	 * the "child" extra true.
	 */
	private static final int ATTENTION_CHILD = 2;
	LinearLayout rootLayout = null;
	public SoftKeyBoardListener softKeyBoardListener;
	
	EditText wordsEdit = null;
	TextView searchText = null;
	TwinklingRefreshLayout refreshLayout = null;
	ListView listView = null;
	FrameLayout defaultFrame = null;
	FrameLayout historyFrame = null;
	WrapGridView historyGridview = null;
	FrameLayout hotFrame = null;
	WrapGridView hotGridview = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	/**
	 * Paging: load_page is the page just requested and curr_page the last page applied; both start
	 * at PAGE_FROM-1 = 0, so a load-more before any refresh asks for page 1.
	 */
	int PAGE_FROM = 1;
	int load_page = PAGE_FROM-1;
	int curr_page = PAGE_FROM-1;
	int PAGE_SIZE = 10;
	/**
	 * Lock held while a search request is issued and while its result is handled, so the two never
	 * interleave.
	 */
	Object syncObject;
	/**
	 * Handle of the latest search request; getSearchData cancels it before issuing a new one.
	 */
	HttpSubtask mRequest;
	SearchAdapter mAdapter = null;
	List<SearchObject> searchlist = null;
	HistoryAdapter hisAdapter = null;
	List<String> historylist = null;
	HotAdapter hotAdapter = null;
	List<String> hotlist = null;
	/**
	 * Last trimmed query; load-more reuses it, so later pages follow the submitted query even if
	 * the edit text has since changed.
	 */
	String keywords = "";
	/**
	 * True from a search submission until onSearchResult or the no-network path clears it;
	 * keyBoardHide checks it so hiding the keyboard during a search doesn't bring back the
	 * empty-data layout.
	 */
	boolean isSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddhism_search_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		// The lock and the three lists are created before any listener or request that uses them.
		syncObject = new Object();
		searchlist = new ArrayList<SearchObject>();
		historylist = new ArrayList<String>();
		hotlist = new ArrayList<String>();
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setVisibility(View.GONE);
		
		rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
		softKeyboardListnenr();
		wordsEdit = (EditText)findViewById(R.id.wordsEdit);
		searchText = (TextView)findViewById(R.id.searchText);
		refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
		listView = (ListView)findViewById(R.id.listView);
		defaultFrame = (FrameLayout)findViewById(R.id.defaultFrame);
		historyFrame = (FrameLayout)findViewById(R.id.historyFrame);
		historyGridview = (WrapGridView)findViewById(R.id.historyGridview);
		hotFrame = (FrameLayout)findViewById(R.id.hotFrame);
		hotGridview = (WrapGridView)findViewById(R.id.hotGridview);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		dataText = (TextView)findViewById(R.id.dataText);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		dataLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		searchText.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideInputMethod();
				// Trimmed so whitespace-only input counts as empty and gets the toast instead of a
				// search.
				keywords = wordsEdit.getText().toString().trim();
				if (TextUtils.isEmpty(keywords)) 
				{
					doToast("请输入搜索内容");
				}
				else
				{
					isSearch = true;
					wordsEdit.clearFocus();
					// Runs the header refresh animation, which calls onRefresh and thus
					// getSearchData(true) with the keywords just stored.
					refreshLayout.startRefresh();
				}
			}
		});
		wordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{  
		    	if (actionId == EditorInfo.IME_ACTION_SEARCH) 
		    	{  
		    		hideInputMethod();
		    		keywords = wordsEdit.getText().toString().trim();
		    		if (TextUtils.isEmpty(keywords)) 
		    		{
		    			doToast("请输入搜索内容");
		    		}
		    		else
		    		{
		    			isSearch = true;
		    			wordsEdit.clearFocus();
		    			refreshLayout.startRefresh();
		    		}
		        }  
		    	// Returning false leaves the IME action unconsumed, so the editor's default
		    	// handling still runs.
		    	return false;  
			} 
		});
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() 
		{
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) 
			{
				// A pull or startRefresh loads page PAGE_FROM and replaces the list; load-more
				// appends the next page.
				getSearchData(true);
			}
			
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) 
			{
				getSearchData(false);
			}
			
		});
		LoadingHView header = new LoadingHView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);
		LoadingView loadingView = new LoadingView(this);
		refreshLayout.setBottomView(loadingView);
		
		networkBttn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Retry button on the offline layout repeats the history/hot-key load.
				getDefaultData();
			}
		});
		// Initial load of history and hot keywords; the result list stays empty until a search
		// runs.
		getDefaultData();
	}
	
	@Override
	public void finish() 
	{
		super.finish();
		// The input method is hidden after super.finish(), so it also closes when leaving through
		// the back arrow.
		hideInputMethod();
	}
	
	/**
	 * 监听绘制键盘的动作
	 */
	private void softKeyboardListnenr() 
	{
		// While the keyboard is up the default panel (history/hot) replaces the data layout; on
		// hide the data layout returns unless a search is pending, in which case onSearchResult
		// decides what is shown.
		softKeyBoardListener = SoftKeyBoardListener.setListener(rootLayout, 
				new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() 
        {
			@Override
			public void keyBoardShow(int height) 
			{
				dataLayout.setVisibility(View.GONE);
				defaultFrame.setVisibility(View.VISIBLE);
			}
			@Override
			public void keyBoardHide(int height) 
			{
				wordsEdit.clearFocus();
				if (!isSearch) 
				{
					dataLayout.setVisibility(View.VISIBLE);
					defaultFrame.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 保存搜索关键字到历史记录并刷新历史与热门
	 */
	private void setSearchWordsSave(String keywords) 
	{
		// History is reloaded from App on each call, so edits made elsewhere are picked up before
		// the new keyword is merged in.
		App application = (App)getApplication();
		historylist.clear();
		historylist.addAll(application.getSearchHistiryListData());
		if (historylist.size() > 0) 
		{
			String spos = "";
			// spos ends as the matching entry, or stays empty when the keyword is not yet in
			// history.
			for (String item : historylist) 
			{
				if (keywords.equals(item)) 
				{
					spos = item;
				}
			}
			if (TextUtils.isEmpty(spos)) 
			{
				// New keywords go to the front; once six or more entries exist, the last is
				// dropped first. Example: [a,b,c,d,e,f] plus g gives [g,a,b,c,d,e].
				if (historylist.size() < 6) 
				{
					historylist.add(0, keywords);
					application.saveSearchHistiryListData(historylist);
				}
				else 
				{
					historylist.remove(historylist.size()-1);
					historylist.add(0, keywords);
					application.saveSearchHistiryListData(historylist);
				}
			}
			else
			{
				// An existing keyword is moved to the front rather than duplicated: [a,b,c] plus c
				// gives [c,a,b].
				historylist.remove(spos);
				historylist.add(0, keywords);
				application.saveSearchHistiryListData(historylist);
			}
		}
		else
		{
			historylist.add(0, keywords);
			application.saveSearchHistiryListData(historylist);
		}
		historyFrame.setVisibility(historylist.size() > 0 ? View.VISIBLE : View.GONE);
		hotFrame.setVisibility(hotlist.size() > 0 ? View.VISIBLE : View.GONE);
		// Adapters are created on first use and only notified afterwards, since they keep a
		// reference to the same list objects this activity mutates.
		if (hisAdapter == null) 
   		{
			hisAdapter = new HistoryAdapter(getLayoutInflater(), historylist);
			historyGridview.setAdapter(hisAdapter);
		}
   		else
   		{
   			hisAdapter.updateListData(historylist);
   		}
		if (hotAdapter == null) 
   		{
			hotAdapter = new HotAdapter(getLayoutInflater(), hotlist);
			hotGridview.setAdapter(hotAdapter);
		}
   		else
   		{
   			hotAdapter.updateListData(hotlist);
   		}
	}
	
	/**
	 * 获取默认搜索词列表历史与热门
	 */
	private void getDefaultData() 
	{
		// When offline only the retry layout is shown and no request is made.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		if (RegHelper.isNetwork(this)) 
		{
			// Loading animation runs until onDefaultResult clears the image.
			AnimationDrawable anim = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(anim);
			loadImage.setVisibility(View.VISIBLE);
			anim.start();
			JSONObject json = new JSONObject();
			App application = (App)getApplication();
			UserData userData = application.getUserData();
			// History comes from local App storage before the request, so onDefaultResult can show
			// it together with the hot keys.
			historylist.clear();
			historylist.addAll(application.getSearchHistiryListData());
			try 
			{
				// Anonymous users send empty userid and token strings.
				json.put("userid", userData == null ? "" : userData.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				json.put("keyVersion", 0);
			} 
			catch (Exception exception) 
			{
				exception.printStackTrace();
			}
			HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_SEARCH_KEY_LIST, json, 
					new HttpRequest.ResultListener() 
			{
				@Override
				public void onRightResult(String result) 
				{
					onDefaultResult(result);
				}
				
				@Override
				public void onErrorResult(String result) 
				{
					onDefaultResult(null);
				}
			});
		}
	}
	
	/**
	 * 显示默认关键字列表历史与热门
	 */
	private void onDefaultResult(String result) 
	{
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		int error_code = 0;
		String message = "";
		try 
		{
			// hotlist is cleared first, so a failed parse leaves it empty rather than stale.
			hotlist.clear();
			// A null result from onErrorResult makes this constructor throw; the catch then picks
			// network_exception, while any other parse failure gives json_exception.
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0) 
			{
				if (RegHelper.getJSONObjectText(json, "data")) 
				{
					json = json.getJSONObject("data");
					String version = RegHelper.getJSONString(json, "version");
					int isUpdate = RegHelper.getJSONInt(json, "isUpdate");
					// hotKey is read as an array of plain strings, each becoming one hot keyword.
					JSONArray arrayList = new JSONArray(RegHelper.getJSONArrayText(json, "hotKey"));
					int arraySize = arrayList.length();
					for (int position = 0; position < arraySize; position++) 
					{
						String item = arrayList.getString(position);
						hotlist.add(item);
					}
				}
			}
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if (error_code == 0) 
		{
			// The default panel is shown only if at least one of history or hot keys has entries;
			// each section is toggled on its own list.
			defaultFrame.setVisibility(historylist.size()> 0 || hotlist.size() > 0 ? View.VISIBLE : View.GONE);
			historyFrame.setVisibility(historylist.size() > 0 ? View.VISIBLE : View.GONE);
			hotFrame.setVisibility(hotlist.size() > 0 ? View.VISIBLE : View.GONE);
			if (hisAdapter == null) 
    		{
				hisAdapter = new HistoryAdapter(getLayoutInflater(), historylist);
				historyGridview.setAdapter(hisAdapter);
			}
    		else
    		{
    			hisAdapter.updateListData(historylist);
    		}
			if (hotAdapter == null) 
    		{
				hotAdapter = new HotAdapter(getLayoutInflater(), hotlist);
				hotGridview.setAdapter(hotAdapter);
			}
    		else
    		{
    			hotAdapter.updateListData(hotlist);
    		}
		}
		else 
		{
			// error_code 2 clears the stored user and opens LoginPage for a result, so
			// onActivityResult can reload after a successful login; every error also shows its
			// message.
			if (error_code == 2) 
			{
				App application = (App)getApplication();
				application.setUserData(null);
				Intent intent = new Intent(BuddhismSearchPage.this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}
	
	/**
	 * 根据关键字搜索寺院相关的结果
	 */
	public void getSearchData(final boolean refresh) 
	{
		if (!RegHelper.isNetwork(this)) 
		{
			// Without network the pending flag is reset and whichever animation started this call
			// (refresh or load-more) is stopped, since no result callback will come.
			isSearch = false;
			doToast(R.string.no_network);
			if (refresh) 
			{
				refreshLayout.finishRefreshing();
			}
			else
			{
				refreshLayout.finishLoadmore();
			}
		}
		else
		{
			// The default panel is hidden at once; onSearchResult shows it again only if the
			// results are empty.
			defaultFrame.setVisibility(View.GONE);
			synchronized (syncObject) 
			{
				if (mRequest != null) 
				{
					// Cancelling the previous request before issuing the next keeps a slow older
					// response from landing after a newer search.
					mRequest.cancle();
				}
				// Refresh always asks for PAGE_FROM (1); load-more asks for curr_page+1, e.g. 3
				// after pages 1 and 2 were applied.
				load_page = refresh ? PAGE_FROM : curr_page+1;
				App application = (App)getApplication();
				JSONObject json = new JSONObject();
				try 
				{
					// Location, city, join_hands and order are sent as fixed values; only keywords
					// and page vary.
					json.put("longitude", 0);
					json.put("latitude", 0);
					json.put("keywords", keywords);
					json.put("city", 0);
					json.put("join_hands", -1);
					json.put("order", 0);
					json.put("page", load_page);
				} 
				catch (Exception exception) 
				{
					exception.printStackTrace();
				}
				// Every call, load-more included, records the keyword in history, which moves it
				// to the front again.
				setSearchWordsSave(keywords);
				mRequest = HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_TEMPLE_LIST, json, 
						new HttpRequest.ResultListener() 
				{
					@Override
					public void onRightResult(String result) 
					{
						// Callbacks take the same lock as the issuing block, so result handling
						// and a new request never run at once.
						synchronized (syncObject) 
						{
							onSearchResult(result, refresh);
						}
					}
					
					@Override
					public void onErrorResult(String result) 
					{
						synchronized (syncObject) 
						{
							onSearchResult(null, refresh);
						}
					}
				});
			}
		}
	}

	/**
	 * 联网搜索返回处理的结果
	 */
	public void onSearchResult(String result, boolean refresh) 
	{
		// Clearing the flag here lets the next keyboard hide restore the data layout normally.
		isSearch = false;
		// The result is applied only if load_page is the first page or the page after curr_page;
		// with curr_page=2 and load_page=3 it is applied and curr_page becomes 3.
		if (load_page == PAGE_FROM || load_page == curr_page+1) 
		{
			int error_code = 0;
			String message = "";
			try 
			{
				JSONObject json = new JSONObject(result);
				error_code = json.getInt("error_code");
				message = RegHelper.getJSONString(json, "message");
				if (error_code == 0) 
				{
					// Refresh replaces the existing rows; load-more appends to them.
					if (refresh) 
					{
						searchlist.clear();
					}
					JSONArray arrayList = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
					for (int position = 0; position < arrayList.length(); position++) 
					{
						JSONObject jsonChild = arrayList.getJSONObject(position);
						int tid = RegHelper.getJSONInt(jsonChild, "tid");
						String name = RegHelper.getJSONString(jsonChild, "name");
						String cover_url = RegHelper.getJSONString(jsonChild, "cover_url");
						String distance = RegHelper.getJSONString(jsonChild, "distance");
						String followers = RegHelper.getJSONString(jsonChild, "followers");
						String followers_desc = RegHelper.getJSONString(jsonChild, "followers_desc");
						String city_code = RegHelper.getJSONString(jsonChild, "city_code");
						String city = RegHelper.getJSONString(jsonChild, "city");
						String introduction = RegHelper.getJSONString(jsonChild, "introduction");
						searchlist.add(new SearchObject(tid, name, cover_url, distance, followers, followers_desc, 
								city_code, city, introduction));
					}
					// The number of rows in this page is passed to the refresh layout.
					refreshLayout.finishData(arrayList.length());
				}
			} 
			catch (Exception exception) 
			{
				exception.printStackTrace();
				error_code = -1;
				message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
			}
			// The animation that started the request is finished on success and on failure alike.
			if (refresh) 
			{
				refreshLayout.finishRefreshing();
			}
			else
			{
				refreshLayout.finishLoadmore();
			}
			if (error_code == 0) 
			{
				// The empty-state layout with this text appears only when no rows exist after the
				// update.
				dataLayout.setVisibility(searchlist.size() > 0 ? View.GONE : View.VISIBLE);
				dataText.setText("哎呀,空空如也\n你可以试着搜索一下别的寺院!");
				if (mAdapter == null) 
				{
					mAdapter = new SearchAdapter(getLayoutInflater(), searchlist);
					listView.setAdapter(mAdapter);
				}
				else
				{
					mAdapter.updateListData(searchlist);
				}
				// curr_page advances only on success, so a failed load-more asks for the same page
				// again next time.
				curr_page = load_page;
				defaultFrame.setVisibility(searchlist.size() > 0 ? View.GONE : View.VISIBLE);
			}
			else 
			{
				// On error_code 2 the stored user is cleared and LoginPage is started without a
				// request code, so nothing reloads after login here.
				if (error_code == 2) 
				{
					App application = (App)getApplication();
					application.setUserData(null);
					Intent intent = new Intent(BuddhismSearchPage.this, LoginPage.class);
					startActivity(intent);
				}
				doToast(message);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Each request code is checked on its own, together with a boolean extra that must be true
		// before reloading.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) 
		{
			if (data != null && data.getBooleanExtra("login", false)) 
			{
				getDefaultData();
			}
		}
		if (requestCode == ATTENTION_CHILD && resultCode == Activity.RESULT_OK) 
		{
			if (data != null && data.getBooleanExtra("child", false)) 
			{
				refreshLayout.startRefresh();
			}
		}
	}
	
	/**
	 * One search result row, filled in onSearchResult from the matching JSON fields of each data
	 * entry.
	 */
	class SearchObject
	{
		int tid;
		String name;
		String cover_url;
		String distance;//距离
		String followers;//粉丝数
		String followers_desc;//粉丝数描述
		String city_code;//城市代码
		String city;//城市
		String introduction;
		public SearchObject(int tid, String name, String cover_url, String distance, String followers, String followers_desc,
				String city_code, String city, String introduction) 
		{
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
	
	class SearchAdapter extends BaseAdapter 
	{
		/**
		 * The adapter keeps the list reference it was given; the activity mutates that same list,
		 * so updateListData mainly triggers a redraw.
		 */
		LayoutInflater inflater = null;
		List<SearchObject> datalist = null;
		
		public SearchAdapter(LayoutInflater inflater, List<SearchObject> datalist) 
		{
			this.inflater = inflater;
			this.datalist = datalist;
		}
		
		public void updateListData(List<SearchObject> datalist) 
		{
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() 
		{
			return datalist.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				// Rows are inflated once and their child views cached in a ViewHolder tag, which
				// later calls reuse from convertView.
				convertView = inflater.inflate(R.layout.item_buddhism_search, null);
				holder.itemImage = (ImageView)convertView.findViewById(R.id.itemImage);
				holder.numberText = (TextView)convertView.findViewById(R.id.numberText);
				holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
				holder.areaText = (TextView)convertView.findViewById(R.id.areaText);
				holder.contentText = (TextView)convertView.findViewById(R.id.contentText);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// Captured as final so the click listener opens the details page for this row's tid
			// even after the view is recycled.
			final SearchObject data = datalist.get(position);
			TCUtils.showSquarepicWithUrl(BuddhismSearchPage.this, holder.itemImage, data.cover_url, R.drawable.image_default_video);
			holder.numberText.setText(data.followers_desc);
			holder.nameText.setText(data.name);
			holder.areaText.setText(data.distance);
			holder.contentText.setText(data.introduction.trim());
			convertView.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(BuddhismSearchPage.this, BuddhismDeatilsPage.class);
					intent.putExtra("tid", data.tid);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView itemImage;
			TextView numberText;
			TextView nameText;
			TextView areaText;
			TextView contentText;
		}
	}
	
	/**
	 * 搜索历史适配器
	 */
	class HistoryAdapter extends BaseAdapter 
	{
		/**
		 * Drives the history grid from historylist, the same list object the activity edits in
		 * place.
		 */
		LayoutInflater inflater = null;
		List<String> datalist = null;
		
		public HistoryAdapter(LayoutInflater inflater, List<String> datalist) 
		{
			this.inflater = inflater;
			this.datalist = datalist;
		}
		
		public void updateListData(List<String> datalist) 
		{
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() 
		{
			return datalist.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_buddhism_search_hot, null);
				holder.itemImage = (ImageView)convertView.findViewById(R.id.itemImage);
				holder.itemText = (TextView)convertView.findViewById(R.id.itemText);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// The image view in each history row removes that entry through setOnItemClick, while
			// a tap on the rest of the row searches it.
			final String values = datalist.get(position);
			holder.itemImage.setVisibility(View.VISIBLE);
			holder.itemText.setText(values);
			holder.itemImage.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					setOnItemClick(values);
				}
			});
			convertView.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					setOnItemSearch(datalist.get(position));
				}
			});
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView itemImage;
			TextView itemText;
		}
	}
	
	private void setOnItemClick(String values) 
	{
		// Walks backwards so removing an index doesn't shift entries not yet checked, and removes
		// every copy of the value.
		for (int position = historylist.size()-1; position >= 0; position--) 
		{
			if (values.equals(historylist.get(position))) 
			{
				historylist.remove(position);
			}
		}
		App application = (App)getApplication();
		// The trimmed history is persisted, then the grid and its section visibility are
		// refreshed; hisAdapter is non-null here because this is only reachable from its rows.
		application.saveSearchHistiryListData(historylist);
		hisAdapter.updateListData(historylist);
		historyFrame.setVisibility(historylist.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Used by history and hot rows: shows the word in the edit box and starts a refresh, which
	 * runs getSearchData(true) with it as the keyword.
	 */
	private void setOnItemSearch(String values) 
	{
		hideInputMethod();
		keywords = values;
		wordsEdit.setText(keywords);
		refreshLayout.startRefresh();
	}

	/**
	 * 搜索热门适配器
	 */
	class HotAdapter extends BaseAdapter 
	{
		/**
		 * Drives the hot-keyword grid from hotlist using the same row layout as history; a tap on
		 * a row searches that word.
		 */
		LayoutInflater inflater = null;
		List<String> datalist = null;
	
		public HotAdapter(LayoutInflater inflater, List<String> datalist) 
		{
			this.inflater = inflater;
			this.datalist = datalist;
		}
		
		public void updateListData(List<String> datalist) 
		{
			this.datalist = datalist;
			notifyDataSetChanged();
		}
	
		@Override
		public int getCount() 
		{
			return datalist.size();
		}
	
		@Override
		public Object getItem(int position) 
		{
			return datalist.get(position);
		}
	
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_buddhism_search_hot, null);
				holder.itemImage = (ImageView)convertView.findViewById(R.id.itemImage);
				holder.itemText = (TextView)convertView.findViewById(R.id.itemText);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// The text is set for every bind, and the click listener is reset each time so a
			// recycled row searches its current entry.
			holder.itemText.setText(datalist.get(position));
			convertView.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					setOnItemSearch(datalist.get(position));
				}
			});
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView itemImage;
			TextView itemText;
		}
	}
}
