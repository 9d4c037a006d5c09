/*
 * Shows a paged list of feed posts fetched from Constants.API_FIND_DYNAMIC_LIST inside a
 * pull-to-refresh layout. initData starts a refresh, and the layout's listener calls getLoveData,
 * which posts the category and page number. The reply goes to onLoveResult, which parses each post
 * into datalist and hands that list to GroupAdapter. load_page and curr_page, guarded by
 * syncObject, track which page is being fetched and which one was last applied. Rows open a detail
 * page, a profile page or an image viewer, and the viewer first passes through
 * requestRuntimePermission and onRequestPermissionsResult for storage access.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.ImageObject;
import com.brarador.buddhas.dialog.ImageShowDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.DynamicChildObject;
import com.brarador.buddhas.tools.DynamicGroupObject;
import com.brarador.buddhas.tools.DynamicImageAdapter;
import com.brarador.buddhas.tools.FunctionObject;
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

public class FragmentLove extends ScrollAbleFragment{

	Activity 									baseActivity = null;
	App 										appDefault = null;
	/**
	 * Lock shared by the request setup in getLoveData and both network callbacks, so that building
	 * a new request and applying a reply never interleave.
	 */
	Object 										syncObject = null;
	/**
	 * The request in flight, kept so the next getLoveData call can cancel it before starting
	 * another.
	 */
	HttpSubtask									mRequest = null;
	/**
	 * Read from the "category" argument in initVariables and sent with every list request.
	 */
	int 										category = 0;
	int 										PAGE_FROM = 1;
	/**
	 * Page number of the request last sent. It starts one below PAGE_FROM (0), so nothing counts
	 * as loaded until a refresh succeeds.
	 */
	int 										load_page = PAGE_FROM - 1;
	/**
	 * Page number of the last reply that was applied to datalist; it moves to load_page only after
	 * a successful parse.
	 */
	int 										curr_page = PAGE_FROM - 1;
	int 										PAGE_SIZE = 10;
	/**
	 * Placeholder until initViews reads the real display width; setPicViewShow sizes two-column
	 * image grids from it.
	 */
	int 										widthPixels = 1080;
	BaseBroadcastReceiver 						mReceiver = null;

	TwinklingRefreshLayout 						refreshLayout = null;
	ListView 									listView = null;
	ImageView 									loadImage = null;
	LinearLayout                                dataLayout = null;
    TextView                                    dataText = null;
	LinearLayout								networkLayout = null;
	TextView									networkBttn = null;

	/**
	 * The same list object is handed to GroupAdapter, so clearing or appending here changes the
	 * adapter's rows directly, and a notify is needed afterwards.
	 */
	List<DynamicGroupObject>                 	datalist = null;
	GroupAdapter 								mAdapter = null;
	ImageShowDialog 							imageDialog = null;

	/**
	 * Builds the fragment with its category in the arguments bundle, where initVariables reads it
	 * back.
	 */
	public static FragmentLove newInstance(int category){
		Bundle args = new Bundle();
		args.putInt("category", category);
		FragmentLove loveFm = new FragmentLove();
		loveFm.setForceLoad(true, 1000);
		loveFm.setArguments(args);
		return loveFm;
	}

	@Override
	public View getScrollableView() {
		return listView;
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Besides inflating the layout, this step sets up the receiver, the lock, the data list
		// and the image dialog, so it must run before initData or any network callback touches
		// them.
		View v = inflater.inflate(R.layout.fragment_love, null);
		this.baseActivity = getActivity();
		this.appDefault = (App)baseActivity.getApplication();
		this.widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_SPECIAL_NEWS_DATA);
        filter.addAction(App.MESSAGE_SPECIAL_DATA);
		// Registered with the activity, not the fragment; onDestroy unregisters it with the same
		// activity reference.
		baseActivity.registerReceiver(mReceiver, filter);
		this.syncObject = new Object();
		this.datalist = new ArrayList<>();
		this.imageDialog = new ImageShowDialog(baseActivity);


		refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
		listView = (ListView) v.findViewById(R.id.listView);
		loadImage = (ImageView) v.findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) v.findViewById(R.id.dataLayout);
        dataText = (TextView) v.findViewById(R.id.dataText);
		networkLayout = (LinearLayout) v.findViewById(R.id.networkLayout);
		networkBttn = (TextView) v.findViewById(R.id.networkBttn);


		LoadingHView header = new LoadingHView(baseActivity);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);

		LoadingView loadingView = new LoadingView(baseActivity);
		refreshLayout.setBottomView(loadingView);
		// Load-more is switched off here, but onLoadMore still routes to getLoveData(false) if the
		// layout ever reports it.
		refreshLayout.setEnableLoadmore(false);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getLoveData(true);
			}
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getLoveData(false);
			}
		});
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries by starting the layout's refresh, the same entry point that initData
				// uses, so the normal refresh path runs again.
				refreshLayout.startRefresh();
			}
		});
		return v;
	}

	@Override
	public void initVariables(Bundle bundle) {
		// With no arguments, category stays at 0.
		if (bundle != null){
			this.category = bundle.getInt("category");
		}
	}

	@Override
	protected void initData() {
		refreshLayout.startRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initViews.
		baseActivity.unregisterReceiver(mReceiver);
	}

	private void getLoveData(boolean refresh){
		lastRefreshTime=System.currentTimeMillis();
		// Callbacks can arrive after the fragment has been detached; without this check the view
		// and resource calls below would run with no activity.
		if(!isAdded() || getActivity()==null){
			return;
		}
		// The offline panel is only toggled while the list is empty, so cached rows stay visible
		// when the network drops later.
		if (datalist.size() <= 0){
			networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE: View.VISIBLE);
		}
		if (!RegHelper.isNetwork(baseActivity)){
			// Offline, the refresh or load-more animation is ended at once, because no callback
			// will ever arrive to end it.
			if (refresh){
				refreshLayout.finishRefreshing();
			}else{
				refreshLayout.finishLoadmore();
			}
			return;
		}
		synchronized (syncObject){
			// Only one list request is kept in flight. A new refresh or load-more replaces the
			// older one, so the older reply is not applied on top of the newer page.
			if (mRequest != null){
				mRequest.cancle();
			}
			// Example: after pages 1 and 2 are applied, curr_page is 2, so a load-more asks for
			// page 3, while a refresh always asks for PAGE_FROM (1).
			load_page = refresh ? PAGE_FROM : curr_page + 1;

			JSONObject json = new JSONObject();
    	    UserData userData = appDefault.getUserData();
			try {
				// A user who is not logged in sends empty strings for userid and token instead of
				// omitting the keys.
				json.put("userid", userData == null ? "" : userData.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				json.put("category", category);
				json.put("page", load_page);
				json.put("pageNum", PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both callbacks pass the same refresh flag that started this request. An error reply
			// is handled as a null response.
			mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_DYNAMIC_LIST, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					synchronized (syncObject){
						onLoveResult(response, refresh);
					}
				}
				@Override
				public void onErrorResult(String errorMsg) {
					synchronized (syncObject){
						onLoveResult(null, refresh);
					}
				}
			});
		}
	}

	/**
	 * Applies one reply under syncObject. It parses posts into datalist, closes the layout's
	 * animation, and advances curr_page only when error_code is 0.
	 */
	private void onLoveResult(String response, boolean refresh){
		if(!isAdded() || getActivity()==null){
			return;
		}
		// The reply is applied only for a refresh or for the page right after curr_page. load_page
		// is read now, not when the request was sent, so it reflects the newest request.
		if (load_page == PAGE_FROM || load_page == curr_page + 1){
			int error_code = -1;
			String message = "";
			try {
				// A null response from the error callback fails here and lands in the catch below.
				JSONObject json = new JSONObject(response);
				error_code = json.getInt("error_code");
				message = RegHelper.getJSONString(json, "message");
				if (error_code == 0){
					if (refresh){
						// The list is cleared only after error_code 0 is confirmed, so a refresh
						// that fails on the server side keeps the old rows.
						datalist.clear();
					}
					// Missing or null optional keys fall back through RegHelper's getters rather
					// than the stricter JSONObject ones; only error_code is read strictly.
					JSONArray groupArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
					for (int index = 0; index < groupArray.length(); index++) {
						JSONObject groupJson = groupArray.getJSONObject(index);
                        int dynamic_id = RegHelper.getJSONInt(groupJson, "faxian_dynamic_id");
                        String content = RegHelper.getJSONString(groupJson, "content");
                        int uid = RegHelper.getJSONInt(groupJson, "uid");
                        int avatarLight = RegHelper.getJSONInt(groupJson, "avatarLight");
                        String nickname = RegHelper.getJSONString(groupJson, "nickname");
                        String picurl = RegHelper.getJSONString(groupJson, "picurl");
                        int pic_type = RegHelper.getJSONInt(groupJson, "pic_type");
                        int share_num = RegHelper.getJSONInt(groupJson, "share_num");
                        int comment_num = RegHelper.getJSONInt(groupJson, "comment_num");
                        int praise_num = RegHelper.getJSONInt(groupJson, "praise_num");
                        int is_praise = RegHelper.getJSONInt(groupJson, "is_praise");
                        int update_comment_num = RegHelper.getJSONInt(groupJson, "update_comment_num");
                        String create_time = RegHelper.getJSONString(groupJson, "create_time");
                        int user_identification = RegHelper.getJSONInt(groupJson, "user_identification");
                        int redirect_type = RegHelper.getJSONInt(groupJson, "redirect_type");
                        int temple_id = RegHelper.getJSONInt(groupJson, "temple_id");
                        String type_name = RegHelper.getJSONString(groupJson, "type_name");
                        int dynamic_manage = RegHelper.getJSONInt(groupJson, "dynamic_manage");
                        int is_stick = RegHelper.getJSONInt(groupJson, "is_stick");
                        String type_string = RegHelper.getJSONString(groupJson, "type_string");
						// pic_list is a plain array of image URL strings, read in order.
						JSONArray childArray = new JSONArray(RegHelper.getJSONArrayText(groupJson, "pic_list"));
						List<String> piclist = new ArrayList<>();
						for (int indei = 0; indei < childArray.length(); indei++) {
							piclist.add(childArray.getString(indei));
						}
						// Each functionList entry becomes a FunctionObject holding its pic_url and
						// func strings.
						JSONArray childArray1 = new JSONArray(RegHelper.getJSONArrayText(groupJson, "functionList"));
						List<FunctionObject> functionlist = new ArrayList<>();
						for (int indem = 0; indem < childArray1.length(); indem++) {
							JSONObject childJson = childArray1.getJSONObject(indem);
							functionlist.add(new FunctionObject(
                                    RegHelper.getJSONString(childJson, "pic_url"),
                                    RegHelper.getJSONString(childJson, "func")));
						}
						// Comments are parsed into DynamicChildObject in the order the server
						// sends them.
						JSONArray childArray2 = new JSONArray(RegHelper.getJSONArrayText(groupJson, "commentList"));
						List<DynamicChildObject> commentlist = new ArrayList<>();
						for (int indej = 0; indej < childArray2.length(); indej++) {
							JSONObject childJson = childArray2.getJSONObject(indej);
							int avatarLight_c = RegHelper.getJSONInt(childJson, "avatarLight");
							commentlist.add(new DynamicChildObject(
                                    RegHelper.getJSONInt(childJson, "comment_id"),
                                    RegHelper.getJSONString(childJson, "nickname"),
                                    RegHelper.getJSONString(childJson, "picurl"),
                                    RegHelper.getJSONString(childJson, "create_time"),
                                    RegHelper.getJSONString(childJson, "content"),
									RegHelper.getJSONInt(childJson, "to_uid"),
									RegHelper.getJSONString(childJson, "to_name"),
                                    RegHelper.getJSONInt(childJson, "userid"),
									RegHelper.getJSONInt(childJson, "user_identification"),
                                    avatarLight_c));
						}
						// Posts are appended, so a load-more extends the list and a refresh
						// rebuilds it after the clear above.
						datalist.add(new DynamicGroupObject(
								dynamic_id,
								content,
								uid,
								avatarLight,
								nickname,
								picurl,
								pic_type,
								piclist,
								functionlist,
								share_num,
								comment_num,
								praise_num,
								is_praise,
								update_comment_num,
								create_time,
								user_identification,
								redirect_type,
								temple_id,
								type_name,
								commentlist,
								dynamic_manage,
								is_stick,
                                type_string));
					}

					//判断是否有更多的数据
					refreshLayout.finishData(groupArray.length());
				}
			} catch (Exception e) {
				// A parse failure may already have cleared or partly filled datalist, so the
				// adapter is notified to keep the ListView in step with the shared list.
				e.printStackTrace();
				error_code = -1;
				if (mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				// In the catch, a null response from the error callback selects network_exception,
				// and any other failure selects json_exception.
				message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
			}
			// The layout's animation is ended on every path: success, server error or exception.
			if (refresh){
				refreshLayout.finishRefreshing();
			}else{
				refreshLayout.finishLoadmore();
			}
			if (error_code == 0){
				// The empty-state panel shows only after a successful load that leaves no rows.
				dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
				dataText.setText("哎呀，空空如也\n你可以试着逛一下别的页面啦！");
				// The adapter is created on the first successful load; after that it is refreshed
				// with the same list reference.
				if (mAdapter == null){
					mAdapter = new GroupAdapter(LayoutInflater.from(baseActivity), datalist);
					listView.setAdapter(mAdapter);
				}else{
					mAdapter.updateGroupData(datalist);
				}
				if (refresh){
					// After a refresh, the list scrolls back to the top to show the new first
					// page.
					listView.setSelectionAfterHeaderView();
				}
				// Committing the page only here means a failed load-more requests the same page
				// again next time.
				curr_page = load_page;
			}
		}
	}

    /**
     * Opens the post's detail page with its faxian_dynamic_id. Without user data it sends the user
     * to the login page instead.
     */
    public void setNextPage(final DynamicGroupObject data){
        UserData userData = appDefault.getUserData();
        if(userData == null){
            Intent intent = new Intent(baseActivity,LoginPage.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(baseActivity, DiscoverDynamicDetails.class);
            intent.putExtra("faxian_dynamic_id", data.dynamic_id);
            intent.putExtra("templeType", 1);
            intent.putExtra("dynamic_type", 1);
            startActivity(intent);
        }
    }

    private void setPicViewShow(WrapGridView picGridview, final DynamicGroupObject data){
        // The touch listener returns false so the grid still handles the touch; a finger lifted
        // anywhere on it also opens the detail page.
        picGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setNextPage(data);
                }
                return false;
            }
        });
        // Two or four images use a 2-column grid narrowed to 466/750 of the screen width; on a
        // 1080-pixel screen that is 1080*466/750 = 671 pixels with integer division.
        if(data.pic_list.size() == 2 || data.pic_list.size() == 4){
            picGridview.setNumColumns(2);
            picGridview.setLayoutParams(new FrameLayout.LayoutParams(widthPixels * 466 / 750, FrameLayout.LayoutParams.WRAP_CONTENT));
        }else {
            // A single image gets one full-width column; three, or five and more, use three
            // columns.
            picGridview.setNumColumns(data.pic_list.size() == 1 ? 1 : 3);
            picGridview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Opens the image viewer on all of the post's pictures, starting at the tapped position, once
     * storage read/write permissions are granted.
     */
    private void setItemPicClick(final DynamicGroupObject data,final int position){
        String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        requestRuntimePermission(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                List<ImageObject> imagelist = new ArrayList<>();
                for (int index = 0; index < data.pic_list.size(); index++) {
                    imagelist.add(new ImageObject(data.pic_list.get(index), false, true));
                }
                imageDialog.setDataList(imagelist, position,0);
                imageDialog.show();
            }
            @Override
            public void onDenied(List<String> deniedPermission) {
                Toast.makeText(baseActivity, "请打开读写权限", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private PermissionListener mListener;
    /**
     * Keeps only the permissions not yet granted. If none remain, onGranted runs at once;
     * otherwise the outcome arrives through onRequestPermissionsResult.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        // Only the latest listener is kept, so a second request before the first one answers
        // replaces the callback that receives the result.
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(baseActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            // The request goes through this fragment with request code 1;
            // onRequestPermissionsResult below only acts on code 1.
            requestPermissions(
                    permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array calls neither onGranted nor onDenied.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        // A single refused permission routes the whole request to onDenied, with
                        // only the refused names listed.
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        if (mListener != null){
                            mListener.onGranted();
                        }
                    } else {
                        if (mListener != null){
                            mListener.onDenied(deniedPermissions);
                        }
                    }
                }
                break;
            default:
        }
    }

	/**
	 * Renders each post row from the list shared with the fragment and wires the row and avatar
	 * clicks back to fragment methods.
	 */
	class GroupAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<DynamicGroupObject> grouplist;
		private SparseBooleanArray mCollapsedStatus;

		public GroupAdapter(LayoutInflater inflater,List<DynamicGroupObject> grouplist){
			this.inflater = inflater;
			this.grouplist = grouplist;
			mCollapsedStatus = new SparseBooleanArray();
		}

		/**
		 * Swaps in the list reference and notifies the ListView, so a new list or a changed one
		 * both redraw.
		 */
		public void updateGroupData(List<DynamicGroupObject> grouplist){
			this.grouplist = grouplist;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return grouplist.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every visibility below is set for each row, so that state left
			// from a previous post does not carry over.
			if (convertView == null){
                convertView = inflater.inflate(R.layout.item_love_home, null);
			}

            ImageView userImage = convertView.findViewById(R.id.userImage);
            TextView nameText = convertView.findViewById(R.id.nameText);
            TextView timesText = convertView.findViewById(R.id.timesText);
            TextView titleText = convertView.findViewById(R.id.titleText);
            TextView contextText = convertView.findViewById(R.id.contextText);
            ImageView statusImage = convertView.findViewById(R.id.statusImage);
            FrameLayout picFrame = convertView.findViewById(R.id.picFrame);
			WrapGridView picGridview = convertView.findViewById(R.id.picGridview);
            TextView progressText = convertView.findViewById(R.id.progressText);
            ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
            FrameLayout amountFrame = convertView.findViewById(R.id.amountFrame);
            TextView totalText = convertView.findViewById(R.id.totalText);
            TextView currentText = convertView.findViewById(R.id.currentText);

            final DynamicGroupObject data = grouplist.get(position);

            TCUtils.showCirclepicWithUrl(baseActivity, userImage, data.picurl, R.drawable.head_photo_default);
            nameText.setText(data.nickname);
            timesText.setText(data.create_time);

            // type_name and content are hidden when empty instead of leaving blank text views.
            titleText.setVisibility(TextUtils.isEmpty(data.type_name) ? View.GONE : View.VISIBLE);
            titleText.setText(data.type_name);
            contextText.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
            contextText.setText(data.content);
            // Posts with pic_type 0 show the picture frame and the funding progress block; any
            // other type hides them.
            picFrame.setVisibility(data.pic_type == 0 ? View.VISIBLE : View.GONE);
            progressText.setVisibility(data.pic_type == 0 ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(data.pic_type == 0 ? View.VISIBLE : View.GONE);
            amountFrame.setVisibility(data.pic_type == 0 ? View.VISIBLE : View.GONE);

            if(data.pic_type == 0){
                // getMemberRole returns a drawable resource for the badge, or 0 or less when there
                // is none.
                statusImage.setVisibility(RegHelper.getMemberRole(data.user_identification) > 0 ? View.VISIBLE : View.GONE);
                if(RegHelper.getMemberRole(data.user_identification) > 0){
                    statusImage.setImageResource(RegHelper.getMemberRole(data.user_identification));
                }
                // In this layout comment_num is shown as a percentage and drives the progress bar,
                // praise_num is the target, and share_num is the amount raised.
                progressText.setText("已筹：" + data.comment_num + "%");
                progressBar.setProgress(data.comment_num);
                totalText.setText("目标：" + data.praise_num + "福币");
                currentText.setText("已筹：" + data.share_num + "福币");
				picGridview.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                if(data.pic_list.size() > 0){
                    setPicViewShow(picGridview, data);

                    // A new image adapter is built on each bind; taps on its cells come back
                    // through onConvertView into setItemPicClick.
                    DynamicImageAdapter picAdapter = new DynamicImageAdapter(baseActivity, data);
                    picGridview.setAdapter(picAdapter);
                    picAdapter.setOnConvertViewListener(new DynamicImageAdapter.OnConvertViewListener() {
                        @Override
                        public void onConvertView(DynamicGroupObject groupData, int position) {
                            setItemPicClick(groupData,position);
                        }
                    });
                }
            }

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserData userData = appDefault.getUserData();
                    if(userData == null){
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    }else{
                        // Logged-in users go to a temple page with temple_id for redirect_type 1,
                        // or to a profile page with uid for 2 and 3. Any other value does nothing.
                        if(data.redirect_type == 1){
                            Intent intent = new Intent(baseActivity, BuddhismDeatilsPage.class);
                            intent.putExtra("tid", data.temple_id);
                            startActivity(intent);
                        }else if(data.redirect_type == 2){
                            Intent intent = new Intent(baseActivity, HomeAnchorPage.class);
                            intent.putExtra("serverUserId", data.uid);
                            startActivity(intent);
                        }else if(data.redirect_type == 3){
                            Intent intent = new Intent(baseActivity,HomeMemberPage.class);
                            intent.putExtra("serverUserId", data.uid);
                            startActivity(intent);
                        }
                    }
                }
            });
            // A tap anywhere else on the row opens the detail page through setNextPage.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });

			return convertView;
		}
	}

	/**
	 * Receives the two actions registered in initViews until onDestroy; onReceive takes no action
	 * on them.
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
	}

}
