/*
 * Shows a paged list of posts for the user id passed in as ancthorid and lets the viewer act on
 * each post. getDynamicList posts the user id and a page number, onDynamicListResult parses the
 * reply into DynamicGroupObject items in datalist, and the inner GroupAdapter binds them to rows.
 * Row taps and buttons lead to the login, detail, video, audio, profile and sign-up pages, or to
 * praise, delete, report, rejoice and share requests. Each request's result handler patches
 * datalist in place and asks the adapter to redraw. A broadcast receiver registered in onCreate
 * and removed in onDestroy applies list changes sent from other screens, and onCreate must run
 * before initViews because the dialogs and list are created there.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.IWillRejoiceDialog;
import com.brarador.buddhas.dialog.ImageObject;
import com.brarador.buddhas.dialog.ImageShowDialog;
import com.brarador.buddhas.dialog.InheritDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.ReportDialog;
import com.brarador.buddhas.dialog.SharePageDialog;
import com.brarador.buddhas.dialog.TempleReleaseDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.DynamicChildAdapter;
import com.brarador.buddhas.tools.DynamicChildObject;
import com.brarador.buddhas.tools.DynamicGroupObject;
import com.brarador.buddhas.tools.DynamicImageAdapter;
import com.brarador.buddhas.tools.FunctionObject;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DynamicUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ExpandableTextView;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.ScrollableHelper;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.WrapLinearLayout;
import com.brarador.buddhas.widget.WrapListView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment embedded in a scrollable container; getScrollableView hands back the list so the host
 * can tell whether the list can still scroll.
 */
public class DynamicPartakeView extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Handle of the list request in flight; a new list request cancels it before replacing it, so
     * only one page load runs at a time.
     */
    HttpSubtask mRequest;
    /**
     * Lock held while a list request is issued and while its result is applied, so load_page,
     * curr_page and datalist change together.
     */
    Object syncObject;
    /**
     * Listens for the new-post and post-update actions; registered with the activity in onCreate
     * and unregistered in onDestroy.
     */
    BaseBroadcastReceiver mReceiver = null;

    /**
     * Filled from the arguments in initVariables; startType 4 or 5 makes the video and audio taps
     * call setLiveVideoClose(2) before leaving.
     */
    int comeType = 0;
    int startType = 0;
    /**
     * User whose posts are listed: it goes out as "userid" in the list request and as "ancthorid"
     * in share requests, and avatar taps on that user's own posts do nothing.
     */
    int ancthorid = 0;

    FragmentActivity baseActivity = null;
    App appDefault = null;
    /**
     * Screen width in pixels, replaced in onCreate; sizes below are written as fractions of a
     * 750-unit width, so 466/750 of 1080 pixels is 671 pixels.
     */
    int widthPixels = 1080;
    LayoutInflater mInflater = null;

    /**
     * Id sent as dynamic_id in share requests only when status_type is not 0; this class never
     * changes it from -1.
     */
    int gongyang_id = -1;
    /**
     * First page number of the server's paging; both counters start one below it, at 0, so nothing
     * counts as loaded yet.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    /**
     * When false, the next row bound by getView keeps its content and only refreshes counters and
     * listeners, then turns the flag back on; onPraiseResult clears it before redrawing.
     */
    boolean isPraise = true;

    ImageShowDialog imageDialog = null;
    ReportDialog reportDialog = null;
    LoadingDialog loadDialog = null;
    IWillRejoiceDialog rejoiceDialog = null;
    TempleReleaseDialog releaseDialog = null;
    InheritDialog inheritDialog = null;
    SharePageDialog sharePageDialog = null;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;

    LinearLayout dataLayout = null;
    TextView dataText = null;
    ImageView dataImage = null;
    LinearLayout networkLayout = null;
    ImageView networkImage = null;
    TextView networkText = null;
    TextView networkBttn = null;

    /**
     * The fragment's one list of posts; the adapter holds this same list, so changes made here
     * show after updateGroupData or notifyDataSetChanged.
     */
    List<DynamicGroupObject> datalist = null;
    /**
     * Created lazily on the first successful page so the list never gets an adapter before data
     * arrives.
     */
    GroupAdapter mAdapter = null;

    //静态实例化固定的写法
    public static DynamicPartakeView newInstance(int comeType, int startType, int ancthorid) {
        // Packs the three ints into the argument bundle instead of constructor parameters, so the
        // values survive the fragment being recreated; initVariables reads them back under the
        // same keys.
        Bundle bundle = new Bundle();
        bundle.putInt("comeType", comeType);
        bundle.putInt("startType", startType);
        bundle.putInt("ancthorid", ancthorid);
        DynamicPartakeView testFm = new DynamicPartakeView();
        testFm.setArguments(bundle);
        return testFm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity, application, width and inflater are cached once here; every later method uses
        // these fields, so none of them may run before onCreate.
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(baseActivity);
        // Lock and list are created before any view or request exists, because initViews starts a
        // load that uses both.
        syncObject = new Object();
        datalist = new ArrayList<>();

        // Each dialog is built once and reused; handlers later only reset their content and show
        // them again.
        imageDialog = new ImageShowDialog(baseActivity);
        reportDialog = new ReportDialog(baseActivity);
        loadDialog = new LoadingDialog(baseActivity);
        rejoiceDialog = new IWillRejoiceDialog(baseActivity);
        releaseDialog = new TempleReleaseDialog(baseActivity);
        inheritDialog = new InheritDialog(baseActivity);
        sharePageDialog = new SharePageDialog(baseActivity);

        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_DYNAMIC_DATA);
        filter.addAction(App.MESSAGE_NEW_DYNAMIC_DATA);
        // Registration is tied to the activity, which is why onDestroy must unregister it with the
        // same activity to avoid leaking the receiver.
        baseActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public void initVariables(Bundle bundle) {
        // Keys match the ones written by newInstance; with no bundle the three fields keep their
        // default 0.
        if (bundle != null) {
            comeType = bundle.getInt("comeType");
            startType = bundle.getInt("startType");
            ancthorid = bundle.getInt("ancthorid");
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page layout and looks up the list, placeholder and no-network views that
        // the result handlers later toggle.
        View view = inflater.inflate(R.layout.dynamic_partake_view, container, false);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        loadImage = (ImageView) view.findViewById(R.id.loadImage);

        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        dataText = (TextView) view.findViewById(R.id.dataText);
        dataImage = (ImageView) view.findViewById(R.id.dataImage);
        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkImage = (ImageView) view.findViewById(R.id.networkImage);
        networkText = (TextView) view.findViewById(R.id.networkText);
        networkBttn = (TextView) view.findViewById(R.id.networkBttn);

        // Refresh always asks for the first page and load-more for the page after curr_page; both
        // go through getDynamicList.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getDynamicList(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getDynamicList(false);
            }
        });

        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        // Pull-down refresh is turned off, so refreshes only start from code: the initial load,
        // the retry button and the new-post broadcast.
        refreshLayout.setFloatRefresh(false);
        refreshLayout.setEnableRefresh(false);

        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);

        // Picking an entry in the release dialog opens the post editor with the chosen id and
        // name, but an anonymous user is sent to login instead.
        releaseDialog.setOnTempleReleaseListener(new TempleReleaseDialog.OnTempleReleaseListener() {
            @Override
            public void onItemListener(int id, String name) {
                App app = appDefault;
                UserData userData = app.getUserData();
                if (userData == null) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, FindReleaseDynamicPage1.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    // Fixed extras for this entry point: typid 0 and category 2 are passed through
                    // as they are.
                    intent.putExtra("typid", 0);
                    intent.putExtra("category", 2);
                    startActivity(intent);
                }
            }
        });

        // Retry button on the no-network panel restarts the refresh, which re-checks the network
        // inside getDynamicList.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });

        // Starts the first load as the view is created; since pull-down is disabled, this is the
        // only automatic load.
        refreshLayout.startRefresh();
        return view;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; dropping it would leave the receiver
        // attached to the activity after the fragment is gone.
        baseActivity.unregisterReceiver(mReceiver);
    }

    public void getDynamicList(final boolean refresh) {
        // Requests only while the fragment is attached, because the result handler needs resources
        // and views of a live fragment.
        if (baseActivity == null) return;
        if (!isAdded()) return;

        // Shows the no-network panel when offline and hides it otherwise; when offline the method
        // returns without sending a request.
        networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        //网络是否可用
        if (!RegHelper.isNetwork(baseActivity)) return;
        // Everything from cancelling the old request to storing the new one happens under the lock
        // so a result callback can't read a half-set load_page.
        synchronized (syncObject) {
            if (mRequest != null) {
                // Cancels the request still in flight, so a quick refresh after a load-more
                // replaces the older page request.
                mRequest.cancle();
            }
            // Chooses the page: refresh asks for 1, load-more for curr_page + 1, so with curr_page
            // 2 it asks for page 3.
            load_page = (refresh) ? PAGE_FROM : curr_page + 1;

            JSONObject json = new JSONObject();
            appDefault.getUserData();
            try {
                // Sends the listed user's id, not the viewer's, together with the page number.
                json.put("userid", ancthorid);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks take the same lock and call the same handler; the error path passes
            // null so the handler shows a network message.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_DYNAMIC_PARTAKE_DATA, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    synchronized (syncObject) {
                        onDynamicListResult(result, refresh);
                    }
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    synchronized (syncObject) {
                        onDynamicListResult(null, refresh);
                    }
                }
            });
        }
    }

    public void onDynamicListResult(String result, boolean refresh) {
        // Ignores results after the fragment is detached; a following check also drops a result
        // whose page is neither the first page nor the page after curr_page, e.g. a page-3 result
        // arriving after curr_page moved to 3.
        if (!isAdded()) return;
        if (getActivity() == null) return;
        //只处理当前操作
        if (load_page != PAGE_FROM && load_page != curr_page + 1) return;

        int error_code = -1;
        String message = null;
        try {
            // A null or malformed body throws here and ends in the catch, which picks the network
            // message when result is null and the JSON message otherwise.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // The list is cleared only on a refresh that parsed successfully, so a failed
                // refresh keeps the old rows on screen.
                if (refresh) datalist.clear();
                // Missing arrays are read through RegHelper as text and reparsed, so a post
                // without functionList, pic_list or commentList gets empty lists.
                JSONArray tag_data = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < tag_data.length(); i++) {
                    JSONObject tag_json = tag_data.getJSONObject(i);
                    int faxian_dynamic_id = RegHelper.getJSONInt(tag_json, "faxian_dynamic_id");
                    String content = RegHelper.getJSONString(tag_json, "content");
                    int uid = RegHelper.getJSONInt(tag_json, "uid");
                    int avatarLight = RegHelper.getJSONInt(tag_json, "avatarLight");
                    String nickname = RegHelper.getJSONString(tag_json, "nickname");
                    String picurl = RegHelper.getJSONString(tag_json, "picurl");
                    int pic_type = RegHelper.getJSONInt(tag_json, "pic_type");
                    int share_num = RegHelper.getJSONInt(tag_json, "share_num");
                    int comment_num = RegHelper.getJSONInt(tag_json, "comment_num");
                    int praise_num = RegHelper.getJSONInt(tag_json, "praise_num");
                    int is_praise = RegHelper.getJSONInt(tag_json, "is_praise");
                    String create_time = RegHelper.getJSONString(tag_json, "create_time");
                    int user_identification = RegHelper.getJSONInt(tag_json, "user_identification");
                    int update_comment_num = RegHelper.getJSONInt(tag_json, "update_comment_num");
                    int redirect_type = RegHelper.getJSONInt(tag_json, "redirect_type");
                    String type_name = RegHelper.getJSONString(tag_json, "type_name");
                    int temple_id = RegHelper.getJSONInt(tag_json, "temple_id");
                    int dynamic_manage = RegHelper.getJSONInt(tag_json, "dynamic_manage");
                    int is_stick = RegHelper.getJSONInt(tag_json, "is_stick");
                    String type_string = RegHelper.getJSONString(tag_json, "type_string");

                    // Each function entry becomes a menu icon URL plus the action name that
                    // setStatusMenu matches, "suixiAction" or "applyAction".
                    JSONArray functionList = new JSONArray(RegHelper.getJSONArrayText(tag_json, "functionList"));
                    List<FunctionObject> funlist = new ArrayList<>();
                    for (int j = 0; j < functionList.length(); j++) {
                        JSONObject function_json = functionList.getJSONObject(j);
                        String pic_url = RegHelper.getJSONString(function_json, "pic_url");
                        String func = RegHelper.getJSONString(function_json, "func");
                        funlist.add(new FunctionObject(pic_url, func));
                    }
                    // Media entries are positional strings whose meaning depends on pic_type, e.g.
                    // for audio index 0 is the file and 1 the cover.
                    JSONArray pic_list = new JSONArray(RegHelper.getJSONArrayText(tag_json, "pic_list"));
                    List<String> piclist = new ArrayList<>();
                    for (int k = 0; k < pic_list.length(); k++) {
                        piclist.add(pic_list.getString(k));
                    }

                    // Comment entries are built into DynamicChildObject items; the row shows these
                    // and shows a more link when there are four or more.
                    JSONArray commentList = new JSONArray(RegHelper.getJSONArrayText(tag_json, "commentList"));
                    List<DynamicChildObject> commentlist = new ArrayList<>();
                    for (int l = 0; l < commentList.length(); l++) {
                        JSONObject child_json = commentList.getJSONObject(l);
                        int comment_id_c = RegHelper.getJSONInt(child_json, "comment_id");
                        String nickname_c = RegHelper.getJSONString(child_json, "nickname");
                        String picurl_c = RegHelper.getJSONString(child_json, "picurl");
                        String create_time_c = RegHelper.getJSONString(child_json, "create_time");
                        String content_c = RegHelper.getJSONString(child_json, "content");
                        int to_uid_c = RegHelper.getJSONInt(child_json, "to_uid");
                        String to_name_c = RegHelper.getJSONString(child_json, "to_name");
                        int userid_c = RegHelper.getJSONInt(child_json, "userid");
                        int user_identification_c = RegHelper.getJSONInt(child_json, "user_identification");
                        int avatarLight_c = RegHelper.getJSONInt(child_json, "avatarLight");
                        commentlist.add(new DynamicChildObject(comment_id_c, nickname_c, picurl_c, create_time_c, content_c,
                                to_uid_c, to_name_c, userid_c, user_identification_c, avatarLight_c));
                    }
                    // Appends the post, so a load-more keeps earlier pages and adds page N after
                    // them in server order.
                    datalist.add(new DynamicGroupObject(faxian_dynamic_id, content, uid, avatarLight, nickname, picurl,
                            pic_type, piclist, funlist, share_num, comment_num, praise_num, is_praise, update_comment_num,
                            create_time, user_identification, redirect_type, temple_id, type_name, commentlist,
                            dynamic_manage, is_stick, type_string));
                }
                // Reports how many posts this page carried to the refresh layout; with zero the
                // layout is told no more items came back.
                refreshLayout.finishData(tag_data.length());
            }
        } catch (Exception e) {
            // Any parse error becomes error code -1 so the shared toast branch below reports it.
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // The refresh or load-more spinner is finished in every outcome, so the layout never stays
        // stuck in its loading state.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        if (error_code == 0) {
            // The empty placeholder shows only when the whole list is empty after the merge, not
            // when just this page was empty.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无数据");
            dataText.setTextColor(getResources().getColor(R.color.color979797));
            // The first successful page creates and attaches the adapter; later pages only hand it
            // the same list again and notify.
            if (mAdapter == null) {
                mAdapter = new GroupAdapter(LayoutInflater.from(baseActivity), datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateGroupData(datalist);
            }
            // curr_page advances only on success, so a failed load-more asks for the same page
            // again next time.
            curr_page = load_page;
        } else if (error_code == 2) {
            // Error code 2 drops the stored user, so later actions see no login and send the user
            // to LoginPage.
            appDefault.setUserData(null);
        } else {
            // Any other code shows the server message, or the network/JSON message chosen in the
            // catch.
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 设置图片样式
     * */
    private void setPicViewShow(WrapGridView picGridview, final DynamicGroupObject data) {
        // Taps on the grid open the detail page on finger up; returning false still lets the grid
        // handle the touch for its own items.
        picGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //抬起时进入详情页，返回false让GridView继续处理触摸事件
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setNextPage(data);
                }
                return false;
            }
        });
        // Two or four images use a 2-column grid 466/750 of the width wide, 671 pixels on a
        // 1080-pixel screen, giving a 2x2 block.
        if (data.pic_list.size() == 2 || data.pic_list.size() == 4) {
            picGridview.setNumColumns(2);
            picGridview.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 466 / 750, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // One image gets one full-width column; three, five or more use three columns across
            // the full width.
            picGridview.setNumColumns(data.pic_list.size() != 1 ? 3 : 1);
            picGridview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setItemPicClick(final DynamicGroupObject data, final int position) {
        // The viewer needs storage read and write access, so the dialog opens only once both are
        // granted.
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestRuntimePermission(permission, new PermissionListener() {
            @Override
            public void onGranted() {
                List<ImageObject> imagelist = new ArrayList<>();
                // Each image URL is wrapped as an ImageObject with the same two flags; the tapped
                // index is passed so the viewer opens on that image.
                for (int i = 0; i < data.pic_list.size(); i++) {
                    imagelist.add(new ImageObject(data.pic_list.get(i), false, true));
                }
                // Opens on the tapped image; the list is rebuilt from the post on each tap.
                imageDialog.setDataList(imagelist, position, 0);
                imageDialog.show();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                Toast.makeText(baseActivity, "请打开读写权限", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setVideoViewShow(ImageView videoCoverImage, DynamicGroupObject data) {
        // Video posts keep the video URL at index 0 and the cover URL at index 1; missing entries
        // leave the empty default.
        String video_cover_url = "";
        String video_url = "";
        for (int i = 0; i < data.pic_list.size(); i++) {
            if (i == 0) {
                video_url = data.pic_list.get(i);
            } else if (i == 1) {
                video_cover_url = data.pic_list.get(i);
            }
        }
        // Cover is sized to 464 by 348 units of a 750-unit width, 668 by 501 pixels on a
        // 1080-pixel screen.
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(widthPixels * 464 / 750, widthPixels * 348 / 750);
        videoCoverImage.setLayoutParams(linearParams);
        TCUtils.showSquarepicWithUrl(baseActivity, videoCoverImage, video_cover_url, R.drawable.tencent_video_base_picture);
        // The intent is built once when the row binds and reused by every tap on that cover.
        final Intent intent = new Intent(baseActivity, SimpleVideoPage.class);
        intent.putExtra("video_url", video_url);
        intent.putExtra("video_cover_url", video_cover_url);
        videoCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When started with type 4 or 5 the app is told setLiveVideoClose(2) before the
                // player opens.
                if (startType == 4 || startType == 5) {
                    appDefault.setLiveVideoClose(2);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Time of the last accepted tap in milliseconds, shared by the audio and share buttons; 0
     * means no tap yet.
     */
    long lastClick;

    private void setAudioViewShow(ImageView audioCoverImage, TextView audioTitleText, TextView audioDurationText,
                                  FrameLayout audioFrame, DynamicGroupObject data) {
        String audio_url = "";
        String pic_audio = "";
        String audio_text = "";
        String audio_time = "";
        String audio_content = data.content;
        // Audio posts use four positional strings: file URL, cover URL, title and duration, in
        // that order.
        for (int i = 0; i < data.pic_list.size(); i++) {
            if (i == 0) {
                audio_url = data.pic_list.get(i);
            } else if (i == 1) {
                pic_audio = data.pic_list.get(i);
            } else if (i == 2) {
                audio_text = data.pic_list.get(i);
            } else if (i == 3) {
                audio_time = data.pic_list.get(i);
            }
        }
        TCUtils.showSquarepicWithUrl(baseActivity, audioCoverImage, pic_audio, R.drawable.tencent_video_base_picture);
        audioTitleText.setText(audio_text);
        audioDurationText.setText(audio_time);

        // The player gets the audio fields, the post text and id, and audio_type 1.
        final Intent intent = new Intent(baseActivity, WavePlayActivity.class);
        intent.putExtra("pic_url", pic_audio);
        intent.putExtra("audio_url", audio_url);
        intent.putExtra("audio_text", audio_text);
        intent.putExtra("audio_time", audio_time);
        intent.putExtra("audio_content", data.content);
        intent.putExtra("dynamic_id", data.dynamic_id);
        intent.putExtra("audio_type", 1);
        audioFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap within one second of the previous one, so taps at 5000 and 5600 ms
                // open one player.
                if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {
                    if (startType == 4 || startType == 5) {
                        appDefault.setLiveVideoClose(2);
                    }
                    startActivity(intent);
                }
                // Updated on every tap, accepted or not, so taps every 600 ms keep being ignored.
                lastClick = System.currentTimeMillis();
            }
        });
    }

    public void setNextPage(DynamicGroupObject data) {
        // Every detail entry point goes through here, so an anonymous viewer always lands on
        // LoginPage instead.
        App app = (App) baseActivity.getApplication();
        UserData userData = app.getUserData();
        // Logged-in viewers open the detail page with the post id and templeType 0.
        if (userData == null) {
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
        } else {
            Intent intent2 = new Intent(baseActivity, DiscoverDynamicDetails.class);
            intent2.putExtra("faxian_dynamic_id", data.dynamic_id);
            intent2.putExtra("templeType", 0);
            startActivity(intent2);
        }
    }

    /*
     * 动态
     * */
    class GroupAdapter extends BaseAdapter {
        /**
         * Same list object as the fragment's datalist, so edits made by handlers show after
         * notifyDataSetChanged.
         */
        List<DynamicGroupObject> grouplist;
        LayoutInflater inflater;
        /**
         * Expand state keyed by row position and handed to the expandable text, so a recycled row
         * doesn't carry another post's state.
         */
        private SparseBooleanArray mCollapsedStatus;

        public GroupAdapter(LayoutInflater inflater, List<DynamicGroupObject> grouplist) {
            this.inflater = inflater;
            this.grouplist = grouplist;
            mCollapsedStatus = new SparseBooleanArray();
        }

        /**
         * Swaps in the list, usually the one it already holds, and asks the list to redraw.
         */
        public void updateGroupData(List<DynamicGroupObject> grouplist) {
            this.grouplist = grouplist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Row count follows the list size, so removals in the fragment shrink the list on the
            // next redraw.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: views are looked up once per inflated row and reused
            // through the tag when the list recycles the row.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row keeps its own layout size rules rather
                // than the list's.
                convertView = inflater.inflate(R.layout.item_dynamic_partake, null);
                holder.headPortraitView = (HeadPortraitView) convertView.findViewById(R.id.headPortraitView);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
                holder.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);
                holder.stateText = (TextView) convertView.findViewById(R.id.stateText);
                holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
                holder.reportText = (TextView) convertView.findViewById(R.id.reportText);
                holder.menuWrapLayout = (WrapLinearLayout) convertView.findViewById(R.id.menuWrapLayout);
                holder.expand_text_view = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
                holder.picGridview = (WrapGridView) convertView.findViewById(R.id.picGridview);
                holder.videoCardView = (CardView) convertView.findViewById(R.id.videoCardView);
                holder.videoCoverImage = (ImageView) convertView.findViewById(R.id.videoCoverImage);
                holder.audioFrame = (FrameLayout) convertView.findViewById(R.id.audioFrame);
                holder.audioCoverImage = (ImageView) convertView.findViewById(R.id.audioCoverImage);
                holder.audioTitleText = (TextView) convertView.findViewById(R.id.audioTitleText);
                holder.audioDurationText = (TextView) convertView.findViewById(R.id.audioDurationText);
                holder.audioPlayText = (TextView) convertView.findViewById(R.id.audioPlayText);
                holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
                holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
                holder.shareNumText = (TextView) convertView.findViewById(R.id.shareNumText);
                holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
                holder.praiseImage = (ImageView) convertView.findViewById(R.id.praiseImage);
                holder.praiseNumText = (TextView) convertView.findViewById(R.id.praiseNumText);
                holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
                holder.commentNumText = (TextView) convertView.findViewById(R.id.commentNumText);
                holder.newNumText = (TextView) convertView.findViewById(R.id.newNumText);
                holder.commentView = convertView.findViewById(R.id.commentView);
                holder.wrapListview = (WrapListView) convertView.findViewById(R.id.wrapListview);
                holder.childMText = (TextView) convertView.findViewById(R.id.childMText);
                holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The post is final so every listener made below acts on the post at this position
            // when the row was bound.
            final DynamicGroupObject data = grouplist.get(position);
            // Normally the full row is rebound; after a praise the first row bound skips this part
            // and resets the flag.
            if (isPraise) {
                holder.headPortraitView.setBackdropShow(false);
                // avatarLight of 1 turns on the avatar cover; the rest of the header is image,
                // name and a role badge.
                holder.headPortraitView.setImageCover(data.avatarLight == 1);
                TCUtils.showCirclepicWithUrl(baseActivity, holder.headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
                holder.titleText.setText(data.nickname);
                // A role value above 0 both shows the badge and is used as its image resource; 0
                // or less hides it.
                holder.gradeImage.setVisibility(RegHelper.getMemberRole(data.user_identification) > 0 ? View.VISIBLE : View.GONE);
                if (RegHelper.getMemberRole(data.user_identification) > 0) {
                    holder.gradeImage.setImageResource(RegHelper.getMemberRole(data.user_identification));
                }
                holder.stateText.setText(data.type_string);
                holder.statusText.setText(data.type_name);

                // Empty text hides the expandable view; the position-keyed state keeps expanded
                // posts expanded when scrolled back.
                holder.expand_text_view.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
                holder.expand_text_view.setText(data.content, mCollapsedStatus, position);
                holder.timesText.setText(data.create_time);

                // The menu row shows only when the post has functions, and setStatusMenu rebuilds
                // its icons each bind.
                holder.menuWrapLayout.setVisibility(data.functionList.size() > 0 ? View.VISIBLE : View.GONE);
                if (data.functionList.size() > 0) {
                    setStatusMenu(holder.menuWrapLayout, data);
                }

                // Exactly one media area is visible: type 0 the image grid, 1 and 2 the video
                // card, 3 the audio frame, none for other types.
                holder.videoCardView.setVisibility(data.pic_type == 1 || data.pic_type == 2 ? View.VISIBLE : View.GONE);
                holder.audioFrame.setVisibility(data.pic_type == 3 ? View.VISIBLE : View.GONE);
                holder.picGridview.setVisibility(data.pic_type == 0 ? View.VISIBLE : View.GONE);
                if (data.pic_type == 0) {//图片
                    // A post with media type but no entries hides that area too, so an empty
                    // pic_list shows no media.
                    holder.picGridview.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setPicViewShow(holder.picGridview, data);
                        // A new image adapter per bind; its item callback passes the post and
                        // image index to the permission-gated viewer.
                        DynamicImageAdapter picAdapter = new DynamicImageAdapter(baseActivity, data);
                        holder.picGridview.setAdapter(picAdapter);
                        picAdapter.setOnConvertViewListener(new DynamicImageAdapter.OnConvertViewListener() {
                            @Override
                            public void onConvertView(DynamicGroupObject data, int position) {
                                setItemPicClick(data, position);
                            }
                        });
                    }
                } else if (data.pic_type == 1 || data.pic_type == 2) {//直播回放和视频
                    // Types 1 and 2 share the video layout; the cover and player intent are
                    // rebuilt each bind.
                    holder.videoCardView.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setVideoViewShow(holder.videoCoverImage, data);
                    }
                } else if (data.pic_type == 3) {//音频
                    // Audio rows show cover, title and duration, and the frame opens the player
                    // behind the one-second tap gate.
                    holder.audioFrame.setVisibility(data.pic_list.size() > 0 ? View.VISIBLE : View.GONE);
                    if (data.pic_list.size() > 0) {
                        setAudioViewShow(holder.audioCoverImage, holder.audioTitleText, holder.audioDurationText,
                                holder.audioFrame, data);
                    }
                }

                // The comment area shows only when the post has comments; the child adapter is
                // given mode 3 and the post.
                holder.bottomLayout.setVisibility(data.commentList.size() > 0 ? View.VISIBLE : View.GONE);
                DynamicChildAdapter childAdapter = new DynamicChildAdapter(baseActivity, null, 3, data);
                holder.wrapListview.setAdapter(childAdapter);
            } else {
                // Consumes the skip flag, so only one row per praise redraw keeps its old content.
                isPraise = true;
            }

            // Counters and praise state are refreshed on every bind, including the skipped case,
            // so a praise shows its new count.
            holder.praiseImage.setSelected(data.is_praise == 1 ? true : false);
            holder.shareNumText.setText("(" + data.share_num + ")");
            holder.praiseNumText.setText("(" + data.praise_num + ")");
            holder.commentNumText.setText("(" + data.comment_num + ")");
            // The new-comment badge shows only for a positive count; the receiver resets it to 0
            // after an update.
            holder.newNumText.setVisibility(data.update_comment_num > 0 ? View.VISIBLE : View.GONE);
            holder.newNumText.setText(String.valueOf(data.update_comment_num));
            // The more-comments link appears from four comments on, e.g. 4 shows it and 3 hides
            // it.
            holder.childMText.setVisibility(data.commentList.size() >= 4 ? View.VISIBLE : View.GONE);

            // Avatar taps depend on redirect_type: 1 opens the temple page, 2 the anchor page and
            // 3 the member page.
            holder.headPortraitView.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App app = appDefault;
                    UserData userData = app.getUserData();
                    if (userData == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        if (data.redirect_type == 1) {
                            Intent intent = new Intent(baseActivity, BuddhismDeatilsPage.class);
                            intent.putExtra("tid", data.temple_id);
                            startActivity(intent);
                        } else if (data.redirect_type == 2 && data.uid != ancthorid) {
                            Intent intent = new Intent(baseActivity, HomeAnchorPage.class);
                            intent.putExtra("serverUserId", data.uid);
                            startActivity(intent);
                        } else if (data.redirect_type == 3 && data.uid != ancthorid) {
                            Intent intent = new Intent(baseActivity, HomeMemberPage.class);
                            intent.putExtra("serverUserId", data.uid);
                            startActivity(intent);
                        }
                    }
                }
            });

            // Label is "delete" for the viewer's own post and "report" otherwise, matching the
            // branch taken on tap.
            holder.reportText.setText(appDefault.getUserData() != null && (data.uid == appDefault.getUserData().getUserid()) ? "删除" : "举报");
            holder.reportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs two analytics events, a plain report event and the prefixed
                    // report_enter event.
                    AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_report");//举报
                    onUmentEvent("report_enter");
                    App app = appDefault;
                    UserData userData = app.getUserData();
                    if (userData == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        // Own posts get a confirm dialog that deletes on the positive button;
                        // others open the report dialog for this post id.
                        if (data.uid == userData.getUserid()) {
                            inheritDialog.setSingleButton(false);
                            inheritDialog.setCloseButton(true);
                            inheritDialog.setMessage("是否确认删除此动态？");
                            // Listeners are reset on each tap because the dialog is shared between
                            // rows.
                            inheritDialog.setPositiveClick("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getDelDyNamic(data);
                                    dialog.dismiss();
                                }
                            });
                            inheritDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            inheritDialog.show();
                        } else {
                            // Report dialog gets the post id and type 0 before showing.
                            reportDialog.setReporteData(data.dynamic_id, 0);
                            reportDialog.show();
                        }
                    }
                }
            });

            // Taps on a comment line open the post's detail page rather than the comment.
            holder.wrapListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setNextPage(data);
                }
            });

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("share");
                    // Shares the one-second gate with the audio frame, so a share tap right after
                    // an audio tap is ignored.
                    if (0 == lastClick || System.currentTimeMillis() - lastClick > 1000) {
                        // Picking a platform asks the server for share info first; the actual
                        // share starts in onShareResult.
                        sharePageDialog.setOnItemPageShareListener(new SharePageDialog.OnItemPageShareListener() {
							@Override
							public void onItemShareListener(SHARE_MEDIA mShare_meidia) {
								// status_type 0 marks a post share, which sends type 16 and the
								// post id.
								int status_type = 0;
								getShareInfo(false, mShare_meidia, data, status_type);
							}
                        });
                        sharePageDialog.show();
                    }
                    lastClick = System.currentTimeMillis();
                }
            });

            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("fabulous");
                    App app = appDefault;
                    UserData userData = app.getUserData();
                    if (userData == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        // Praise is sent only for logged-in viewers; others go to LoginPage first.
                        setPraiseData(data);
                    }
                }
            });

            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUmentEvent("comment");
                    setNextPage(data);
                }
            });

            holder.childMText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });

            holder.expand_text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });

            // Tapping anywhere else on the row opens the detail page as well.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextPage(data);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views; some fields are looked up but only used by the layout.
         */
        private class ViewHolder {
            TextView titleText, stateText, statusText, timesText;
            TextView shareNumText, praiseNumText, commentNumText, reportText;
            ImageView gradeImage, praiseImage;
            HeadPortraitView headPortraitView;
            WrapLinearLayout menuWrapLayout;
            ExpandableTextView expand_text_view;
            WrapGridView picGridview;

            CardView videoCardView;
            ImageView videoCoverImage;

            ImageView audioCoverImage;
            TextView audioTitleText, audioDurationText, audioPlayText;
            FrameLayout audioFrame;

            LinearLayout shareLayout, praiseLayout, commentLayout, bottomLayout;

            TextView newNumText, childMText;
            View commentView;
            WrapListView wrapListview;
        }
    }

    private void setStatusMenu(WrapLinearLayout menuWrapLayout, final DynamicGroupObject groupData) {
        // Clears icons from an earlier bind, since recycled rows would otherwise pile up icons.
        menuWrapLayout.removeAllViews();
        // Each icon is 126 by 48 units of a 750-unit width, 181 by 69 pixels on a 1080-pixel
        // screen.
        final LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(widthPixels * 126 / 750, widthPixels * 48 / 750);
        for (int j = 0; j < groupData.functionList.size(); j++) {
            final FunctionObject data = groupData.functionList.get(j);
            final ImageView imageView = new ImageView(baseActivity);
            imageView.setLayoutParams(linearLayout);
            TCUtils.showSquarepicWithUrl(baseActivity, imageView, data.pic_url, R.drawable.item_base_transparent);
            menuWrapLayout.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App app = appDefault;
                    if (app.getUserData() == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        // "suixiAction" starts the rejoice check and "applyAction" opens the
                        // sign-up page; other names do nothing.
                        if (data.func.equals("suixiAction")) {
                            onUmentEvent("rejoice");
                            WhetherOrNotGongYang(groupData.temple_id, groupData.dynamic_id);
                        } else if (data.func.equals("applyAction")) {
                            onUmentEvent("sign_up");
                            Intent intent = new Intent(baseActivity, IWantSignPage.class);
                            intent.putExtra("faxian_dynamic_id", groupData.dynamic_id);
                            intent.putExtra("temple_id", groupData.temple_id);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    private void WhetherOrNotGongYang(final int temple_id, final int dynamic_id) {
        // Offline taps only show a toast; no dialog is left open.
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Shows the blocking loader before sending; onWhetherResult dismisses it on any result.
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData user = appDefault.getUserData();
        try {
            // The only caller is reached after a login check, so user is set here.
            json.put("userid", user.getUserid());
            json.put("token", user.getToken());
            json.put("temple_id", temple_id);
            // Asks whether this temple can be given offerings, with type 2.
            json.put("type", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success and error go to one handler; errors pass null so the network message is picked.
        HttpRequest.getInstance().executePost(false, Constants.API_IS_CAN_GONGYANG, json, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onWhetherResult(result, temple_id, dynamic_id);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onWhetherResult(null, temple_id, dynamic_id);
            }
        });
    }

    private void onWhetherResult(String result, int temple_id, int dynamic_id) {
        // The loader is dismissed before parsing so it closes even when parsing fails.
        loadDialog.dismiss();
        int error_code = -1;
        String message = null;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // On success the rejoice dialog opens with a range of 1 and 0 and the temple and post
            // ids.
            rejoiceDialog.setInputRange(1, 0);
            rejoiceDialog.setRejoiceData(temple_id, dynamic_id);
            rejoiceDialog.show();
        } else {
            // Code 2 clears the login and opens LoginPage, then the message is still shown.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setPraiseData(final DynamicGroupObject data) {
        // Shows the loader without resetting its text, so it keeps whatever message it last
        // showed.
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            // A missing user sends empty strings; the praise click only calls this after a login
            // check.
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("faxian_dynamic_id", data.dynamic_id);
            // Always sends praise 1; the result handler flips the local state itself.
            json.put("praise", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_FIND_DYNAMIC_PRAISE, json, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onPraiseResult(result, data);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onPraiseResult(null, data);
            }
        });
    }

    /**
     * Updates the post's praise state from the server's new count.
     */
    public void onPraiseResult(String result, DynamicGroupObject data) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = null;
        int num = 0;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // num stays 0 when the reply has no data object.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    JSONObject tag_data = json.getJSONObject("data");
                    num = RegHelper.getJSONInt(tag_data, "num");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // Clears the flag before the redraw so the first rebound row keeps its content and
            // only counters change.
            isPraise = false;
            // Flips is_praise and sets the server count on each list entry with the same id.
            for (DynamicGroupObject object : datalist) {
                if (object.dynamic_id == data.dynamic_id) {
                    object.is_praise = (object.is_praise == 0) ? 1 : 0;
                    object.praise_num = num;
                }
            }
            // Redraws with the same list so the praise icon and count pick up the new values.
            mAdapter.updateGroupData(datalist);

            // When data is the list's own object, it was already flipped above, so 0 here means it
            // had been praised before this tap.
            if (data.is_praise == 0) {
                Toast.makeText(baseActivity, "您已赞过该动态", Toast.LENGTH_SHORT).show();
            } else if (data.is_praise == 1) {
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the viewer's own post after the confirm dialog.
     */
    private void getDelDyNamic(final DynamicGroupObject data) {
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Sets the loader text for the delete; onDeleteResult dismisses it.
        loadDialog.setLoadingMsg("删除中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("faxian_dynamic_id", data.dynamic_id);
            // Sends type 0 along with the post id and the viewer's credentials.
            json.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same callback pattern as the other requests: errors call the handler with null.
        HttpRequest.getInstance().executePost(true, Constants.API_MORE_DYNAMIC_DEL, json, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String result) {
                onDeleteResult(result, data);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onDeleteResult(null, data);
            }
        });
    }

    private void onDeleteResult(String result, DynamicGroupObject object) {
        // Dismisses the loader first so every outcome closes it.
        loadDialog.dismiss();
        int error_code = -1;
        String message = null;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            // Id 0 or an empty list skip the removal and the follow-up call.
            if (object.dynamic_id != 0 && datalist != null && datalist.size() > 0) {
                // Walks backwards so removing entries doesn't shift the ones still to check.
                for (int i = datalist.size() - 1; i >= 0; i--) {
                    DynamicGroupObject data = datalist.get(i);
                    if (object.dynamic_id == data.dynamic_id) {
                        datalist.remove(data);
                    }
                }
                mAdapter.updateGroupData(datalist);
                // After removal, passes the deleted post to DynamicUtils.setUpdateCommentList with
                // 1.
                DynamicUtils.setUpdateCommentList(appDefault, 1, object);
            }
        } else {
            // Code 2 clears the login and opens LoginPage before the toast.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 分享
     * */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        // On success reports the share to the server via getShareInfo with isShare true, using the
        // post saved when share info was fetched.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(baseActivity, " 分享成功", Toast.LENGTH_SHORT).show();
            getShareInfo(true, platform, shareData, statusType);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            String share_msg = " 分享失败啦";
            // Appends the error's message on a new line when there is one.
            if (t != null) {
                share_msg = share_msg + "\n" + t.getMessage();
            }
            Toast.makeText(baseActivity, share_msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(baseActivity, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The post and share type saved by getShareInfo, read back in the SDK callback after sharing.
     */
    DynamicGroupObject shareData;
    int statusType;

    /**
     * Share content from the first server reply, used to build the web link card.
     */
    private String mShareTitle = "";
    private String mShareDescription = "";
    private UMImage mShareImage = null;
    private String mShareUrl = "";

    private void getShareInfo(final boolean isShare, final SHARE_MEDIA mShare_meidia, DynamicGroupObject data,
                              final int status_type) {
        // Same loader text for both the info request and the success report.
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        // Saves the post and type for the SDK callback, which gets only the platform.
        shareData = data;
        statusType = status_type;
        UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData == null ? "" : userData.getUserid());
            req.put("ancthorid", ancthorid);
            // Type 16 for a post share (status_type 0), 21 otherwise.
            req.put("type", status_type == 0 ? 16 : 21);
            // Uses the post id for post shares, gongyang_id otherwise.
            req.put("dynamic_id", status_type == 0 ? data.dynamic_id : gongyang_id);
            req.put("file_id", "");
            // 0 requests share info; 1 reports a finished share.
            req.put("is_success", isShare ? 1 : 0);
            // Platform is converted by RegHelper into the value the server expects.
            req.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks pass the flags on so one handler can tell the info reply from the success
        // report.
        HttpRequest.getInstance().executePost(appDefault, 60, true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onShareResult(result, isShare, mShare_meidia, status_type);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onShareResult(null, isShare, mShare_meidia, status_type);
            }
        });
    }

    private void onShareResult(String result, boolean isShare, SHARE_MEDIA mShare_meidia, int status_type) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = null;
        String share_url = "";
        int num = 0;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    JSONObject tag_data = json.getJSONObject("data");
                    // Info replies carry title, description, icon and web URL; success replies
                    // carry the new share count.
                    if (!isShare) {
                        mShareTitle = RegHelper.getJSONString(tag_data, "title");
                        mShareDescription = RegHelper.getJSONString(tag_data, "description");
                        share_url = RegHelper.getJSONString(tag_data, "icon");
                        mShareUrl = RegHelper.getJSONString(tag_data, "weburl");
                    } else {
                        num = RegHelper.getJSONInt(tag_data, "num");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // Info reply: builds a web card with thumbnail and description and opens the share SDK
            // with umShareListener as callback.
            if (!isShare) {
                mShareImage = new UMImage(baseActivity, share_url);
                UMWeb web = new UMWeb(mShareUrl);
                web.setTitle(mShareTitle);
                web.setThumb(mShareImage);
                web.setDescription(mShareDescription);
                new ShareAction(baseActivity).withText(mShareTitle).withMedia(mShareImage)
                        .withMedia(web).setPlatform(mShare_meidia).setCallback(umShareListener).share();
            } else {
                // Success reply: sets share_num on matching posts, but only for post shares with
                // saved data.
                if (status_type == 0 && shareData != null) {
                    for (DynamicGroupObject data : datalist) {
                        if (data.dynamic_id == shareData.dynamic_id) {
                            data.share_num = num;
                        }
                    }
                    mAdapter.updateGroupData(datalist);
                }
            }
        } else {
            // Failures show the message; no share is started.
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share SDK can deliver platform results to umShareListener.
        UMShareAPI.get(baseActivity).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    /**
     * Listener of the latest permission request; a new request replaces it.
     */
    private PermissionListener mListener;

    /**
     * Collects permissions not yet granted; if none are missing the listener runs right away
     * without asking.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(baseActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        // Asks with request code 1; onRequestPermissionsResult handles only that code.
        if (!permissionList.isEmpty()) {
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is split by result: all granted calls onGranted, any denied calls onDenied with
        // the denied names.
        switch (requestCode) {
            case 1:
                // An empty result array calls neither callback.
                if (grantResults.length > 0) {
                    List<String> deniedPermission = new ArrayList<>();
                    // Permissions and results are matched by index, as the platform returns them
                    // in the same order.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission.add(permission);
                        }
                    }
                    if (deniedPermission.isEmpty()) {
                        if (mListener != null) {
                            mListener.onGranted();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onDenied(deniedPermission);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefixes the name, so "share" logs buddhist_exchange_share with title set to 全部.
     */
    public void onUmentEvent(String evnet) {
        AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_" + evnet, "title", "全部");
    }

    /**
     * Applies changes from other screens: the new-post action reloads the list, the update action
     * edits or removes one post.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new post reloads from the first page through the refresh layout.
            if (intent.getAction().equals(App.MESSAGE_NEW_DYNAMIC_DATA)) {
                refreshLayout.startRefresh();
            }

            if (intent.getAction().equals(App.MESSAGE_UDERDATA_DYNAMIC_DATA)) {
                // Id of the post changed elsewhere; its entries in datalist are the ones updated.
                int dynamic_id = intent.getExtras().getInt("faxian_dynamic_id");
                // updateType 1 removes every entry with that id, walking backwards so removals
                // don't skip any.
                if (intent.getExtras().getInt("updateType") == 1) {
                    for (int i = datalist.size() - 1; i >= 0; i--) {
                        DynamicGroupObject data = datalist.get(i);
                        if (data.dynamic_id == dynamic_id) {
                            datalist.remove(data);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.updateGroupData(datalist);
                    }
                } else {
                    // Other update types read new counts, praise state and comments from the
                    // dynamicJson extra; a bad JSON leaves the list unchanged.
                    try {
                        JSONObject json = new JSONObject(intent.getExtras().getString("dynamicJson"));
                        int shareNums = RegHelper.getJSONInt(json, "shareNums");
                        int praiseNums = RegHelper.getJSONInt(json, "praiseNums");
                        int praiseState = RegHelper.getJSONInt(json, "praiseState");
                        int commentNums = RegHelper.getJSONInt(json, "commentNums");
                        List<DynamicChildObject> commentlist = DynamicUtils.getUpdateCommentList(json);
                        for (DynamicGroupObject object : datalist) {
                            if (object.dynamic_id == dynamic_id) {
                                object.share_num = shareNums;
                                object.praise_num = praiseNums;
                                object.is_praise = praiseState;
                                object.comment_num = commentNums;
                                // Clears the new-comment badge, since the update carries the full
                                // comment list.
                                object.update_comment_num = 0;
                                object.commentList = commentlist;
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.updateGroupData(datalist);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
