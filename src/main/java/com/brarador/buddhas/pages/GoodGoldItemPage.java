/*
 * Activity that shows one charity item, chosen by the int extra "charityid", and loads its details
 * from the server. onCreate binds every view, hides the content sections, wires the click and page
 * listeners and calls getItemData. getItemData checks the network, shows a loading animation and
 * posts the id to the charity view API. Both the success and error callbacks go to onItemResult,
 * which parses the JSON and fills the banner pager, progress figures, status label, video cover
 * and two tabbed fragments. Audio focus is requested in onPause and abandoned in onResume and
 * onDestroy.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PageIndicator;
import com.brarador.buddhas.widget.ProgressSeekBar;
import com.brarador.buddhas.widget.ScrollableLayout;
import com.brarador.buddhas.widget.UiPagerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodGoldItemPage extends BaseActivity {
	/**
	 * Request code for the login page; onActivityResult matches it to decide whether to reload the
	 * item.
	 */
	private static final int REQUEST_LOGIN = 1;
	
	TextView appTitle = null;
	TextView shareText = null;
	ScrollableLayout scrollableLayout=null;
	
	FrameLayout bannerFrame = null;
	UiPagerView pagerview = null;
	PageIndicator indicator = null;

	LinearLayout detailLayout = null;
	TextView numberText = null;
	ProgressSeekBar progressSeekBar = null;
	TextView currentText = null;
	TextView totalText = null;

	FrameLayout aixinFrame = null;
	TextView aixinText = null;
	TextView aiRecordText = null;
	LinearLayout areaLayout = null;
	TextView companyText = null;
	TextView statuText = null;
	TextView kefuText = null;
	TextView jideText = null;
	TextView xingshanText = null;
	LinearLayout contentLayout = null;
	TextView titleMsgText = null;
	FrameLayout videoFrame = null;
	ImageView videoCoverImage = null;

	FrameLayout yinFrame = null;
	FrameLayout guoFrame = null;
	ViewPager memuViewPager=null;
	
	ImageView loadImage = null;

	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	/**
	 * Rebuilt as a new list on every onItemResult call, so banners from an earlier load are never
	 * mixed in.
	 */
	List<BannerObject> bannerList=null;
	MenuAdapter menuAdapter = null;
	/**
	 * Stays null until the first successful load; the tab adapter and the page-change listener
	 * both read it.
	 */
	List<TabMenu> menulist = null;
	
	/**
	 * Falls back to 0 when the intent carries no "charityid", and that 0 is then posted to the API
	 * as is.
	 */
	int charityid = 0;
	/**
	 * Kept as fields rather than locals because the cover click handler reads them long after
	 * onItemResult has returned; empty until a load succeeds.
	 */
	String video_url="";
	String video_cover_url="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodgold_item_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		charityid = this.getIntent().getIntExtra("charityid", 0);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GoodGoldItemPage.this.finish();
			}
		});
		appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("");

		shareText = (TextView) findViewById(R.id.appRightText);
		shareText.setVisibility(View.VISIBLE);
		shareText.setText("分享");

		scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);

		bannerFrame = (FrameLayout) findViewById(R.id.bannerFrame);
		pagerview = (UiPagerView) findViewById(R.id.pagerview);
		indicator = (PageIndicator) findViewById(R.id.indicator);

		detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
		numberText = (TextView) findViewById(R.id.numberText);
		progressSeekBar = (ProgressSeekBar) findViewById(R.id.progressSeekBar);
		currentText = (TextView) findViewById(R.id.currentText);
		totalText = (TextView) findViewById(R.id.totalText);

		aixinFrame  = (FrameLayout) findViewById(R.id.aixinFrame);
		aixinText  = (TextView) findViewById(R.id.aixinText);
		aiRecordText  = (TextView) findViewById(R.id.aiRecordText);
		areaLayout  = (LinearLayout) findViewById(R.id.areaLayout);
		companyText  = (TextView) findViewById(R.id.companyText);
		statuText  = (TextView) findViewById(R.id.statuText);
		kefuText  = (TextView) findViewById(R.id.kefuText);
		jideText  = (TextView) findViewById(R.id.jideText);
		xingshanText  = (TextView) findViewById(R.id.xingshanText);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		titleMsgText = (TextView) findViewById(R.id.titleMsgText);
		videoFrame = (FrameLayout) findViewById(R.id.videoFrame);
		videoCoverImage = (ImageView) findViewById(R.id.videoCoverImage);
		
		yinFrame =  (FrameLayout) findViewById(R.id.yinFrame);
		guoFrame =  (FrameLayout) findViewById(R.id.guoFrame);
		memuViewPager = (ViewPager) findViewById(R.id.memuViewPager);
		
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);

		// Every content section starts hidden; onItemResult reveals them only when error_code is
		// 0, so a failed load leaves just the title bar and any toast.
		bannerFrame.setVisibility(View.GONE);
		detailLayout.setVisibility(View.GONE);
		areaLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		videoFrame.setVisibility(View.GONE);
		yinFrame.setVisibility(View.GONE);
		guoFrame.setVisibility(View.GONE);
		memuViewPager.setVisibility(View.GONE);
		
		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.onUmengEvent(GoodGoldItemPage.this, "bodhisattva_line_share");

				App app = (App) getApplication();
				UserData udata = app.getUserData();
				
				// Shares this item by passing charityid along with fixed arguments to the share
				// panel; the current user data is read fresh on each click.
				setShareViewShow(udata, 0, 6, charityid, "", 0, 0, 2);
			}
		});
		pagerview.setPositionListener(new UiPagerView.PositionListener() {
			@Override
			public void onPositionChange(int currentPosition) {
				indicator.setPageIndex(currentPosition);
			}
		});
		detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		aiRecordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodGoldItemPage.this, GoodGoldAixinPage.class);
				intent.putExtra("charityid", charityid);
				startActivity(intent);
			}
		});
		videoCoverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty video_url, whether from a missing "huifang_video" field or no load yet,
				// gives a toast instead of opening the player.
				if(TextUtils.isEmpty(video_url)){
					doToast("播放地址错误");
				}else{
					Intent intent = new Intent(GoodGoldItemPage.this, SimpleVideoPage.class);
					intent.putExtra("video_url", video_url);
					intent.putExtra("video_cover_url", video_cover_url);
					GoodGoldItemPage.this.startActivity(intent);
				}
			}
		});
		memuViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Highlighting the tab first and then pointing the scrollable layout at that
				// page's fragment keeps the header scroll tied to the visible tab.
				setMenuSelected(position);
				//切换当前可视滚动界面
				scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		yinFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memuViewPager.setCurrentItem(0);
			}
		});
		guoFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memuViewPager.setCurrentItem(1);
			}
		});
		// No adapter is attached yet, so this mainly sets the tab highlight; onItemResult repeats
		// both calls once the adapter exists.
		memuViewPager.setCurrentItem(0);
		setMenuSelected(0);

		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getItemData();
			}
		});

		getItemData();
	}

	private void setMenuSelected(int page){
		// Exactly one of the two tab frames is selected for page 0 or 1; any other page index
		// clears both.
		yinFrame.setSelected(page==0 ? true : false);
		guoFrame.setSelected(page==1 ? true : false);
	}
	
	public void getItemData(){
		boolean result = RegHelper.isNetwork(this);
		// When offline, the retry panel is shown and nothing is requested; its button calls this
		// method again.
		networkLayout.setVisibility(result ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(this.getResources().getColor(R.color.font_base_white));

		if (result) {
			// The loading drawable must be cast to AnimationDrawable and started explicitly,
			// otherwise only its first frame would show.
			AnimationDrawable loadAnimate = (AnimationDrawable) this.getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(loadAnimate);
			loadImage.setVisibility(View.VISIBLE);
			loadAnimate.start();

			JSONObject json = new JSONObject();
			// put declares a checked JSONException, hence the try; on failure the request is still
			// sent with whatever the object holds.
			try {
				json.put("charityid", charityid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Success and error both end in onItemResult; the error path passes null so that
			// method can tell a network failure from bad JSON.
			HttpRequest.getInstance().executePost(true, Constants.API_CHARITY_VIEW, json, new HttpRequest.ResultListener() {

				@Override
				public void onRightResult(String result) {
					onItemResult(result);
				}

				@Override
				public void onErrorResult(String msg) {
					onItemResult(null);
				}
			});
		}
	}

	public void onItemResult(String result) {
		// The loading image is cleared first, whatever the outcome, so the spinner never outlives
		// the request.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		// Defaults of -1 and empty strings mean a response with error_code 0 but no "data" object
		// still renders the page, with blank figures.
		int error_code = -1;
		String message = "";
		bannerList = new ArrayList<BannerObject>();

		int status = -1;
		String peoples = "";
		String total_amount = "";
		String amount = "";
		String aixinzhi = "";
		String danwei = "";
		String contacts = "";
		String contact_phone = "";
		String title = "";
		String content = "";
		String date_jide = "";
		String date_xingshan = "";
		String jide_content = "";
		String jieyuan_content = "";
		
		try {
			// A null result fails here and lands in the catch block along with malformed JSON.
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");

			if (error_code == 0) {
				if (RegHelper.getJSONObjectText(json, "data")) {
					json = json.getJSONObject("data");
					
					status = RegHelper.getJSONInt(json, "status");
					// The "imgs" array is read back as text and parsed again; each entry becomes a
					// BannerObject with only pic set and the other fields left as -1 or "".
					String jsonStr = RegHelper.getJSONArrayText(json, "imgs");
					JSONArray jsonArray = new JSONArray(jsonStr);
					for(int i=0;i<jsonArray.length();i++){
						bannerList.add(new BannerObject(-1, jsonArray.getString(i), "", "", -1));
					}
					
					peoples = RegHelper.getJSONString(json, "peoples");
					total_amount = RegHelper.getJSONString(json, "total_amount");
					amount = RegHelper.getJSONString(json, "amount");
					aixinzhi = RegHelper.getJSONString(json, "aixinzhi");
					danwei = RegHelper.getJSONString(json, "danwei");
					contacts = RegHelper.getJSONString(json, "contacts");
					contact_phone = RegHelper.getJSONString(json, "contact_phone");
					title = RegHelper.getJSONString(json, "title");
					content = RegHelper.getJSONString(json, "content");
					date_jide = RegHelper.getJSONString(json, "date_jide");
					date_xingshan = RegHelper.getJSONString(json, "date_xingshan");
					video_url = RegHelper.getJSONString(json, "huifang_video");
					video_cover_url = RegHelper.getJSONString(json, "huifang_img");

					jide_content = RegHelper.getJSONString(json, "jide_content");
					jieyuan_content = RegHelper.getJSONString(json, "jieyuan_content");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			// The null check chooses the message: a null result (error callback) gives the network
			// text, and any other failure gives the JSON text.
			message = null == result ? getResources().getString(R.string.network_exception) : getResources().getString(R.string.json_exception);
		}

		if (error_code == 0) {
			if(!TextUtils.isEmpty(title)){
				appTitle.setText(title);
			}
			
			// Hides the banner area entirely when there are no images, and automatic paging starts
			// only with two or more, since one image has nothing to turn to.
			bannerFrame.setVisibility(bannerList.size() > 0 ? View.VISIBLE : View.GONE);
			if (bannerList.size() > 0) {
				pagerview.setAdapter(new BannerAdapter(LayoutInflater.from(this), bannerList));
				indicator.setPageCount(bannerList.size());

				if (bannerList.size() > 1) {
					pagerview.startAutoTurn();
				}
			}

			detailLayout.setVisibility(View.VISIBLE);
			numberText.setText("已有" + peoples + "位施主参与本期菩萨行");
			// The ratio is only computed when both strings are non-empty. For example,
			// total_amount "250" and amount "1000" give 250/1000*100 = 25, and the cast truncates
			// any fraction.
			if (!TextUtils.isEmpty(total_amount) && !TextUtils.isEmpty(amount)) {
				progressSeekBar.setProgress((int)(Float.valueOf(total_amount)/Float.valueOf(amount)*100));
			}
			currentText.setText("激活善金共计" + total_amount + "元");
			totalText.setText("善金目标" + amount + "元");
			aixinText.setText("爱心值" + aixinzhi);
			areaLayout.setVisibility(View.VISIBLE);
			companyText.setText("结缘单位：" + danwei);
			kefuText.setText(contacts + "：" + contact_phone);
			jideText.setText("积德日期：" + date_jide);
			xingshanText.setText("行善日期：" + date_xingshan);
			// Status values 1, 2 and 3 each get their own label and colour; any other value,
			// including the default -1, hides the label.
			if (status == 1) {
				statuText.setVisibility(View.VISIBLE);
				statuText.setTextColor(0xff04a936);
				statuText.setText("积德中");
			} else if (status == 2) {
				statuText.setVisibility(View.VISIBLE);
				statuText.setTextColor(0xfff19548);
				statuText.setText("行善中");
			} else if (status == 3) {
				statuText.setVisibility(View.VISIBLE);
				statuText.setTextColor(0xff1b2f85);
				statuText.setText("已结缘");
			}else{
				statuText.setVisibility(View.GONE);
			}
			
			contentLayout.setVisibility(View.VISIBLE);
			titleMsgText.setText(content);
			videoFrame.setVisibility(TextUtils.isEmpty(video_url) ? View.GONE : View.VISIBLE);
			TCUtils.showSquarepicWithUrl(this, videoCoverImage, video_cover_url, R.drawable.image_default_xiuxing_banner);

			yinFrame.setVisibility(View.VISIBLE);
			guoFrame.setVisibility(View.VISIBLE);
			memuViewPager.setVisibility(View.VISIBLE);
			
			// New fragments are built on every successful load, with the "jide_content" HTML for
			// the first tab and "jieyuan_content" for the second.
			menulist = new ArrayList<TabMenu>();
			menulist.add(new TabMenu(0, "缘起", 0, GoodGoldWebView.newInstance(jide_content, 0, 0)));
			menulist.add(new TabMenu(1, "善果", 0, GoodGoldWebView.newInstance(jieyuan_content, 0, 0)));
			// Only the first successful load builds the adapter. Setting the offscreen limit to
			// the tab count, two, keeps both fragments alive, so swiping never recreates them.
			if(null==menuAdapter){
				// 初始化列表
				memuViewPager.setOffscreenPageLimit(menulist.size());
				menuAdapter = new MenuAdapter(getSupportFragmentManager(), menulist);
				memuViewPager.setAdapter(menuAdapter);
				if(menulist.size()>0){
					scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(0).scrollFragment);
				}
				memuViewPager.setCurrentItem(0);
				setMenuSelected(0);
			}
		} else {
			// Error code 2 clears the stored user data and opens the login page for a result; the
			// server message is still shown as a toast afterwards.
			if (error_code == 2) {
				((App) getApplication()).setUserData(null);
				Intent intent = new Intent(GoodGoldItemPage.this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}

	/**
	 * Pages come straight from the TabMenu list it was given; each entry's scrollFragment is both
	 * the page and the scroll container for the header layout.
	 */
	private class MenuAdapter extends FragmentPagerAdapter {
		private List<TabMenu> menulist = null;

		public MenuAdapter(FragmentManager fm, List<TabMenu> menulist) {
			super(fm);
			this.menulist = menulist;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return menulist.get(position).menuTitle;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every page as removed when the data
			// set changes, so all pages are instantiated again.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return menulist.get(position).scrollFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the pager may hand back a restored fragment instead of calling getItem.
			Object item = super.instantiateItem(container, position);
			// Writing back the instance actually attached makes later lookups through the list,
			// such as the page-change listener, use the live fragment.
			menulist.get(position).scrollFragment = (ScrollAbleFragment) item;
			// Only the page currently shown becomes the scroll container, so a page built off
			// screen cannot take over scrolling.
			if (position == memuViewPager.getCurrentItem())
				scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
			return item;
		}

		@Override
		public int getCount() {
			return menulist.size();
		}
	}
	/**
	 * Feeds the banner pager one image per BannerObject; getItem and getItemId return
	 * placeholders, so callers must use the list directly.
	 */
	class BannerAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		List<BannerObject> bannerlist = null;

		public BannerAdapter(LayoutInflater inflater, List<BannerObject> bannerlist) {
			this.inflater = inflater;
			this.bannerlist = bannerlist;
		}

		@Override
		public int getCount() {
			return bannerlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is and only its image is reloaded, which avoids
			// inflating a layout on every page turn.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.item_banner_goodgold, null);
			}

			BannerObject data = bannerlist.get(position);
			ImageView bannerImage = (ImageView) convertView.findViewById(R.id.bannerImage);
			TCUtils.showSquarepicWithUrl(GoodGoldItemPage.this, bannerImage, data.pic, R.drawable.image_default_xiuxing_banner);

			return convertView;
		}
	}
	/**
	 * Plain holder for one banner; on this page only pic is filled from the response.
	 */
	class BannerObject {
		int type;
		String pic;
		String url;
		String title;
		int isneedlogin;

		public BannerObject(int type, String pic, String url, String title, int isneedlogin) {
			this.type = type;
			this.pic = pic;
			this.url = url;
			this.title = title;
			this.isneedlogin = isneedlogin;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads only when login returned RESULT_OK and an Intent; a cancelled login leaves the
		// page as it was.
		if (REQUEST_LOGIN == requestCode && resultCode == RESULT_OK) {
			if (null != data) {
				getItemData();
			}
		}
	}
	
	/**
	 * Only logs focus changes; this page never reacts to gaining or losing focus.
	 */
	AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d("audioManager", "onAudioFocusChange: " + focusChange);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		// Up to ten attempts are made and the loop stops at the first grant; a transient gain
		// tells the current focus holder it has lost focus for a while. Any exception is printed
		// and ignored.
		if (Build.VERSION.SDK_INT > 7) {
			try{
				AudioManager aiManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				for (int n = 0; n < 10; n++) {
					if (aiManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						String id = "I get Audio right: ";
						Log.d("AudioManager", id);
						break;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Releasing focus on resume means this page holds audio focus only while it is paused, for
		// example while the video player page is in front.
		abandonPageAudioFocus();
	}

	@Override
	protected void onDestroy() {
		// Abandoning before super.onDestroy releases focus even if the activity is finishing while
		// still paused.
		abandonPageAudioFocus();
		super.onDestroy();
	}

	/**
	 * Shared by onResume and onDestroy; abandoning with the same listener object used in onPause
	 * is what ties the release to that earlier request.
	 */
	private void abandonPageAudioFocus() {
		if (Build.VERSION.SDK_INT > 7) {
			try{
				AudioManager aiManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				aiManager.abandonAudioFocus(listener);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
