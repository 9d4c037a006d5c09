/*
 * Shows one kind of the user's enshrine list in a paged pull-to-refresh list, and lets the user
 * remove entries or open them. The attribute argument picks which of the four list, row-object and
 * adapter sets is used: 1 figures, 2 videos, 3 audio, 4 scriptures. getVideoData posts a page
 * request. onVideoResult merges the reply into the matching list, advances curr_page and binds the
 * adapter, and syncObject serialises both around mRequest and the page counters. A row's cancel
 * button goes through setEnshrineData and onEnshrineResult, which drop the entry locally. Tapping
 * a scripture with tag 1 fetches its details, then opens the text from the local book store or
 * queues a download whose outcome arrives by broadcast.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.brarador.buddhas.dialog.DynamicDelDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ASBookHelper;
import com.brarador.buddhas.tools.ASDBHelper;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASDownManager;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ScrollableHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as a scrollable container: the scroll helper gets the list view through getScrollableView.
 * The list's contents depend on the attribute passed to newInstance.
 */
public class FragmentEnshrineView extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    Activity baseActivity = null;
    App appDefault = null;
    int widthPixels = 1080;

    LayoutInflater mInflater = null;

    /**
     * Page numbers start at PAGE_FROM (1). load_page and curr_page both start one below it at 0,
     * so a load-more sent before any refresh asks for page 0 + 1 = 1.
     */
    int PAGE_FROM = 1;
    /**
     * load_page is the page number of the request in flight. It is written in getVideoData and
     * checked in onVideoResult.
     */
    int load_page = PAGE_FROM - 1;
    /**
     * curr_page is the last page that was merged into the list. It changes only when a reply
     * succeeds, so a failed load-more asks for the same page again next time.
     */
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    /**
     * Handle of the current list request. A new request cancels it before replacing it, and
     * onDestroy cancels it too; both steps happen under syncObject.
     */
    HttpSubtask mRequest;
    /**
     * Lock shared by request issue and both reply callbacks. While one thread holds it, no other
     * can change mRequest, load_page, curr_page or the lists.
     */
    Object syncObject;

    /**
     * All four lists are created in onCreate, but only the one matching attribute is ever filled,
     * cleared or shown.
     */
    List<FigureObject> figurelist = null;
    List<VideoObject> videolist = null;
    List<AudioObject> audiolist = null;
    List<ScriptureObject> scripturelist = null;
    /**
     * Each adapter is created lazily on the first successful reply for its attribute and then
     * attached to listView. onEnshrineResult uses it directly, so a removal must follow a
     * successful load.
     */
    FigureAdapter figureAdapter = null;
    VideoAdapter videoAdapter = null;
    AudioAdapter audioAdapter = null;
    ScriptureAdapter scriptureAdapter = null;

    /**
     * One dialog shared by all rows. Each cancel tap sets its message and both buttons again
     * before showing it, so the positive button always acts on the row tapped last.
     */
    DynamicDelDialog cancelDialog = null;
    /**
     * Shown while an enshrine change or a scripture detail request runs. The result handler of
     * either request dismisses it first, before any parsing.
     */
    LoadingDialog loadDialog = null;

    /**
     * Download manager obtained with the "books" key. onScripReadResult queues scripture text
     * files on it when no local copy is found.
     */
    ASDownManager asdownManager = null;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    BaseBroadcastReceiver mReceiver = null;
    /**
     * File id of the download queued by this fragment, or null when none is pending. The receiver
     * ignores broadcasts for any other id and clears this field when it handles state 4 (for file
     * type 2) or state 5.
     */
    private String mPendingFileId = null;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Sent with every list and enshrine request. Filled from the arguments in initVariables.
     */
    private int cateid;
    /**
     * Chooses the list and adapter (1 to 4) and is also sent to the server. A value outside 1 to 4
     * matches no branch, so replies fill nothing and bind no adapter.
     */
    private int attribute;

    /**
     * The bundle keys "cateid" and "attribute" must match the keys that initVariables reads back.
     */
    public static FragmentEnshrineView newInstance(int cateid, int attribute) {
        Bundle bundle = new Bundle();
        bundle.putInt("cateid", cateid);
        bundle.putInt("attribute", attribute);
        FragmentEnshrineView videoFm = new FragmentEnshrineView();
        videoFm.setArguments(bundle);
        return videoFm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every object that later callbacks use is built here: the lists, the lock, the dialogs
        // and the receiver. getVideoData, the result handlers and onDestroy all rely on onCreate
        // having run first.
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;

        mInflater = LayoutInflater.from(baseActivity);

        syncObject = new Object();

        figurelist = new ArrayList<>();
        videolist = new ArrayList<>();
        audiolist = new ArrayList<>();
        scripturelist = new ArrayList<>();

        cancelDialog = new DynamicDelDialog(baseActivity);
        loadDialog = new LoadingDialog(baseActivity);

        // Scripture text downloads are queued on this manager. Their progress comes back through
        // the ASDOWN_ITEM_UPDATE broadcast, not through a callback.
        asdownManager = ASDownManager.getInstance(baseActivity, "books");
        mReceiver = new BaseBroadcastReceiver();
        // The receiver is registered on the activity for just the ASDOWN_ITEM_UPDATE action. It
        // therefore stays active until onDestroy unregisters it, even while the view is gone.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ASDOWN_ITEM_UPDATE");
        baseActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public void initVariables(Bundle bundle) {
        if (bundle != null) {
            cateid = bundle.getInt("cateid");
            attribute = bundle.getInt("attribute");
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enshrine_view, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.listView);
        dataLayout = view.findViewById(R.id.dataLayout);
        dataText = view.findViewById(R.id.dataText);
        networkLayout = view.findViewById(R.id.networkLayout);
        networkBttn = view.findViewById(R.id.networkBttn);

        //TwinklingRefreshLayout
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getVideoData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getVideoData(false);
            }
        });
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);

        // The retry button on the no-network panel does not call getVideoData itself. It starts
        // the refresh animation, and the onRefresh listener above then sends the request.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.startRefresh();
            }
        });

        return view;
    }

    @Override
    protected void initData() {
        refreshLayout.startRefresh();
    }

    /**
     * Sends the list request for the first page (refresh) or the next page (load more). The reply
     * is handled in onVideoResult.
     */
    private void getVideoData(final boolean refresh) {
        // The no-network panel is updated only while the current list is empty. A list that
        // already holds items stays on screen when the connection drops.
        if (attribute == 1 && figurelist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? android.view.View.GONE : android.view.View.VISIBLE);
        } else if (attribute == 2 && videolist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? android.view.View.GONE : android.view.View.VISIBLE);
        } else if (attribute == 3 && audiolist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? android.view.View.GONE : android.view.View.VISIBLE);
        } else if (attribute == 4 && scripturelist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        // Without a network no request is sent. The matching spinner is still finished on this
        // path.
        if (!RegHelper.isNetwork(baseActivity)) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        // Cancelling the old request and setting load_page both happen inside the lock. Since the
        // callbacks take the same lock, no reply can be handled between these two steps.
        synchronized (syncObject) {
            if (mRequest != null) mRequest.cancle();
            // For example, a refresh gives 1, and a load-more after curr_page 3 gives 4.
            load_page = refresh ? PAGE_FROM : curr_page + 1;

            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                // Without a logged-in user, empty strings are sent for userid and token and the
                // request still goes out.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("cateid", cateid);
                json.put("attribute", attribute);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both outcomes go to onVideoResult under the same lock. An error passes null, which
            // makes the parse fail and selects the network message.
            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_MY_ENSHRINE_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    synchronized (syncObject) {
                        onVideoResult(response, refresh);
                    }
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    synchronized (syncObject) {
                        onVideoResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * Applies a list reply. The attribute decides which list is cleared, filled and shown,
     * curr_page moves forward on success, and the pull spinner is finished.
     */
    private void onVideoResult(String response, boolean refresh) {
        // The reply is used only if load_page is page 1 or the page right after curr_page. With
        // curr_page 2, a reply for page 3 is accepted; one for page 5 is dropped, and then no
        // spinner is finished.
        if (load_page == PAGE_FROM || load_page == curr_page + 1) {
            int error_code = -1, length = 0;
            String message = null;
            try {
                // A null response throws here and ends in the catch block. There, the null check
                // picks the network message rather than the JSON one.
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    // On refresh the list is cleared only after a zero error code. A failed
                    // refresh keeps the old items on screen.
                    if (refresh) {
                        if (attribute == 1) {
                            figurelist.clear();
                        } else if (attribute == 2) {
                            videolist.clear();
                        } else if (attribute == 3) {
                            audiolist.clear();
                        } else if (attribute == 4) {
                            scripturelist.clear();
                        }
                    }
                    // Each element of the data array is mapped to the row object for the current
                    // attribute. Every field is read through the RegHelper helpers.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    length = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonChild = array.getJSONObject(i);
                        if (attribute == 1) {
                            int id = RegHelper.getJSONInt(jsonChild, "id");
                            String name = RegHelper.getJSONString(jsonChild, "name");
                            String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                            String content = RegHelper.getJSONString(jsonChild, "content");

                            figurelist.add(new FigureObject(id, name, picurl, content));
                        } else if (attribute == 2) {
                            int vid = RegHelper.getJSONInt(jsonChild, "vid");
                            String title = RegHelper.getJSONString(jsonChild, "title");
                            String cover_url = RegHelper.getJSONString(jsonChild, "cover_url");
                            String video_url = RegHelper.getJSONString(jsonChild, "video_url");
                            String author = RegHelper.getJSONString(jsonChild, "author");
                            int authorid = RegHelper.getJSONInt(jsonChild, "authorid");
                            String description = RegHelper.getJSONString(jsonChild, "description");
                            int duration = RegHelper.getJSONInt(jsonChild, "duration");
                            String duration_string = RegHelper.getJSONString(jsonChild, "duration_string");

                            videolist.add(new VideoObject(vid, title, cover_url, video_url, author, authorid, description, duration, duration_string));
                        } else if (attribute == 3) {
                            int audio_id = RegHelper.getJSONInt(jsonChild, "audio_id");
                            String audio_name = RegHelper.getJSONString(jsonChild, "audio_name");
                            String time_str = RegHelper.getJSONString(jsonChild, "time_str");
                            String play_num = RegHelper.getJSONString(jsonChild, "play_num");

                            audiolist.add(new AudioObject(audio_id, audio_name, time_str, play_num));
                        } else if (attribute == 4) {
                            int jingwen_id = RegHelper.getJSONInt(jsonChild, "jingwen_id");
                            String jingwen_name = RegHelper.getJSONString(jsonChild, "jingwen_name");
                            String author = RegHelper.getJSONString(jsonChild, "author");
                            String introduction = RegHelper.getJSONString(jsonChild, "introduction");
                            String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                            int jingwen_tag = RegHelper.getJSONInt(jsonChild, "jingwen_tag");

                            scripturelist.add(new ScriptureObject(jingwen_id, jingwen_name, picurl, author, introduction, jingwen_tag));
                        }
                    }
                    // Passes this page's item count to the refresh layout. This happens only on a
                    // zero error code.
                    refreshLayout.finishData(array.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }
            // The spinner that started the request is finished whether the reply succeeded or
            // failed.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            if (error_code == 0) {
                // An empty load-more page shows a short toast. An empty refresh instead shows the
                // empty panel through the visibility checks below.
                if (!refresh && length <= 0) {
                    Toast.makeText(baseActivity, "暂无更多数据", Toast.LENGTH_SHORT).show();
                }
                if (attribute == 1) {
                    // The empty panel is visible exactly when the list holds no items after the
                    // merge.
                    dataLayout.setVisibility(figurelist.size() > 0 ? android.view.View.GONE : android.view.View.VISIBLE);
                    dataText.setText("还没有收藏的内容~");
                    // The first success creates the adapter over the same list object and attaches
                    // it. Later successes pass that same reference again, so the update mainly
                    // triggers a redraw.
                    if (figureAdapter == null) {
                        figureAdapter = new FigureAdapter(LayoutInflater.from(baseActivity), figurelist);
                        listView.setAdapter(figureAdapter);
                    } else {
                        figureAdapter.updateAdapterData(figurelist);
                    }
                }
                if (attribute == 2) {
                    dataLayout.setVisibility(videolist.size() > 0 ? android.view.View.GONE : android.view.View.VISIBLE);
                    dataText.setText("还没有收藏的内容~");
                    if (videoAdapter == null) {
                        videoAdapter = new VideoAdapter(LayoutInflater.from(baseActivity), videolist);
                        listView.setAdapter(videoAdapter);
                    } else {
                        videoAdapter.updateAdapterData(videolist);
                    }
                }
                if (attribute == 3) {
                    dataLayout.setVisibility(audiolist.size() > 0 ? android.view.View.GONE : android.view.View.VISIBLE);
                    dataText.setText("还没有收藏的内容~");
                    if (audioAdapter == null) {
                        audioAdapter = new AudioAdapter(LayoutInflater.from(baseActivity), audiolist);
                        listView.setAdapter(audioAdapter);
                    } else {
                        audioAdapter.updateAdapterData(audiolist);
                    }
                }
                if (attribute == 4) {
                    dataLayout.setVisibility(scripturelist.size() > 0 ? android.view.View.GONE : android.view.View.VISIBLE);
                    dataText.setText("还没有收藏的内容~");
                    if (scriptureAdapter == null) {
                        scriptureAdapter = new ScriptureAdapter(LayoutInflater.from(baseActivity), scripturelist);
                        listView.setAdapter(scriptureAdapter);
                    } else {
                        scriptureAdapter.updateAdapterData(scripturelist);
                    }
                }
                // curr_page moves only here, on success, so the next load-more continues from the
                // page that was actually merged.
                curr_page = load_page;
            } else {
                // Error code 2 clears the stored user data. Unlike the enshrine and detail
                // handlers, this one opens no login page and only shows the message.
                if (error_code == 2) {
                    appDefault.setUserData(null);
                }
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts an enshrine change: status 1 when isAdd is true, 0 when it is false. The rows call it
     * only with false. type uses the same 1 to 4 numbering as attribute, and both outcomes go to
     * onEnshrineResult, with null on error.
     */
    public void setEnshrineData(int type_id, int type, boolean isAdd) {
        // Without a network only a toast is shown, and the loading dialog never opens.
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            loadDialog.show();

            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("type_id", type_id);
                json.put("type", type);
                json.put("status", isAdd ? 1 : 0);
                json.put("cateid", cateid);
                json.put("attribute", attribute);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_THIRD_ENSHRINE, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onEnshrineResult(response, type_id, type);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onEnshrineResult(null, type_id, type);
                }
            });
        }
    }

    /**
     * On success, removes entries whose id equals type_id from the list chosen by type, then
     * refreshes that adapter and the empty panel. The adapter for that type must already exist,
     * which holds when a row it drew made the call.
     */
    public void onEnshrineResult(String response, int type_id, int type) {
        loadDialog.dismiss();

        int error_code = -1;
        String message = null;
        try {
            // A null response throws here. The catch then sets error code -1 and the network
            // message.
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            if (type == 1) {
                for (int i = 0; i < figurelist.size(); i++) {
                    if (figurelist.get(i).id == type_id) {
                        figurelist.remove(i);
                    }
                }
                figureAdapter.updateAdapterData(figurelist);
                dataLayout.setVisibility(figurelist.size() > 0 ? android.view.View.GONE : android.view.View.VISIBLE);
                dataText.setText("还没有收藏的内容~");
            } else if (type == 2) {
                for (int i = 0; i < videolist.size(); i++) {
                    if (videolist.get(i).vid == type_id) {
                        videolist.remove(i);
                    }
                }
                videoAdapter.updateAdapterData(videolist);
                dataLayout.setVisibility(videolist.size() > 0 ? android.view.View.GONE : android.view.View.VISIBLE);
                dataText.setText("还没有收藏的内容~");
            } else if (type == 3) {
                for (int i = 0; i < audiolist.size(); i++) {
                    if (audiolist.get(i).audio_id == type_id) {
                        audiolist.remove(i);
                    }
                }
                audioAdapter.updateAdapterData(audiolist);
                dataLayout.setVisibility(audiolist.size() > 0 ? android.view.View.GONE : android.view.View.VISIBLE);
                dataText.setText("还没有收藏的内容~");
            } else if (type == 4) {
                for (int i = 0; i < scripturelist.size(); i++) {
                    if (scripturelist.get(i).jingwen_id == type_id) {
                        scripturelist.remove(i);
                    }
                }
                scriptureAdapter.updateAdapterData(scripturelist);
                dataLayout.setVisibility(scripturelist.size() > 0 ? android.view.View.GONE : android.view.View.VISIBLE);
                dataText.setText("还没有收藏的内容~");
            }
            // On success the server's own message is shown in a toast.
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        } else {
            // Error code 2 clears the stored user and opens LoginPage. Any other error only shows
            // the message.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the details of a tag-1 scripture before reading it. Storage permission must be
     * granted first; the detail request is sent only from onGranted.
     */
    public void getScripReadData(ScriptureObject data) {
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // Taps within 1000 ms of the previous tap are ignored, and mLastClickTime is updated
            // on every tap, ignored ones included. For example, with taps at 1000, 1600 and 2200
            // ms the first passes, and the other two are each 600 ms after the tap before them.
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // If both permissions are already granted, onGranted runs at once on this call
                // stack. Otherwise it runs after the system dialog, through
                // onRequestPermissionsResult.
                requestRuntimePermission(permissions, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        loadDialog.show();

                        UserData userData = appDefault.getUserData();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userid", userData == null ? "" : userData.getUserid());
                            // Only the user id and the scripture id are sent; the reply carries
                            // everything needed to build the download entry.
                            json.put("jingwen_id", data.jingwen_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HttpRequest.getInstance().executePost(true, Constants.API_SCRIPTURE_LIST_DETAILS, json, new HttpRequest.ResultListener() {
                            @Override
                            public void onRightResult(String response) {
                                onScripReadResult(response);
                            }

                            @Override
                            public void onErrorResult(String errorMsg) {
                                onScripReadResult(null);
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        Toast.makeText(baseActivity, "请打开读写权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Turns the detail reply into a local book entry. If a local entry already exists, the reader
     * opens at once. If not, a download is queued and the receiver opens the reader later.
     */
    public void onScripReadResult(String response) {
        loadDialog.dismiss();

        int error_code = -1;
        String message = null, jingwen_id = "", jingwen_name = "", author = "", introduction = "", create_time = "", jingwen_url = "", picurl = "";
        int is_collect = 0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // The fields are read only when the helper reports a data object. Otherwise they
                // keep their initial values, and a URL shorter than four characters fails the
                // extension test below.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    jingwen_id = RegHelper.getJSONString(json, "jingwen_id");
                    String people_name = RegHelper.getJSONString(json, "people_name");
                    String people_picurl = RegHelper.getJSONString(json, "people_picurl");
                    jingwen_name = RegHelper.getJSONString(json, "jingwen_name");
                    jingwen_url = RegHelper.getJSONString(json, "jingwen_url");
                    create_time = RegHelper.getJSONString(json, "create_time");
                    is_collect = RegHelper.getJSONInt(json, "is_collect");
                    author = RegHelper.getJSONString(json, "author");
                    introduction = RegHelper.getJSONString(json, "introduction");
                    picurl = RegHelper.getJSONString(json, "picurl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // Takes the last four characters of the URL. Only ".txt" and ".TXT" pass, so a
            // mixed-case ending such as ".Txt" shows the format toast.
            String jingwenTXT = jingwen_url.length() >= 4 ? jingwen_url.substring(jingwen_url.length() - 4) : "";
            if (jingwenTXT.equals(".txt") || jingwenTXT.equals(".TXT")) {
                ASDownBean loaderBean = null;
                // Searches every local book entry for a file_id equal to jingwen_id. If several
                // match, the last one in the list wins.
                List<ASDownBean> locallist = ASDBHelper.getInstance().getAllBookLocal();
                for (ASDownBean object : locallist) {
                    if (object.file_id.equals(jingwen_id)) {
                        loaderBean = object;
                    }
                }
                // Not found: builds a new entry with size 0 and downloadState -1, records its id
                // in mPendingFileId before queueing it, and lets the receiver take over. Found:
                // takes is_collect from this reply and opens the reader with no download.
                if (loaderBean == null) {
                    loaderBean = new ASDownBean();
                    loaderBean.file_id = jingwen_id;
                    loaderBean.file_type = 2;
                    loaderBean.file_name = jingwen_name;
                    loaderBean.extname = "txt";
                    loaderBean.file_size = 0;
                    loaderBean.file_format_size = "";
                    loaderBean.file_cover = picurl;
                    loaderBean.file_url = jingwen_url;
                    loaderBean.file_anchor = author;
                    loaderBean.file_introduction = introduction;
                    loaderBean.file_date = create_time;
                    loaderBean.downloadState = -1;
                    loaderBean.is_collect = is_collect;
                    // This must be set before down() is called, so that a broadcast arriving early
                    // still matches the pending id.
                    mPendingFileId = jingwen_id;
                    asdownManager.down(loaderBean);
                } else {
                    loaderBean.is_collect = is_collect;
                    setScriptureRead(loaderBean);
                }
            } else {
                getBaseActivity().doToast("文件格式解析错误");
            }
        } else {
            // Error code 2 clears the stored user and opens LoginPage, as onEnshrineResult does.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner receiver, so it reads and clears the fragment's mPendingFileId and can open the reader
     * itself.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ASDOWN_ITEM_UPDATE")) {
                // The updated entry travels as a serializable extra under the key ITEM_BEAN.
                ASDownBean bean = (ASDownBean) intent.getSerializableExtra("ITEM_BEAN");
                // Only the download queued by this fragment is handled here.
                if (!TextUtils.equals(bean.file_id, mPendingFileId)) {
                    return;
                }
                // State 4 opens the reader, but only for file type 2. State 5 shows the error
                // toast. Every other state is ignored, and mPendingFileId stays set so that later
                // updates for the same file still match.
                switch (bean.downloadState) {
                    case 4:
                        if (bean.file_type == 2) {
                            mPendingFileId = null;
                            setScriptureRead(bean);
                        }
                        break;
                    case 5:
                        mPendingFileId = null;
                        Toast.makeText(baseActivity, "下载错误", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Before opening DetailsScriptureReadPage, fills in book_encoding through ASBookHelper when it
     * is null or empty, so the page always receives an entry with an encoding. Both the local-copy
     * path and the broadcast path end here.
     */
    private void setScriptureRead(ASDownBean bean) {
        if (bean.book_encoding == null || TextUtils.isEmpty(bean.book_encoding)) {
            bean.book_encoding = ASBookHelper.getEncoding(bean);
        }
        Intent intent = new Intent(baseActivity, DetailsScriptureReadPage.class);
        intent.putExtra("book", bean);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (syncObject) {
            if (mRequest != null) mRequest.cancle();
        }
        if (mReceiver != null) {
            baseActivity.unregisterReceiver(mReceiver);
        }
    }

    /**
     * One row of the video list, built from the reply fields. VideoAdapter treats duration as
     * whole seconds.
     */
    class VideoObject {
        int vid;
        String title;
        String cover_url;
        String video_url;
        String author;
        int authorid;
        String description;
        int duration;
        String duration_string;

        public VideoObject(int vid, String title, String cover_url, String video_url, String author, int authorid, String description, int duration, String duration_string) {
            this.vid = vid;
            this.title = title;
            this.cover_url = cover_url;
            this.video_url = video_url;
            this.author = author;
            this.authorid = authorid;
            this.description = description;
            this.duration = duration;
            this.duration_string = duration_string;
        }
    }

    /**
     * List adapter for figure rows. It holds the fragment's figurelist by reference, so count and
     * items always reflect that list's current contents.
     */
    class FigureAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<FigureObject> datalist;

        public FigureAdapter(LayoutInflater inflater, List<FigureObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * Replaces the held list and notifies the view. The fragment passes the same list it
         * already holds.
         */
        public void updateAdapterData(List<FigureObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position; the server id is not used.
            return i;
        }

        @Override
        public android.view.View getView(int i, android.view.View view, ViewGroup viewGroup) {
            android.view.View vContent = view;
            // Reuses the recycled row when one is given. Children are looked up again on every
            // call, and listeners are set again so they capture this position's data.
            if (vContent == null) {
                vContent = inflater.inflate(R.layout.item_enshrine_figure, null);
            }

            ImageView userImage = vContent.findViewById(R.id.userImage);
            TextView nameText = vContent.findViewById(R.id.nameText);
            TextView contentText = vContent.findViewById(R.id.contentText);
            TextView cancelText = vContent.findViewById(R.id.cancelText);

            FigureObject data = datalist.get(i);

            TCUtils.showCirclepicWithUrl(baseActivity, userImage, data.picurl, R.drawable.image_default_audio);
            nameText.setText(data.name);
            contentText.setText(data.content);

            // Cancel asks for confirmation. The positive button sends setEnshrineData with type 1
            // (figure) and isAdd false.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.setMessage("是否确定取消收藏");
                    cancelDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    cancelDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            setEnshrineData(data.id, 1, false);
                        }
                    });
                    cancelDialog.show();
                }
            });
            // Tapping the row opens DetailsFigurePage with the figure id under the key "id".
            vContent.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    Intent intent = new Intent(baseActivity, DetailsFigurePage.class);
                    intent.putExtra("id", data.id);
                    startActivity(intent);
                }
            });
            return vContent;
        }
    }

    /**
     * One row of the figure list, built from the reply fields. id is also the match key used by
     * onEnshrineResult for type 1.
     */
    class FigureObject {
        int id;
        String name;
        String picurl;
        String content;

        public FigureObject(int id, String name, String picurl, String content) {
            this.id = id;
            this.name = name;
            this.picurl = picurl;
            this.content = content;
        }
    }

    /**
     * List adapter for video rows, with the same by-reference list handling as FigureAdapter.
     */
    class VideoAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<VideoObject> datalist;

        public VideoAdapter(LayoutInflater inflater, List<VideoObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapterData(List<VideoObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public android.view.View getView(int i, android.view.View view, ViewGroup viewGroup) {
            android.view.View vContent = view;
            if (vContent == null) {
                vContent = inflater.inflate(R.layout.item_enshrine_video, null);
            }

            ImageView coverImage = vContent.findViewById(R.id.coverImage);
            TextView nameText = vContent.findViewById(R.id.nameText);
            TextView contentText = vContent.findViewById(R.id.contentText);
            TextView anchorText = vContent.findViewById(R.id.anchorText);
            TextView cancelText = vContent.findViewById(R.id.cancelText);
            TextView timeText = vContent.findViewById(R.id.timeText);

            VideoObject data = datalist.get(i);

            TCUtils.showSquarepicWithUrl(baseActivity, coverImage, data.cover_url, R.drawable.image_default_figure_recommend);
            nameText.setText(data.title);
            // The description and author views are hidden when their text is empty, and shown
            // otherwise.
            contentText.setVisibility(TextUtils.isEmpty(data.description) ? android.view.View.GONE : android.view.View.VISIBLE);
            contentText.setText(data.description);
            anchorText.setVisibility(TextUtils.isEmpty(data.author) ? android.view.View.GONE : android.view.View.VISIBLE);
            anchorText.setText(data.author);
            // Formats the duration in seconds as HH:mm:ss in GMT, so the time of day of the
            // epoch-based Date equals the duration. For example, 3725 s becomes 3,725,000 ms and
            // shows "01:02:05". Only durations under 24 hours display exactly.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            Date date = new Date(data.duration * 1000);
            String hms = formatter.format(date);
            timeText.setText(hms);

            // Cancel asks for confirmation and sends type 2 with the video's vid.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.setMessage("是否确定取消收藏");
                    cancelDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    cancelDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            setEnshrineData(data.vid, 2, false);
                        }
                    });
                    cancelDialog.show();
                }
            });
            // Tapping the row opens DetailsVideoPage with the vid under the key "vid".
            vContent.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    Intent intent = new Intent(baseActivity, DetailsVideoPage.class);
                    intent.putExtra("vid", data.vid);
                    startActivity(intent);
                }
            });
            return vContent;
        }
    }

    /**
     * One row of the audio list. time_str and play_num are kept as strings and shown as given.
     */
    class AudioObject {
        int audio_id;
        String audio_name;
        String time_str;
        String play_num;

        public AudioObject(int audio_id, String audio_name, String time_str, String play_num) {
            this.audio_id = audio_id;
            this.audio_name = audio_name;
            this.time_str = time_str;
            this.play_num = play_num;
        }
    }

    /**
     * List adapter for audio rows. Playback starts from a tap on the inner vContent view, not from
     * the whole row.
     */
    class AudioAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<AudioObject> datalist;

        public AudioAdapter(LayoutInflater inflater, List<AudioObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapterData(List<AudioObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public android.view.View getView(int i, android.view.View view, ViewGroup viewGroup) {
            android.view.View vContent = view;
            if (vContent == null) {
                vContent = inflater.inflate(R.layout.item_enshrine_audio, null);
            }

            android.view.View vContentView = vContent.findViewById(R.id.vContent);
            TextView nameText = vContent.findViewById(R.id.nameText);
            TextView numText = vContent.findViewById(R.id.numText);
            TextView timesText = vContent.findViewById(R.id.timesText);
            TextView cancelText = vContent.findViewById(R.id.cancelText);

            AudioObject data = datalist.get(i);

            nameText.setText(data.audio_name);
            numText.setText(data.play_num);
            timesText.setText(data.time_str);

            // Builds one ASDownBean per audio item in the current list, in the same order, so
            // position i of the tapped row lines up with the playlist. Passes the playlist, the
            // tapped id as a string, i and 2 to AppUtils.MusicPlayTo.
            vContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ASDownBean> list = new ArrayList<>();
                    for (int j = 0; j < datalist.size(); j++) {
                        AudioObject item = datalist.get(j);
                        ASDownBean object = new ASDownBean();
                        object.file_id = String.valueOf(item.audio_id);
                        object.file_name = item.audio_name;
                        object.play_num = item.play_num;
                        object.time_str = item.time_str;
                        list.add(object);
                    }
                    AppUtils.MusicPlayTo(getBaseActivity(), list, data.audio_id + "", i, 2);
                }
            });

            // Cancel asks for confirmation and sends type 3 with the audio_id.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.setMessage("是否确定取消收藏");
                    cancelDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    cancelDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            setEnshrineData(data.audio_id, 3, false);
                        }
                    });
                    cancelDialog.show();
                }
            });
            return vContent;
        }
    }

    /**
     * One row of the scripture list. jingwen_tag chooses what a tap does: 2 opens the article
     * page, 1 starts the download-and-read path, and any other value does nothing.
     */
    class ScriptureObject {
        int jingwen_id;
        String jingwen_name;
        String picurl;
        String author;
        String introduction;
        int jingwen_tag;

        public ScriptureObject(int jingwen_id, String jingwen_name, String picurl, String author, String introduction, int jingwen_tag) {
            this.jingwen_id = jingwen_id;
            this.jingwen_name = jingwen_name;
            this.picurl = picurl;
            this.author = author;
            this.introduction = introduction;
            this.jingwen_tag = jingwen_tag;
        }
    }

    /**
     * List adapter for scripture rows, with the same by-reference list handling as the others.
     */
    class ScriptureAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ScriptureObject> datalist;

        public ScriptureAdapter(LayoutInflater inflater, List<ScriptureObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapterData(List<ScriptureObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public android.view.View getView(int i, android.view.View view, ViewGroup viewGroup) {
            android.view.View vContent = view;
            if (vContent == null) {
                vContent = inflater.inflate(R.layout.item_enshrine_scripture, null);
            }

            ImageView coverImage = vContent.findViewById(R.id.coverImage);
            TextView nameText = vContent.findViewById(R.id.nameText);
            TextView contentText = vContent.findViewById(R.id.contentText);
            TextView anchorText = vContent.findViewById(R.id.anchorText);
            TextView cancelText = vContent.findViewById(R.id.cancelText);

            ScriptureObject data = datalist.get(i);

            TCUtils.showSquarepicWithUrl(baseActivity, coverImage, data.picurl, R.drawable.image_default_scripture_loader);
            nameText.setText(data.jingwen_name);
            contentText.setVisibility(TextUtils.isEmpty(data.author) ? android.view.View.GONE : android.view.View.VISIBLE);
            contentText.setText(data.introduction);
            anchorText.setVisibility(TextUtils.isEmpty(data.author) ? android.view.View.GONE : android.view.View.VISIBLE);
            anchorText.setText(data.author);

            // Cancel asks for confirmation and sends type 4 with the jingwen_id.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.setMessage("是否确定取消收藏");
                    cancelDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    cancelDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            setEnshrineData(data.jingwen_id, 4, false);
                        }
                    });
                    cancelDialog.show();
                }
            });
            vContent.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Tag 2 opens ScriptureArticlePage directly with the id. Tag 1 goes through
                    // getScripReadData, which adds the network check, the tap throttle and the
                    // storage permissions.
                    if (data.jingwen_tag == 2) {
                        Intent intent = new Intent(baseActivity, ScriptureArticlePage.class);
                        intent.putExtra("jingwen_id", data.jingwen_id);
                        startActivity(intent);
                    } else if (data.jingwen_tag == 1) {
                        getScripReadData(data);
                    }
                }
            });
            return vContent;
        }
    }

    /**
     * Listener of the most recent requestRuntimePermission call. A newer call replaces it, so only
     * the latest caller gets the result.
     */
    private PermissionListener mListener;

    /**
     * Checks each permission and requests only the missing ones, with request code 1. For example,
     * if read is granted and write is not, only write is requested. When nothing is missing,
     * onGranted runs at once.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(baseActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    /**
     * Only request code 1 is handled. Every permission not granted goes to onDenied; when none
     * were refused, onGranted runs. An empty result array calls neither callback.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        if (mListener != null) {
                            mListener.onGranted();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onDenied(deniedPermissions);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last scripture tap made with a network. It stays 0 until then, so the first tap
     * always passes the throttle.
     */
    private long mLastClickTime = 0;
}
