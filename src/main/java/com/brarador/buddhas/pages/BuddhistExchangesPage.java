/*
 * Runs the community exchange screen. It fetches category menus from the server and shows each one
 * as a tab page in a ViewPager, with a header verification link and a release button for posting.
 * onCreate wires the click listeners and registers a receiver for tab badge updates, then calls
 * getMenuData; onMenuResult builds the TabMenu list, the pager adapter and the link's visibility
 * from the response. The release button either routes to login or a publish page, or loads post
 * types through getTempleReleaseList and onTempleResult into the release overlay and toggles that
 * overlay. A request failure arrives as null data and is reported with a toast.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AuthenticationDialog;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;
import com.brarador.buddhas.widget.TempleReleaseView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 佛友互动页面
 */
public class BuddhistExchangesPage extends BaseActivity {

	PagerTabStrip menuTab = null;

	TextView authenticationText = null;
	ViewPager menuPager = null;
	PagerAdapter menuAdapter = null;
	/**
	 * Tab entries from the latest menu response; onPageSelected indexes this list by page
	 * position, so it must stay in the same order as the pager's pages.
	 */
	List<TabMenu> datalist = null;
	BaseBroadcastReceiver mReceiver = null;

	AuthenticationDialog authenticationDialog = null;
	CurrencyDialog currencyDialog = null;
	App appDefault = null;
	TempleReleaseView templeReleaseView = null;
	ImageView release_img = null;
	/**
	 * Post types parsed by onTempleResult; this list is replaced on every response, including
	 * failed ones.
	 */
	List<TempleReleaseView.ItemObject> itemlist = null;
	/**
	 * Holds a default only until onCreate reads the real screen width; ItemAdapter sizes each cell
	 * at a quarter of this value.
	 */
	int widthPixels = 1080;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddhist_exchanges_page);

		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		widthPixels = getResources().getDisplayMetrics().widthPixels;
		appDefault = (App)getApplication();
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired or the receiver outlives the activity.
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.MESSAGE_STRIP_TAB_CHANGED);
		registerReceiver(mReceiver, filter);

		authenticationDialog = new AuthenticationDialog(this);
		currencyDialog = new CurrencyDialog(this);
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("");

		menuTab = (PagerTabStrip) findViewById(R.id.menuTab);
		authenticationText = (TextView)findViewById(R.id.appRightText);
		authenticationText.setText("我要认证");

		menuPager = (ViewPager) findViewById(R.id.menuPager);
		templeReleaseView = (TempleReleaseView)findViewById(R.id.release_view);
		release_img = (ImageView)findViewById(R.id.release_img);
		release_img.setBackgroundResource(R.drawable.release_btn_selected);
		release_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a user the tap opens login. Users with templetype above zero go straight
				// to the publish page. Everyone else drives the release overlay.
				UserData userData = appDefault.getUserData();
				if (userData == null){
					release_img.setBackgroundResource(R.drawable.release_btn_selected);
					Intent intent = new Intent(BuddhistExchangesPage.this, LoginPage.class);
					startActivity(intent);
				} else {
					if (userData.getTempletype() > 0) {
						release_img.setBackgroundResource(R.drawable.release_btn_selected);
						Intent intent = new Intent(BuddhistExchangesPage.this, PublishHintsPage.class);
						startActivity(intent);
					} else {
						// A child count of at most one means the overlay holds no loaded post
						// types yet, so this tap fetches them. isShowing is set at once, and the
						// button switches to its default drawable while the menu counts as open.
						if (templeReleaseView.getChildCount() <= 1) {
							getTempleReleaseList();
							templeReleaseView.isShowing = true;
							release_img.setBackgroundResource(R.drawable.release_btn_default);
						} else {
							// Later taps toggle the overlay: the default drawable marks it open
							// and the selected drawable marks it closed.
							if (!templeReleaseView.isShowing) {
								templeReleaseView.isShowing = true;
								templeReleaseView.showMenu();
								release_img.setBackgroundResource(R.drawable.release_btn_default);
							} else {
								templeReleaseView.isShowing = false;
								templeReleaseView.hideMenu();
								release_img.setBackgroundResource(R.drawable.release_btn_selected);
							}
						}
					}
				}
			}
		});

		templeReleaseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the overlay itself only disables it.
				templeReleaseView.setEnabled(false);
			}
		});

		templeReleaseView.setOnTabClickListener(new TempleReleaseView.OnTabClickListener() {
			@Override
			public void onTabClick(int id, String name, boolean isAnimating, boolean isShowing) {

				// A chosen post type opens the dynamic release page with its id and name, unless
				// the user must log in or has templetype above zero.
				UserData userData = appDefault.getUserData();
				if (userData == null) {
					Intent intent = new Intent(BuddhistExchangesPage.this, LoginPage.class);
					startActivity(intent);
				} else {
					if (userData.getTempletype() > 0) {
						release_img.setBackgroundResource(R.drawable.release_btn_selected);
						Intent intent = new Intent(BuddhistExchangesPage.this, PublishHintsPage.class);
						startActivity(intent);
					} else {
						release_img.setBackgroundResource(R.drawable.release_btn_selected);
						Intent intent  = new Intent(BuddhistExchangesPage.this, FindReleaseDynamicPage1.class);
						intent.putExtra("id", id);
						intent.putExtra("name", name);
						intent.putExtra("typid", 0);
						// category is 2 when authtype is 2 and 3 for any other value; for example,
						// authtype 1 gives 3.
						intent.putExtra("category", userData.getAuthtype() == 2 ? 2 : 3);
						startActivity(intent);
					}
				}
			}
		});

		menuTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				// Logs the selected tab's title as an analytics event.
				AppUtils.onUmengEvent(BuddhistExchangesPage.this, "buddhist_exchange", "title", datalist.get(position).menuTitle);
			}
		});

		authenticationText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Checks run in order: no user goes to login, then a missing phone number asks for
				// binding, then only authtype 0 or 4 opens the verification type page. Any other
				// authtype does nothing on tap.
				AppUtils.onUmengEvent(BuddhistExchangesPage.this, "buddhist_exchange_certification");
				UserData userData = appDefault.getUserData();
				if (userData == null) {
					Intent intent = new Intent(BuddhistExchangesPage.this, LoginPage.class);
					startActivity(intent);
				} else if (userData != null && TextUtils.isEmpty(userData.getUserphone())) {
					currencyDialog.setSingleButton(false);
					currencyDialog.setMessage("实名认证或僧侣认证需要绑定手机");
					currencyDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					currencyDialog.setPositiveClick("立即绑定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(BuddhistExchangesPage.this, BindingPhonePage.class);
							intent.putExtra("typeid", 7);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					currencyDialog.show();
				} else if (userData != null && (userData.getAuthtype() == 0 || userData.getAuthtype() == 4)) {
					Intent intent = new Intent(BuddhistExchangesPage.this, SelectAuthenticationType.class);
					startActivity(intent);
				}
			}
		});

		// The menu is requested only once, here, after every view and listener is ready for the
		// response.
		getMenuData();
	}

	/**
	 * 获取发布动态类型
	 */
	public void getTempleReleaseList(){
		JSONObject jsonObj = new JSONObject();
		UserData userData = appDefault.getUserData();
		try {
			// Without a user the id and token are sent as empty strings. A failure in put is only
			// logged, and the request still goes out.
			jsonObj.put("userid", userData == null ? "" : userData.getUserid());
			jsonObj.put("token", userData == null ? "" : userData.getToken());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		HttpRequest httpRequest = HttpRequest.getInstance();
		// Both callbacks funnel into onTempleResult; the error path passes null so that the parser
		// reports a network failure.
		httpRequest.executePost(false, Constants.API_FIND_DYNAMIC_GET_TYPE, jsonObj,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String data) {
						onTempleResult(data);
					}

					@Override
					public void onErrorResult(String message) {
						onTempleResult(null);
					}
				});
	}

	/**
	 * 发布动态类型列表响应
	 */
	public void onTempleResult(String data){
		int err_code = -1;
		String message = null;
		// The list is rebuilt before parsing, so a failed response leaves it empty. The overlay
		// keeps its earlier data, because setData runs only on success.
		itemlist = new ArrayList<TempleReleaseView.ItemObject>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			err_code = jsonObject.getInt("error_code");
			message = RegHelper.getJSONString(jsonObject, "message");
			if (err_code == 0) {
				// Each array entry becomes one ItemObject built from its id, name and pic_url
				// fields.
				JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject, "data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					int id = RegHelper.getJSONInt(itemObject, "id");
					String name = RegHelper.getJSONString(itemObject, "name");
					String pic_url = RegHelper.getJSONString(itemObject, "pic_url");
					itemlist.add(new TempleReleaseView.ItemObject(id, name, pic_url));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			err_code = -1;
			// The catch chooses the network message when data is null (the error callback) and the
			// JSON message otherwise; err_code is reset so that the toast branch runs.
			message = getResources().getString(data == null ? R.string.network_exception : R.string.json_exception);
		}
		if (err_code == 0) {
			templeReleaseView.setData(itemlist);

		} else {
			Toast.makeText(BuddhistExchangesPage.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取动态分类菜单
	 */
	public void getMenuData() {
		// Without a network the request is skipped and only a toast appears, so the pager stays
		// empty.
		if (!RegHelper.isNetwork(this)) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		} else {
			JSONObject jsonObj = new JSONObject();
			App app = (App)getApplication();
			HttpRequest httpRequest = HttpRequest.getInstance();
			// The request carries an empty JSON body; both callbacks funnel into onMenuResult,
			// with null on error.
			httpRequest.executePost(app, 600, false, Constants.API_FIND_DYNAMIC_CATE_GORY, jsonObj,
					new HttpRequest.ResultListener() {
						@Override
						public void onRightResult(String data) {
							onMenuResult(data);
						}

						@Override
						public void onErrorResult(String message) {
							onMenuResult(null);
						}
					});
		}
	}

	/**
	 * 动态分类菜单响应
	 */
	public void onMenuResult(String data){
		int err_code = -1;
		String message = null;

		datalist = new ArrayList<TabMenu>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			err_code = jsonObject.getInt("error_code");
			message = RegHelper.getJSONString(jsonObject, "message");
			if (err_code == 0) {
				JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject, "data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					int cateid = RegHelper.getJSONInt(itemObject, "id");
					String title = RegHelper.getJSONString(itemObject, "name");
					int isdefault = RegHelper.getJSONInt(itemObject, "isdefault");
					// Each tab's fragment is created here from its index i and category id. The
					// adapter later hands out these same instances from getItem.
					TabMenu menuData = new TabMenu(cateid, title, isdefault, FragmentFindAllDynamic.newInstance(i, cateid));
					datalist.add(menuData);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			err_code = -1;
			message = getResources().getString(data == null ? R.string.network_exception : R.string.json_exception);
		}
		if (err_code == 0) {
			// The adapter and tab strip are wired only on the first successful response.
			if (menuAdapter == null) {
				menuAdapter = new PagerAdapter(getSupportFragmentManager(), datalist);
				menuPager.setAdapter(menuAdapter);
				menuTab.setViewPager(menuPager);
			}
			UserData userData = appDefault.getUserData();
			if (userData == null) {
				authenticationText.setVisibility(View.GONE);
			} else {
				// The link shows for a logged-in user whose authtype is not 1, 2 or 3; for
				// example, authtype 0 or 4 shows it and authtype 2 hides it.
				authenticationText.setVisibility((userData.getAuthtype() != 1 && userData.getAuthtype() != 2 && userData.getAuthtype() != 3) ? View.VISIBLE : View.GONE);
			}
		} else if (err_code == 2) {
			Intent intent = new Intent(this, LoginPage.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 类目容器
	 */
	class PagerAdapter extends FragmentPagerAdapter implements PagerTabStrip.IconTabProvider {

		/**
		 * Keeps the list it was built with; titles, icon tabs and fragments all come from it by
		 * position.
		 */
		private List<TabMenu> menulist;
		public PagerAdapter(FragmentManager fm, List<TabMenu> menulist) {
			super(fm);
			this.menulist = menulist;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return menulist.get(position).menuTitle;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager treat every page as changed when the data set
			// changes, so pages are rebuilt.
			return POSITION_NONE;
		}
		@Override
		public TabMenu getIconTab(int index) {
			return menulist.get(index);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment, or null when there is no list or the position is past
			// its end. FragmentPagerAdapter calls this only when no fragment for the position is
			// already attached.
			return (menulist == null || position >= menulist.size()) ? null : menulist.get(position).scrollFragment;
		}
		@Override
		public int getCount() {
			return menulist == null ? 0 : menulist.size();
		}
	}

	/**
	 * Updates a tab's badge from the broadcast extras: menuId picks the tab, and the image status
	 * is set when msgNum is above zero.
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(App.MESSAGE_STRIP_TAB_CHANGED)) {
				int menuId = intent.getExtras().getInt("menuId");
				int msgNum = intent.getExtras().getInt("msgNum");
				menuTab.updateIamgeStatus(menuId, msgNum > 0);
			}
		}
	}

	/**
	 * RecyclerView adapter for post type cells; each cell shows an image loaded from pic_url with
	 * the name below it, and reports taps to the item listener.
	 */
	private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
		LayoutInflater inflater;
		List<TempleReleaseView.ItemObject> datalist;
		private TempleReleaseView.OnItemClickLitener itemLitener;

		public ItemAdapter(LayoutInflater inflater, List<TempleReleaseView.ItemObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}

		public void updateData(List<TempleReleaseView.ItemObject> datalist){
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		public void setOnItemClickLitener(TempleReleaseView.OnItemClickLitener itemLitener) {
			this.itemLitener = itemLitener;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View convertView = inflater.inflate(R.layout.item_temple_dialog1, null);
			ViewHolder holder = new ViewHolder(convertView);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.itemText = (TextView) convertView.findViewById(R.id.itemText);
			// Each cell takes a quarter of the screen width and the parent's full height; on a
			// 1080-pixel-wide screen that is 270 pixels, so four cells fill a row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPixels / 4, ViewGroup.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(layoutParams);
			return holder;
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
			TCUtils.showSquarepicWithUrl(BuddhistExchangesPage.this, viewHolder.itemImage, datalist.get(position).pic_url, R.drawable.ic_ordinary_img);
			viewHolder.itemText.setText(datalist.get(position).name);
			// The listener captures the bound position. The click is forwarded only if an item
			// listener has been set.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemLitener != null) {
						itemLitener.onItemClick(viewHolder.itemView, position);
					}
				}
			});
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just the positions, so they carry no identity across data updates.
			return (long)position;
		}

		@Override
		public int getItemCount() {
			return datalist.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			ImageView itemImage;
			TextView itemText;

			public ViewHolder(View itemView) {
				super(itemView);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering after super.onDestroy matches the registration made in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UMShareAPI so that sharing or login flows started through that
		// library can finish their callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result","onActivityResult");
	}
}
