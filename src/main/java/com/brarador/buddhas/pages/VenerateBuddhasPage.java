/*
 * Shows a shrine screen. It fetches the user's venerated figures and the offerings placed before
 * each one, then turns them into pages of a pager through BuddhasAdapter. getPleaseBuddhas posts
 * the stored user id and token, and both HTTP callbacks end in onPleaseResult. onPleaseResult
 * parses the reply into BuddhasObject items, each holding ChildObject offerings, adds a local "礼佛"
 * page at the end and installs a new adapter. Tapping the figure opens PleaseBuddhas and tapping
 * an empty or expired offering slot opens TributePage, both for a result. onActivityResult starts
 * a new fetch when those screens or a login report success, so the pages are rebuilt from the
 * server after a change.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.PromptDialog;
import com.brarador.buddhas.dialog.WaterDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.RecyclerViewPager;
import com.brarador.buddhas.widget.UiPagerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the pager, the offline and loading views and one shared PromptDialog. buddhasList and
 * mAdapter are replaced as a whole on every fetch result rather than edited in place, so each
 * reply redraws every page from scratch.
 */
public class VenerateBuddhasPage extends BaseActivity {

    /**
     * Request codes that onActivityResult matches against. REQUEST_BUDDHAS is used when the figure
     * image is tapped and REQUEST_TRIBUTE when an offering slot is tapped; the three values must
     * stay distinct so each reply reaches its own branch.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_BUDDHAS = 2;
    private static final int REQUEST_TRIBUTE = 3;

    WaterDialog waterDialog = null;
    LoadingDialog loadDialog = null;

    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    UiPagerView pagerview = null;
    RecyclerViewPager mRecyclerView = null;
    ImageView loadImage = null;

    VenerateBuddhasPage.BuddhasAdapter mAdapter = null;
    /**
     * Pages shown by the pager in order: the server's figures first, then the local "礼佛" page that
     * onPleaseResult appends. It is a new list after each reply, and BuddhasAdapter keeps a
     * reference to it rather than a copy.
     */
    List<VenerateBuddhasPage.BuddhasObject> buddhasList = null;
    /**
     * A single dialog shared by every offering slot on every page. Because the same instance is
     * reused from tap to tap, each handler in BuddhasAdapter sets its image, message and time text
     * before calling show.
     */
    PromptDialog promptDialog = null;
    /**
     * Filled from the intent extra "type" in onCreate; Bundle.getInt yields 0 when that key is
     * absent, and -1 only remains if onCreate has not run yet.
     */
    int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.venerate_buddhas_page);

        RegHelper.setStatuBarPage(this, this.findViewById(R.id.statusBarView));

        // getExtras returns null when the launching intent carries no extras at all, so the next
        // line needs the caller to put at least one extra into the intent.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");

        // The dialogs are built once per activity with this activity as their context and kept for
        // its whole life.
        waterDialog = new WaterDialog(this);
        loadDialog = new LoadingDialog(this);
        promptDialog = new PromptDialog(this);

        // 标题
        FrameLayout titleFrame = (FrameLayout) findViewById(R.id.titleFrame);
        // The fixed title bar is visible only while the device is offline. With a network, each
        // pager page brings its own appBack button, so both states keep a way to leave. The check
        // runs once here and is not repeated by getPleaseBuddhas.
        titleFrame.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VenerateBuddhasPage.this.finish();
            }
        });
        final TextView appTitle = (TextView) findViewById(R.id.appTitle);
        // The title text is set even though the bar is hidden when online, so it is ready if the
        // screen opened offline.
        appTitle.setText("礼佛");

        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        pagerview = (UiPagerView) findViewById(R.id.pagerview);
        mRecyclerView = (RecyclerViewPager) findViewById(R.id.mRecyclerView);
        loadImage = (ImageView) findViewById(R.id.loadImage);

        // The retry button reruns the whole fetch, which checks connectivity again before sending
        // anything.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPleaseBuddhas();
            }
        });

        // 布局
        LinearLayoutManager layout_i = new LinearLayoutManager(this);
        layout_i.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layout_i);

        // First fetch. Until its reply arrives the pager has no adapter, so only the loading
        // animation, or the offline layout, is visible.
        getPleaseBuddhas();
    }

    /**
     * Starts one fetch of the shrine pages. Offline, it only shows networkLayout with its retry
     * button and sends nothing, so onPleaseResult does not run and the pager keeps whatever
     * adapter it already had. Online, it hides networkLayout, starts the loading animation and
     * posts the user id and token. Each reply, good or failed, ends in onPleaseResult, which stops
     * the animation and rebuilds the pages.
     */
    public void getPleaseBuddhas() {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        // networkLayout gets a white background on every call, whether or not it ends up visible.
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(RegHelper.isNetwork(this)) {
            // The loading drawable is an AnimationDrawable frame list. It is set on loadImage and
            // started here, and onPleaseResult later takes it off the view and hides the view.
            AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();

            JSONObject json = new JSONObject();
            App app = (App) this.getApplication();
            // With no signed-in user, getUserData gives null and both fields are sent as empty
            // strings; the request is still made rather than skipped.
            UserData user = app.getUserData();
            // JSONObject.put declares a checked JSONException. If it is thrown, it is only logged
            // and the request still goes out with whatever fields were already added.
            try {
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onRightResult hands the raw response body to onPleaseResult. onErrorResult passes
            // null instead, and onPleaseResult treats that null as a network failure.
            HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_SECOND_PLEASE, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String resultText) {
                    onPleaseResult(resultText);
                }

                @Override
                public void onErrorResult(String errorText) {
                    onPleaseResult(null);
                }
            });
        }
    }

    /**
     * Rebuilds buddhasList from a response body, or from null after a request error, and installs
     * a new BuddhasAdapter on the pager. A good reply has error_code 0 and a "data" array of
     * figures, each with its own "list" array of offerings. Any exception leaves errorCode at -1
     * with a localized message, and figures parsed before the failure stay in the list. The local
     * "礼佛" page is then appended on every path, so the pager gets at least one page even when
     * nothing could be parsed.
     */
    public void onPleaseResult(String resultText) {
        // Takes the drawable off loadImage and hides it, which ends the spinner started by
        // getPleaseBuddhas before any parsing is done.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        int errorCode = -1;
        String message = "";
        // A fresh list on every call, so the list held by the previous adapter is not changed
        // while the new one is being filled.
        buddhasList = new ArrayList<>();
        try {
            // A null body from onErrorResult cannot be parsed into an object, so that path goes
            // straight to the catch, which then picks the network message.
            JSONObject response = new JSONObject(resultText);
            // A missing or non-numeric error_code makes getInt throw. The catch then reports the
            // JSON error message, because resultText is not null on that path.
            errorCode = response.getInt("error_code");
            // The message is read before the code is tested, so the server's own text is ready for
            // the toast when error_code is nonzero.
            message = RegHelper.getJSONString(response, "message");
            // 处理
            if (errorCode == 0) {

                // The "data" value is fetched as text and parsed again into a JSONArray. A value
                // that is not an array makes the constructor throw, and the catch reports the JSON
                // error message.
                JSONArray array_i = new JSONArray(RegHelper.getJSONArrayText(response, "data"));
                for (int i = 0; i < array_i.length(); i++) {

                    JSONObject item_i = array_i.getJSONObject(i);
                    List<VenerateBuddhasPage.ChildObject> childlist = new ArrayList<>();
                    // Each figure's "list" of offerings is read the same way. An empty array gives
                    // an empty childlist, so every slot of that page shows its default image.
                    JSONArray array_j = new JSONArray(RegHelper.getJSONArrayText(item_i, "list"));
                    for(int j = 0; j < array_j.length(); j++) {
                        JSONObject item_j = array_j.getJSONObject(j);
                        // Arguments follow ChildObject's constructor order: title, typeid,
                        // coverpath_1, endtime, lifoid, coverpath, coverpath_desc. getView later
                        // uses typeid to choose the slot, coverpath_1 for the slot image, and
                        // coverpath, coverpath_desc and endtime for the dialog.
                        childlist.add(new VenerateBuddhasPage.ChildObject(
                                RegHelper.getJSONString(item_j, "title"),
                                RegHelper.getJSONInt(item_j, "typeid"),
                                RegHelper.getJSONString(item_j, "coverpath_1"),
                                RegHelper.getJSONString(item_j, "endtime"),
                                RegHelper.getJSONInt(item_i, "lifoid"),
                                RegHelper.getJSONString(item_j, "coverpath"),
                                RegHelper.getJSONString(item_j, "coverpath_desc")
                        ));
                    }

                    // One page per figure, in server order. The "id" field is what the offering
                    // taps send to TributePage, and the "lifoid" field is what the figure tap
                    // sends to PleaseBuddhas.
                    buddhasList.add(new VenerateBuddhasPage.BuddhasObject(
                            RegHelper.getJSONInt(item_i, "id"),
                            RegHelper.getJSONString(item_i, "title"),
                            RegHelper.getJSONInt(item_i, "typeid"),
                            RegHelper.getJSONString(item_i, "coverpath_1"),
                            RegHelper.getJSONString(item_i, "endtime"),
                            RegHelper.getJSONInt(item_i, "lifoid"),
                            childlist
                    ));
                }
            }
        } catch (Exception e) {
            // A failure at any point lands here, including one in the middle of the data array
            // after error_code was already read as 0.
            e.printStackTrace();
            // The code is forced back to -1 even if 0 had been read. For example, a reply with
            // error_code 0 but a broken "list" still gives a toast with the JSON error message,
            // and the figures before the broken one are kept.
            errorCode = -1;
            // The message is chosen by the body, not by the exception type. A null body means the
            // request failed and shows network_exception; any body that could not be parsed shows
            // json_exception.
            message = getResources().getString(resultText == null ? R.string.network_exception : R.string.json_exception);
        }

        App app = (App) this.getApplication();
        UserData userdata = app.getUserData();

        List<VenerateBuddhasPage.ChildObject> item_childlist = new ArrayList<>();
        // The local trailing page has id 0, typeid 0 and no offerings. Because its typeid is not
        // 1, every offering tap on it shows the "请先选择供奉的佛像" toast. Tapping its figure opens
        // PleaseBuddhas with lifoid 0.
        VenerateBuddhasPage.BuddhasObject item = new VenerateBuddhasPage.BuddhasObject(
                0,
                "礼佛",
                0,
                "",
                "",
                0,
                item_childlist
        );
        // Added after the parsed figures, so it is always the last page and is present even when
        // the fetch failed.
        buddhasList.add(item);

        // 刷新界面
        mAdapter = new VenerateBuddhasPage.BuddhasAdapter(this, buddhasList);
        // A new adapter replaces the previous one instead of going through updateDataList, so the
        // pager is handed a new data source on every reply.
        pagerview.setAdapter(mAdapter);
        // The toast covers server error codes as well as the -1 set by the catch. Code 0 shows
        // nothing.
        if (errorCode != 0) {
            doToast(message);
        }

        // 更新登录
        if (errorCode == 2) {
            // Clearing the stored user makes the next fetch send empty userid and token, as
            // getPleaseBuddhas does when no one is signed in.
            app.setUserData(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            getPleaseBuddhas();
        }
        else if(requestCode == REQUEST_BUDDHAS && resultCode == Activity.RESULT_OK && data != null) {
            if(data.getBooleanExtra("please", false)) {
                getPleaseBuddhas();
            }
        }
        else if(requestCode == REQUEST_TRIBUTE && resultCode == Activity.RESULT_OK && data != null) {
            if(data.getBooleanExtra("tribute", false)) {
                getPleaseBuddhas();
            }
        }
    }

    private class LayoutAdapter extends RecyclerView.Adapter<VenerateBuddhasPage.LayoutAdapter.SimpleViewHolder> {
        private Context mContext;
        private List<VenerateBuddhasPage.BuddhasObject> datalist;

        public LayoutAdapter(Context context, List<VenerateBuddhasPage.BuddhasObject> datalist) {
            mContext = context;
            this.datalist = datalist;
        }

        public void updateDataList(List<VenerateBuddhasPage.BuddhasObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        public class SimpleViewHolder extends RecyclerView.ViewHolder {

            public final ImageView appBack;
            public final TextView titleText;
            public final ImageView buddhaImage;
            public final ImageView flowerLeftImage;
            public final ImageView flowerRightImage;
            public final ImageView candleLeftImage;
            public final ImageView candleRightImage;
            public final ImageView burnerImage;
            public final ImageView plateLeftImage;
            public final ImageView plateRightImage;
            public final ImageView oilImage;
            public final ImageView bowltImage;

            public SimpleViewHolder(View view) {
                super(view);
                appBack = (ImageView) view.findViewById(R.id.appBack);
                titleText = (TextView) view.findViewById(R.id.titleText);
                buddhaImage = (ImageView) view.findViewById(R.id.buddhaImage);
                flowerLeftImage = (ImageView) view.findViewById(R.id.flowerLeftImage);
                flowerRightImage = (ImageView) view.findViewById(R.id.flowerRightImage);
                candleLeftImage = (ImageView) view.findViewById(R.id.candleLeftImage);
                candleRightImage = (ImageView) view.findViewById(R.id.candleRightImage);
                burnerImage = (ImageView) view.findViewById(R.id.burnerImage);
                plateLeftImage = (ImageView) view.findViewById(R.id.plateLeftImage);
                plateRightImage = (ImageView) view.findViewById(R.id.plateRightImage);
                oilImage = (ImageView) view.findViewById(R.id.oilImage);
                bowltImage = (ImageView) view.findViewById(R.id.bowltImage);
            }

        }

        @Override
        public VenerateBuddhasPage.LayoutAdapter.SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_venerate_buddhas, parent, false);
            return new VenerateBuddhasPage.LayoutAdapter.SimpleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final VenerateBuddhasPage.LayoutAdapter.SimpleViewHolder holder, int position) {
            final VenerateBuddhasPage.BuddhasObject data = datalist.get(position);
            List<VenerateBuddhasPage.ChildObject> childlist = data.childlist;
            if(childlist != null) {
                // 设置数据
                holder.titleText.setText(data.title);
                if(data.typeid == 1) {
                    TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.buddhaImage, data.coverpath_1, R.drawable.venerate_buddha_image);
                }

                VenerateBuddhasPage.ChildObject burnerItem = null;
                VenerateBuddhasPage.ChildObject candleItem = null;
                VenerateBuddhasPage.ChildObject plateItem = null;
                VenerateBuddhasPage.ChildObject iolItem = null;
                VenerateBuddhasPage.ChildObject flowerItem = null;
                for(VenerateBuddhasPage.ChildObject object : childlist) {
                    if(object.typeid == 2) { // 香炉
                        burnerItem = object;
                    }
                    if(object.typeid == 3) { // 烛台
                        candleItem = object;
                    }
                    if(object.typeid == 4) { // 果盘
                        plateItem = object;
                    }
                    if(object.typeid == 5) { // 油灯
                        iolItem = object;
                    }
                    if(object.typeid == 6) { // 鲜花
                        flowerItem = object;
                    }
                }
                TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.burnerImage, (burnerItem == null ? "" : burnerItem.coverpath_1), R.drawable.venerate_burner_default);
                TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.candleLeftImage, (candleItem == null ? "" : candleItem.coverpath_1), R.drawable.venerate_candle_default);
                TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.candleRightImage, (candleItem == null ? "" : candleItem.coverpath_1), R.drawable.venerate_candle_default);
                TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.plateLeftImage, (plateItem == null ? "" : plateItem.coverpath_1), R.drawable.venerate_plate_default);
                TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.plateRightImage, (plateItem == null ? "" : plateItem.coverpath_1), R.drawable.venerate_plate_default);
                TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.oilImage, (iolItem == null ? "" : iolItem.coverpath_1), R.drawable.venerate_oil_default);
                TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.flowerLeftImage, (flowerItem == null ? "" : flowerItem.coverpath_1), R.drawable.venerate_flower_default);
                TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.flowerRightImage, (flowerItem == null ? "" : flowerItem.coverpath_1), R.drawable.venerate_flower_default);
            }

            holder.appBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VenerateBuddhasPage.this.finish();
                }
            });

            holder.buddhaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VenerateBuddhasPage.this, PleaseBuddhas.class);
                    intent.putExtra("typeid", 1);
                    intent.putExtra("lifoid", data.lifoid);
                    VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_BUDDHAS);
                }
            });

            // 鲜花
            holder.flowerLeftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject flowerItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 6) { // 鲜花
                                flowerItem = object;
                            }
                        }

                        if (flowerItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 6);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            promptDialog.setMessageImage(flowerItem.coverpath, R.drawable.ic_venerate_bg);
                            promptDialog.setMessage(flowerItem.coverpath_desc + TCUtils.formattedTimeW(TCUtils.getTimeLong((TCUtils.getTimeLong(Integer.valueOf(flowerItem.endtime)*1000L)-System.currentTimeMillis()))) + "可重新选择贡品");
                            promptDialog.show();
                        }
                    }
                }
            });

            holder.flowerRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject flowerItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 6) { // 鲜花
                                flowerItem = object;
                            }
                        }

                        if (flowerItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 6);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            promptDialog.setMessageImage(flowerItem.coverpath, R.drawable.ic_venerate_bg);
                            promptDialog.setMessage(flowerItem.coverpath_desc + TCUtils.formattedTimeW(TCUtils.getTimeLong(Integer.valueOf(flowerItem.endtime)*1000L)-TCUtils.getTimeLong(System.currentTimeMillis())) + "可重新选择贡品");
                            promptDialog.show();
                        }
                    }
                }
            });

            // 蜡烛
            holder.candleLeftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject candleItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 3) { // 蜡烛
                                candleItem = object;
                            }
                        }

                        if (candleItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 3);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            promptDialog.setMessageImage(candleItem.coverpath, R.drawable.ic_venerate_bg);
                            promptDialog.setMessage(candleItem.coverpath_desc + TCUtils.formattedTimeW(TCUtils.getTimeLong(Integer.valueOf(candleItem.endtime)*1000L)-TCUtils.getTimeLong(System.currentTimeMillis())) + "可重新选择贡品");
                            promptDialog.show();
                        }
                    }
                }
            });

            holder.candleRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject candleItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 3) { // 蜡烛
                                candleItem = object;
                            }
                        }

                        if (candleItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 3);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            promptDialog.setMessageImage(candleItem.coverpath, R.drawable.ic_venerate_bg);
                            promptDialog.setMessage(candleItem.coverpath_desc + TCUtils.formattedTimeW(TCUtils.getTimeLong(Integer.valueOf(candleItem.endtime)*1000L)-TCUtils.getTimeLong(System.currentTimeMillis())) + "可重新选择贡品");
                            promptDialog.show();
                        }
                    }
                }
            });

            // 香炉
            holder.burnerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject burnerItem = null;
                        for (VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if (object.typeid == 2) { // 香炉
                                burnerItem = object;
                            }
                        }

                        if (burnerItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 2);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            promptDialog.setMessageImage(burnerItem.coverpath, R.drawable.ic_venerate_bg);
                            promptDialog.setMessage(burnerItem.coverpath_desc + TCUtils.formattedTimeW(TCUtils.getTimeLong(Integer.valueOf(burnerItem.endtime)*1000L)-TCUtils.getTimeLong(System.currentTimeMillis())) + "可重新选择贡品");
                            promptDialog.show();
                        }
                    }
                }
            });

            // 果盘
            holder.plateLeftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject plateItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 4) { // 果盘
                                plateItem = object;
                            }
                        }

                        if (plateItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 4);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            promptDialog.setMessageImage(plateItem.coverpath, R.drawable.ic_venerate_bg);
                            promptDialog.setMessage(plateItem.coverpath_desc + TCUtils.formattedTimeW(TCUtils.getTimeLong(Integer.valueOf(plateItem.endtime)*1000L)-TCUtils.getTimeLong(System.currentTimeMillis())) + "可重新选择贡品");
                            promptDialog.show();
                        }
                    }
                }
            });

            holder.plateRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject plateItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 4) { // 果盘
                                plateItem = object;
                            }
                        }

                        if (plateItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 4);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            promptDialog.setMessageImage(plateItem.coverpath, R.drawable.ic_venerate_bg);
                            promptDialog.setMessage(plateItem.coverpath_desc + TCUtils.formattedTimeW(TCUtils.getTimeLong(Integer.valueOf(plateItem.endtime)*1000L)-TCUtils.getTimeLong(System.currentTimeMillis())) + "可重新选择贡品");
                            promptDialog.show();
                        }
                    }
                }
            });

            // 油灯
            holder.oilImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject iolItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 5) { // 油灯
                                iolItem = object;
                            }
                        }

                        if (iolItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 5);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            promptDialog.setMessageImage(iolItem.coverpath, R.drawable.ic_venerate_bg);
                            promptDialog.setMessage(iolItem.coverpath_desc + TCUtils.formattedTimeW(TCUtils.getTimeLong(Integer.valueOf(iolItem.endtime)*1000L)-TCUtils.getTimeLong(System.currentTimeMillis())) + "可重新选择贡品");
                            promptDialog.show();
                        }
                    }
                }
            });

            // 圣水
            holder.bowltImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptDialog.setMessage("水代表心境，提醒人们要清澈如水也要心无波澜");
                    promptDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }

    }

    /**
     * Adapter that feeds the pager one item_venerate_buddhas view per BuddhasObject, in list
     * order. getView draws the figure, the title and eight offering slots. It then sets every
     * click listener again, so the listeners use the figure bound at this position and not one
     * left on a reused view.
     */
    class BuddhasAdapter extends BaseAdapter {

        private Context context = null;
        /**
         * The same list object the activity built in onPleaseResult, kept by reference.
         */
        private List<VenerateBuddhasPage.BuddhasObject> datalist = null;

        public BuddhasAdapter(Context context, List<VenerateBuddhasPage.BuddhasObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        public void updateDataList(List<VenerateBuddhasPage.BuddhasObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Includes the local trailing page, so after any reply the count is at least 1.
            return datalist.size();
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
            VenerateBuddhasPage.BuddhasAdapter.ViewHolder holder = null;
            // A new view is inflated only when the pager has none to reuse. Its child views are
            // looked up once and stored in the tag, and a reused view gets its holder back from
            // the tag without searching again.
            if(convertView == null) {
                holder = new VenerateBuddhasPage.BuddhasAdapter.ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_venerate_buddhas, null);
                holder.appBack = (ImageView) convertView.findViewById(R.id.appBack);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
                holder.buddhaImage = (ImageView) convertView.findViewById(R.id.buddhaImage);
                holder.flowerLeftImage = (ImageView) convertView.findViewById(R.id.flowerLeftImage);
                holder.flowerRightImage = (ImageView) convertView.findViewById(R.id.flowerRightImage);
                holder.candleLeftImage = (ImageView) convertView.findViewById(R.id.candleLeftImage);
                holder.candleRightImage = (ImageView) convertView.findViewById(R.id.candleRightImage);
                holder.burnerImage = (ImageView) convertView.findViewById(R.id.burnerImage);
                holder.plateLeftImage = (ImageView) convertView.findViewById(R.id.plateLeftImage);
                holder.plateRightImage = (ImageView) convertView.findViewById(R.id.plateRightImage);
                holder.oilImage = (ImageView) convertView.findViewById(R.id.oilImage);
                holder.bowltImage = (ImageView) convertView.findViewById(R.id.bowltImage);
                convertView.setTag(holder);
            }
            else {
                holder = (VenerateBuddhasPage.BuddhasAdapter.ViewHolder) convertView.getTag();
            }

            // Declared final so the anonymous listeners below can use it. Each listener keeps the
            // figure bound at this call, even if the view is reused later for another position.
            final VenerateBuddhasPage.BuddhasObject data = datalist.get(position);
            // The parse path always gives a list, possibly empty, so the loop below runs zero or
            // more times without a null check.
            List<VenerateBuddhasPage.ChildObject> childlist = data.childlist;
            // 设置数据
            holder.titleText.setText(data.title);
            // The figure image is loaded for every page whatever its typeid, with
            // venerate_buddha_image as the fallback. The local page passes an empty URL together
            // with that drawable.
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.buddhaImage, data.coverpath_1, R.drawable.venerate_buddha_image);

            VenerateBuddhasPage.ChildObject burnerItem = null;
            VenerateBuddhasPage.ChildObject candleItem = null;
            VenerateBuddhasPage.ChildObject plateItem = null;
            VenerateBuddhasPage.ChildObject iolItem = null;
            VenerateBuddhasPage.ChildObject flowerItem = null;
            // Picks at most one offering per slot type. If two children share a typeid, the later
            // one wins. For example, with plates A then B, B's coverpath_1 is shown. Types outside
            // 2 to 6 are ignored.
            for(VenerateBuddhasPage.ChildObject object : childlist) {
                if(object.typeid == 2) { // 香炉
                    burnerItem = object;
                }
                if(object.typeid == 3) { // 烛台
                    candleItem = object;
                }
                if(object.typeid == 4) { // 果盘
                    plateItem = object;
                }
                if(object.typeid == 5) { // 油灯
                    iolItem = object;
                }
                if(object.typeid == 6) { // 鲜花
                    flowerItem = object;
                }
            }
            // Each slot is set on every bind so a reused view cannot keep the previous page's
            // offering. The candle, plate and flower pairs show the same item on both sides. A
            // missing item passes an empty URL with that slot's default drawable.
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.burnerImage, (burnerItem == null ? "" : burnerItem.coverpath_1), R.drawable.venerate_burner_default);
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.candleLeftImage, (candleItem == null ? "" : candleItem.coverpath_1), R.drawable.venerate_candle_default);
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.candleRightImage, (candleItem == null ? "" : candleItem.coverpath_1), R.drawable.venerate_candle_default);
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.plateLeftImage, (plateItem == null ? "" : plateItem.coverpath_1), R.drawable.venerate_plate_default);
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.plateRightImage, (plateItem == null ? "" : plateItem.coverpath_1), R.drawable.venerate_plate_default);
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.oilImage, (iolItem == null ? "" : iolItem.coverpath_1), R.drawable.venerate_oil_default);
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.flowerLeftImage, (flowerItem == null ? "" : flowerItem.coverpath_1), R.drawable.venerate_flower_default);
            TCUtils.showSquarepicWithUrl(VenerateBuddhasPage.this, holder.flowerRightImage, (flowerItem == null ? "" : flowerItem.coverpath_1), R.drawable.venerate_flower_default);

            // Each page has its own back button because the fixed title bar is hidden while a
            // network is available. Tapping it closes the activity.
            holder.appBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VenerateBuddhasPage.this.finish();
                }
            });

            // Tapping the figure is not checked against typeid, so it works on every page, the
            // local one included. It sends typeid 1 and the figure's lifoid. The reply comes back
            // as REQUEST_BUDDHAS and triggers a refetch when "please" is true.
            holder.buddhaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VenerateBuddhasPage.this, PleaseBuddhas.class);
                    intent.putExtra("typeid", 1);
                    intent.putExtra("lifoid", data.lifoid);
                    VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_BUDDHAS);
                }
            });

            // 鲜花
            holder.flowerLeftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offerings are accepted only for a page whose figure has typeid 1. The local
                    // page has typeid 0, so it always stops here with the toast.
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        // The slot's offering is looked up again at tap time, because the
                        // bind-time locals above are reassigned in their loop, so the listener
                        // cannot use them. This local hides the outer variable of the same name,
                        // and the last match wins here too.
                        VenerateBuddhasPage.ChildObject flowerItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 6) { // 鲜花
                                flowerItem = object;
                            }
                        }

                        // An empty slot opens TributePage for offering type 6. The figure's id,
                        // not its lifoid, is sent under the "lifoid" key. The reply returns as
                        // REQUEST_TRIBUTE, and a true "tribute" extra triggers a refetch.
                        if (flowerItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 6);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            long time = System.currentTimeMillis() /1000;
                            // endtime is a decimal string of seconds on the same scale as
                            // currentTimeMillis divided by 1000, a division that drops any partial
                            // second. For example, endtime "5000" at 4400 seconds gives xtime 600,
                            // so the dialog appears. At 5000 seconds or later, xtime is 0 or below
                            // and the slot opens the tribute page again.
                            long xtime = Long.valueOf(flowerItem.endtime) - time;
                            // A positive remaining time shows the offering and the time until it
                            // can be replaced. Otherwise the tribute page opens as if nothing
                            // were placed.
                            if(xtime > 0) {
                                promptDialog.setMessageImage(flowerItem.coverpath, R.drawable.venerate_flower_default);
                                promptDialog.setMessage(flowerItem.coverpath_desc);
                                // formattedTimeW receives the remaining seconds; the fixed suffix
                                // is appended after the formatted duration.
                                promptDialog.setMessageTime(TCUtils.formattedTimeW(xtime) + "可重新选择贡品");
                                promptDialog.show();
                            }
                            else {
                                Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                                intent.putExtra("typeid", 6);
                                intent.putExtra("lifoid", data.id);
                                VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                            }
                        }
                    }
                }
            });

            // The right flower repeats the left flower's logic, offering type 6, so tapping either
            // side of the pair behaves the same.
            holder.flowerRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject flowerItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 6) { // 鲜花
                                flowerItem = object;
                            }
                        }

                        if (flowerItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 6);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            long time = System.currentTimeMillis() /1000;
                            long xtime = Long.valueOf(flowerItem.endtime) - time;
                            if(xtime > 0) {
                                promptDialog.setMessageImage(flowerItem.coverpath, R.drawable.venerate_flower_default);
                                promptDialog.setMessage(flowerItem.coverpath_desc);
                                promptDialog.setMessageTime(TCUtils.formattedTimeW(xtime) + "可重新选择贡品");
                                promptDialog.show();
                            }
                            else {
                                Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                                intent.putExtra("typeid", 6);
                                intent.putExtra("lifoid", data.id);
                                VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                            }
                        }
                    }
                }
            });

            // 蜡烛
            holder.candleLeftImage.setOnClickListener(new View.OnClickListener() {
                // Candle slot, offering type 3. It follows the same steps as the flower: a typeid
                // 1 gate, a lookup at tap time, then either TributePage or a countdown dialog with
                // the candle drawable as fallback.
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject candleItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 3) { // 蜡烛
                                candleItem = object;
                            }
                        }

                        if (candleItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 3);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            long time = System.currentTimeMillis() /1000;
                            // Same seconds comparison as the flower. If the result is positive the
                            // dialog is shown; otherwise the candle slot counts as free.
                            long xtime = Long.valueOf(candleItem.endtime) - time;
                            if(xtime > 0) {
                                promptDialog.setMessageImage(candleItem.coverpath, R.drawable.venerate_candle_default);
                                promptDialog.setMessage(candleItem.coverpath_desc);
                                promptDialog.setMessageTime(TCUtils.formattedTimeW(xtime) + "可重新选择贡品");
                                promptDialog.show();
                            }
                            else {
                                Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                                intent.putExtra("typeid", 3);
                                intent.putExtra("lifoid", data.id);
                                VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                            }
                        }
                    }
                }
            });

            // Right candle, sharing type 3 with the left one. Both views of the pair open the same
            // tribute type and show the same placed item.
            holder.candleRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject candleItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 3) { // 蜡烛
                                candleItem = object;
                            }
                        }

                        if (candleItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 3);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            long time = System.currentTimeMillis() /1000;
                            long xtime = Long.valueOf(candleItem.endtime) - time;
                            if(xtime > 0) {
                                promptDialog.setMessageImage(candleItem.coverpath, R.drawable.venerate_candle_default);
                                promptDialog.setMessage(candleItem.coverpath_desc);
                                promptDialog.setMessageTime(TCUtils.formattedTimeW(xtime) + "可重新选择贡品");
                                promptDialog.show();
                            }
                            else {
                                Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                                intent.putExtra("typeid", 3);
                                intent.putExtra("lifoid", data.id);
                                VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                            }
                        }
                    }
                }
            });

            // 香炉
            holder.burnerImage.setOnClickListener(new View.OnClickListener() {
                // Incense burner slot, offering type 2. It has no left and right pair, so this is
                // its only handler.
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject burnerItem = null;
                        for (VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if (object.typeid == 2) { // 香炉
                                burnerItem = object;
                            }
                        }

                        if (burnerItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 2);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            long time = System.currentTimeMillis() /1000;
                            // Remaining seconds for the burner; a result of 0 or below sends the
                            // user to TributePage with typeid 2 rather than showing the dialog.
                            long xtime = Long.valueOf(burnerItem.endtime) - time;
                            if(xtime > 0) {
                                promptDialog.setMessageImage(burnerItem.coverpath, R.drawable.venerate_burner_default);
                                promptDialog.setMessage(burnerItem.coverpath_desc);
                                promptDialog.setMessageTime(TCUtils.formattedTimeW(xtime) + "可重新选择贡品");
                                promptDialog.show();
                            }
                            else {
                                Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                                intent.putExtra("typeid", 2);
                                intent.putExtra("lifoid", data.id);
                                VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                            }
                        }
                    }
                }
            });

            // 果盘
            holder.plateLeftImage.setOnClickListener(new View.OnClickListener() {
                // Left fruit plate, offering type 4. The flow matches the other slots, with the
                // plate drawable as the dialog fallback.
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject plateItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 4) { // 果盘
                                plateItem = object;
                            }
                        }

                        if (plateItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 4);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            long time = System.currentTimeMillis() /1000;
                            long xtime = Long.valueOf(plateItem.endtime) - time;
                            if(xtime > 0) {
                                promptDialog.setMessageImage(plateItem.coverpath, R.drawable.venerate_plate_default);
                                promptDialog.setMessage(plateItem.coverpath_desc);
                                promptDialog.setMessageTime(TCUtils.formattedTimeW(xtime) + "可重新选择贡品");
                                promptDialog.show();
                            }
                            else {
                                Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                                intent.putExtra("typeid", 4);
                                intent.putExtra("lifoid", data.id);
                                VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                            }
                        }
                    }
                }
            });

            // Right fruit plate, sharing type 4 with the left plate.
            holder.plateRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject plateItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 4) { // 果盘
                                plateItem = object;
                            }
                        }

                        if (plateItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 4);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            long time = System.currentTimeMillis() /1000;
                            // If the plate's endtime has passed, the else branch reopens
                            // TributePage for type 4 with the figure's id, the same as for an
                            // empty slot.
                            long xtime = Long.valueOf(plateItem.endtime) - time;
                            if(xtime > 0) {
                                promptDialog.setMessageImage(plateItem.coverpath, R.drawable.venerate_plate_default);
                                promptDialog.setMessage(plateItem.coverpath_desc);
                                promptDialog.setMessageTime(TCUtils.formattedTimeW(xtime) + "可重新选择贡品");
                                promptDialog.show();
                            }
                            else {
                                Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                                intent.putExtra("typeid", 4);
                                intent.putExtra("lifoid", data.id);
                                VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                            }
                        }
                    }
                }
            });

            // 油灯
            holder.oilImage.setOnClickListener(new View.OnClickListener() {
                // Oil lamp slot, offering type 5, the last server-backed slot. Like the burner it
                // is a single view.
                @Override
                public void onClick(View v) {
                    if(data.typeid != 1) {
                        VenerateBuddhasPage.this.doToast("请先选择供奉的佛像");
                    }
                    else {
                        VenerateBuddhasPage.ChildObject iolItem = null;
                        for(VenerateBuddhasPage.ChildObject object : data.childlist) {
                            if(object.typeid == 5) { // 油灯
                                iolItem = object;
                            }
                        }

                        if (iolItem == null) {
                            Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                            intent.putExtra("typeid", 5);
                            intent.putExtra("lifoid", data.id);
                            VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                        } else {
                            long time = System.currentTimeMillis() /1000;
                            // Remaining seconds for the lamp; the same rule as the other slots
                            // decides between the dialog and TributePage.
                            long xtime = Long.valueOf(iolItem.endtime) - time;
                            if(xtime > 0) {
                                promptDialog.setMessageImage(iolItem.coverpath, R.drawable.venerate_oil_default);
                                promptDialog.setMessage(iolItem.coverpath_desc);
                                promptDialog.setMessageTime(TCUtils.formattedTimeW(xtime) + "可重新选择贡品");
                                promptDialog.show();
                            }
                            else {
                                Intent intent = new Intent(VenerateBuddhasPage.this, TributePage.class);
                                intent.putExtra("typeid", 5);
                                intent.putExtra("lifoid", data.id);
                                VenerateBuddhasPage.this.startActivityForResult(intent, REQUEST_TRIBUTE);
                            }
                        }
                    }
                }
            });

            // 圣水
            holder.bowltImage.setOnClickListener(new View.OnClickListener() {
                // The water bowl does not check typeid or look at childlist. It works on every
                // page, the local one included, and shows fixed text with the bundled
                // venerate_bowl_water image and an empty URL.
                @Override
                public void onClick(View v) {
                    promptDialog.setMessageImage("", R.drawable.venerate_bowl_water);
                    promptDialog.setMessage("水代表心境，提醒人们要清澈如水也要心无波澜");
                    // The time text is passed explicitly, like the image and message, because the
                    // dialog is shared with the offering slots.
                    promptDialog.setMessageTime("");
                    promptDialog.show();
                }
            });
            // Returns either the new or the reused view, now bound to this position's figure and
            // listeners.
            return convertView;
        }

        /**
         * Cached child views of one inflated item. It is stored as the view's tag so getView can
         * reuse a view without looking its children up again.
         */
        class ViewHolder {
            public ImageView appBack;
            public TextView titleText;
            public ImageView buddhaImage;
            public ImageView flowerLeftImage;
            public ImageView flowerRightImage;
            public ImageView candleLeftImage;
            public ImageView candleRightImage;
            public ImageView burnerImage;
            public ImageView plateLeftImage;
            public ImageView plateRightImage;
            public ImageView oilImage;
            public ImageView bowltImage;
        }
    }

    /**
     * One pager page. typeid 1 marks a figure that can receive offerings. id is what the offering
     * taps send to TributePage under "lifoid", and lifoid is what the figure tap sends to
     * PleaseBuddhas. childlist holds the offerings placed before it.
     */
    class BuddhasObject {
        int id;
        String title;
        int typeid;
        String coverpath_1;
        String endtime;
        int lifoid;
        /**
         * Never null on the paths shown: parsed figures get a filled or empty list, and the local
         * page gets an empty one.
         */
        List<VenerateBuddhasPage.ChildObject> childlist;

        /**
         * Fields are stored exactly as given, including the list reference, so the adapter sees
         * later changes made to that list.
         */
        public BuddhasObject(int id, String title, int typeid, String coverpath_1, String endtime, int lifoid, List<VenerateBuddhasPage.ChildObject> childlist) {
            this.id = id;
            this.title = title;
            this.typeid = typeid;
            this.coverpath_1 = coverpath_1;
            this.endtime = endtime;
            this.lifoid = lifoid;
            this.childlist = childlist;
        }
    }

    /**
     * One placed offering. typeid chooses its slot: 2 burner, 3 candles, 4 plates, 5 lamp, 6
     * flowers. coverpath_1 is the slot image, coverpath and coverpath_desc fill the dialog, and
     * endtime holds the seconds value at which the slot can be chosen again.
     */
    class ChildObject {
        String title;
        int typeid;
        String coverpath_1;
        /**
         * Kept as text and turned into a number only when a slot is tapped, by Long.valueOf in the
         * slot handlers.
         */
        String endtime;
        int lifoid;
        String coverpath;
        String coverpath_desc;

        /**
         * Argument order must match the call in onPleaseResult, which passes title, typeid,
         * coverpath_1, endtime, lifoid, coverpath, coverpath_desc.
         */
        public ChildObject(String title, int typeid, String coverpath_1, String endtime, int lifoid, String coverpath, String coverpath_desc) {
            this.title = title;
            this.typeid = typeid;
            this.coverpath_1 = coverpath_1;
            this.endtime = endtime;
            this.lifoid = lifoid;
            this.coverpath = coverpath;
            this.coverpath_desc = coverpath_desc;
        }
    }

}
