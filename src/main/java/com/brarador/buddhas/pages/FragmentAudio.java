/*
 * Loads, for one cateid and attribute pair, a list of banner items and a list of categories from a
 * POST endpoint, and shows them as a horizontal gallery header above a ListView of category rows.
 * initData starts the refresh layout, whose listener calls getAudioData(true); that method
 * replaces any earlier request, and its callbacks hand the response to onAudioResult while holding
 * syncObject. onAudioResult refills gallerylist and datalist in place, stops the indicator, then
 * rebuilds the header and creates or refreshes the row adapter. A broadcast receiver registered in
 * initViews and unregistered in onDestroy reruns the same refresh. Taps on gallery items or row
 * pictures build ASDownBean playlists for AppUtils.MusicPlayTo, and a tap on a row opens
 * ListAudioPage.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.RecyclerGallery;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAudio extends ScrollAbleFragment {

    /**
     * Bundle key written by newInstance(int) and read back into mPosition by initVariables.
     */
    private final static String ARG_POSITION = "position";
    private int mPosition;
    /**
     * Sent as the request body fields in getAudioData; Bundle.getInt returns 0 when the factory
     * that was used did not store them.
     */
    private int cateid;
    private int attribute;


    BaseBroadcastReceiver mReceiver = null;
    Activity baseActivity = null;
    App appDefault = null;
    /**
     * Placeholder until onCreate reads the real screen width; GalleryAdapter sizes its item frames
     * from this value.
     */
    int widthPixels = 1080;
    LayoutInflater mInflater = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Created once in onCreate and cleared and refilled in place by onAudioResult, so the adapters
     * holding these same list objects see the new contents.
     */
    List<AudioObject> datalist = null;
    AudioAdapter mAdapter = null;
    LoadingDialog loadDialog = null;
    /**
     * Lock held while mRequest is replaced and while each response is handled, so a result is
     * never parsed while a new request is being set up.
     */
    Object syncObject = null;
    /**
     * Handle of the most recent request; getAudioData calls cancle on it before sending a new one.
     */
    HttpSubtask mRequest = null;

    /**
     * Inflated at most once by addHeaderView, so the ListView never gets a second copy of the
     * header.
     */
    View headerView = null;
    RecyclerGallery recyclerGallery = null;
    LinearLayout headerLayout = null;
    GalleryAdapter galleryAdapter;
    List<GalleryObject> gallerylist = null;

    /**
     * Stores only the position, so cateid and attribute both read as 0 in initVariables.
     */
    public static Fragment newInstance(int position) {
        FragmentAudio fragment = new FragmentAudio();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores only cateid and attribute, so mPosition reads as 0.
     */
    public static FragmentAudio newInstance(int cateid, int attribute) {

        Bundle bundle = new Bundle();
        bundle.putInt("cateid", cateid);
        bundle.putInt("attribute", attribute);
        FragmentAudio videoFm = new FragmentAudio();
        videoFm.setArguments(bundle);
        return videoFm;
    }

    /**
     * Needs an attached activity, because getActivity is dereferenced right away; creating both
     * lists here means they exist before any request callback can touch them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(baseActivity);
        loadDialog = new LoadingDialog(baseActivity);
        syncObject = new Object();
        gallerylist = new ArrayList<>();
        datalist = new ArrayList<>();
    }

    /**
     * Reads all three keys whichever factory built the fragment; absent keys come back as 0.
     */
    @Override
    public void initVariables(Bundle bundle) {
        mPosition = bundle.getInt(ARG_POSITION);

        cateid = bundle.getInt("cateid");
        attribute = bundle.getInt("attribute");

    }

    /**
     * Null until initViews has run.
     */
    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout attributes on the XML root are not applied.
        View v = inflater.inflate(R.layout.fragment_audio, null);

        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        listView = (ListView) v.findViewById(R.id.listView);
        loadImage = (ImageView) v.findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) v.findViewById(R.id.dataLayout);
        dataText = (TextView) v.findViewById(R.id.dataText);
        networkLayout = (LinearLayout) v.findViewById(R.id.networkLayout);
        networkBttn = (TextView) v.findViewById(R.id.networkBttn);

        // The receiver is registered on the activity, not the fragment, so onDestroy must remove
        // it from the same activity.
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        baseActivity.registerReceiver(mReceiver, filter);

        // Pull-to-refresh, initData and the retry button all end up here, so every load takes the
        // same path.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                getAudioData(true);
            }
        });

        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        // Load-more is off, and every shown caller passes refresh=true, so the finishLoadmore
        // branches run only if a caller passes false.
        refreshLayout.setEnableLoadmore(false);

        // Retries by starting the refresh animation, which fires the listener rather than calling
        // getAudioData directly.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });

        return v;
    }

    @Override
    protected void initData() {
        // Triggers the refresh listener, so the first load also shows the header animation.
        refreshLayout.startRefresh();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch only logs it.
        try {
            if (baseActivity != null && mReceiver != null) {
                baseActivity.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field; onAudioResult passes the field itself, so both names refer
     * to the same list.
     */
    private void addHeaderView(final List<GalleryObject> gallerylist) {
        if (headerView == null) {
            headerView = mInflater.inflate(R.layout.header_fragment_audio, null);
            headerLayout = (LinearLayout) headerView.findViewById(R.id.headerLayout);
            recyclerGallery = (RecyclerGallery) headerView.findViewById(R.id.recyclerGallery);
            listView.addHeaderView(headerView);
        }
        // The layout manager and adapter are rebuilt on every refresh, while the header view
        // itself is reused.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerGallery.setLayoutManager(linearLayoutManager);
        // Hides the whole gallery strip when the response held no banners.
        headerLayout.setVisibility(gallerylist.size() > 0 ? View.VISIBLE : View.GONE);

        galleryAdapter = new GalleryAdapter(mInflater, gallerylist);
        recyclerGallery.setAdapter(galleryAdapter);
        // Reports the view through setBrowseItemData, then passes every banner as the playlist
        // along with the clicked index. For example, a tap on item 2 of 5 sends 5 beans, the
        // fileid of item 2 and position 2.
        galleryAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                GalleryObject data = gallerylist.get(position);
                setBrowseItemData(data.id);
                AppUtils.onUmengEvent(getContext(), "audio_frequency_recommend", "title", data.name);

                List<ASDownBean> list = new ArrayList<>();
                for (int i = 0; i < gallerylist.size(); i++) {
                    GalleryObject value = gallerylist.get(i);
                    ASDownBean object = new ASDownBean();
                    object.file_id = String.valueOf(value.fileid);
                    object.file_name = value.name;
                    list.add(object);
                }
                AppUtils.MusicPlayTo(baseActivity, list, "" + data.fileid, position, 2);
            }
        });
    }

    private void getAudioData(boolean refresh) {

        // Network callbacks and broadcasts can arrive after the fragment is detached, when views
        // and resources are no longer usable.
        if (!isAdded()||getActivity()==null){
            return;
        }
        // The offline hint appears only when nothing is on screen; if data is already loaded, the
        // old list stays visible.
        if (datalist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }
        // Without a network no request is sent and no result arrives, so the refresh indicator is
        // stopped here for this attempt.
        if (!RegHelper.isNetwork(baseActivity)) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
        } else {
            // Replacing the request under the lock means a response being handled does not overlap
            // with setting up its successor.
            synchronized (syncObject) {
                if (mRequest != null) {
                    mRequest.cancle();
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("cateid", cateid);
                    json.put("attribute", attribute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On error, onAudioResult gets null. The JSONObject constructor then throws, and
                // the catch there picks the network_exception message.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_THIRD_HOME, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String response) {
                        synchronized (syncObject) {
                            onAudioResult(response, refresh);
                        }
                    }

                    @Override
                    public void onErrorResult(String errorMsg) {
                        synchronized (syncObject) {
                            onAudioResult(null, refresh);
                        }
                    }
                });
            }
        }
    }

    /**
     * Parses the response, refreshes both lists, and chooses one of three outcomes based on
     * error_code: update the views, clear user data, or show a toast.
     */
    private void onAudioResult(String response, boolean refresh) {
        if (!isAdded()||getActivity()==null){
            return;
        }
        // Starts at -1, so a failure before the code is read falls through to the toast branch.
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // The lists are cleared only when a data object is present; otherwise the previous
                // contents are kept.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    gallerylist.clear();
                    datalist.clear();

                    // Each big_banner entry becomes one GalleryObject, in response order.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "big_banner"));
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject jsonChild = array.getJSONObject(index);
                        int id = RegHelper.getJSONInt(jsonChild, "id");
                        int fileid = RegHelper.getJSONInt(jsonChild, "fileid");
                        String name = RegHelper.getJSONString(jsonChild, "name");
                        String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                        gallerylist.add(new GalleryObject(id, fileid, name, picurl));
                    }

                    array = new JSONArray(RegHelper.getJSONArrayText(json, "category"));
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject jsonChild = array.getJSONObject(index);
                        // This local shadows the field, so the request's cateid is not changed.
                        int cateid = RegHelper.getJSONInt(jsonChild, "cateid");
                        String title = RegHelper.getJSONString(jsonChild, "title");
                        String content = RegHelper.getJSONString(jsonChild, "content");

                        // Read with getJSONObject, so a category without this key throws. The
                        // lists stay cleared and partly filled, and the catch turns it into the
                        // json_exception toast.
                        JSONObject jsonThird = jsonChild.getJSONObject("postion");
                        int id = RegHelper.getJSONInt(jsonThird, "id");
                        int fileid = RegHelper.getJSONInt(jsonThird, "fileid");
                        String picurl = RegHelper.getJSONString(jsonThird, "picurl");
                        String name = RegHelper.getJSONString(jsonThird, "name");
                        PosObject posObject = new PosObject(id, fileid, picurl, name);

                        datalist.add(new AudioObject(cateid, title, content, posObject));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response means the request itself failed; a non-null one means it could not
            // be parsed.
            message = getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
        }

        // The indicator stops whatever the outcome, including the error branches below.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        if (error_code == 0) {
            // The empty-state view shows only when both lists are empty.
            dataLayout.setVisibility(datalist.size() > 0 || gallerylist.size() > 0 ? View.GONE : View.VISIBLE);
            if (refresh) {
                addHeaderView(gallerylist);
            }
            // The adapter is created on the first success only; later calls hand it the same
            // datalist and notify it.
            if (mAdapter == null) {
                mAdapter = new AudioAdapter(mInflater, datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
        } else if (error_code == 2) {
            ((App) baseActivity.getApplication()).setUserData(null);
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a POST with the item id and ignores both results; nothing is sent when there is no
     * network.
     */
    public void setBrowseItemData(int id) {
        if (RegHelper.isNetwork(baseActivity)) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_XIUXING_POSITION_VIEW, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                }

                @Override
                public void onErrorResult(String errorMsg) {
                }
            });
        }
    }


    /**
     * Refreshes only when the broadcast's extras carry both the expected fragmentId and pageId
     * values.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");
                if (fragmentId.equals("FragmentFourth")&&pageId.equals("FourthAudio")) {
                    getAudioData(true);
                }
            }
        }
    }

    /**
     * One row per category, backed by the same datalist object the fragment refills.
     */
    class AudioAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        List<AudioObject> datalist = null;

        public AudioAdapter(LayoutInflater inflater, List<AudioObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapter(List<AudioObject> datalist) {
            this.datalist = datalist;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already has its ViewHolder in the tag, so the findViewById lookups
            // run only once per inflated row.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_fragment_audio, null);
                holder = new ViewHolder();
                holder.pictureImage = (ImageView) convertView.findViewById(R.id.pictureImage);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
                holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                convertView.setTag(holder);
            }
            final AudioObject data = datalist.get(position);

            // The picture comes from the category's nested postion entry, with a placeholder shown
            // while it loads or if it fails.
            TCUtils.showSquarepicWithUrl(baseActivity, holder.pictureImage, data.posObject.picurl, R.drawable.image_default_audio);
            holder.titleText.setText(data.title);
            holder.contentText.setText(data.content);

            // The listeners are set again on every bind, so a recycled row acts on its current
            // item and not the one it showed before.
            holder.pictureImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ASDownBean> list = new ArrayList<>();
                    // The loop variable shadows the outer data, but the fileid passed below comes
                    // from the tapped row. The playlist holds every category's fileid without
                    // names, and position is the adapter index.
                    for (int i = 0; i < datalist.size(); i++) {
                        AudioObject data = datalist.get(i);
                        ASDownBean object = new ASDownBean();
                        object.file_id = String.valueOf(data.posObject.fileid);
                        list.add(object);
                    }
                    AppUtils.MusicPlayTo(baseActivity, list, "" + data.posObject.fileid, position, 2);
                }
            });

            // Opens the category page with its cateid and title and an empty fileid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.onUmengEvent(getContext(), "spiritual_audio_frequency", "title", data.title);
                    Intent intent = new Intent(baseActivity, ListAudioPage.class);
                    intent.putExtra("cateid", data.cateid);
                    intent.putExtra("title", data.title);
                    intent.putExtra("fileid", "");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView pictureImage;
            TextView titleText;
            TextView contentText;
        }

    }

    /**
     * One category parsed from the category array, with its nested postion entry.
     */
    class AudioObject {
        int cateid;
        String title;
        String content;
        PosObject posObject;

        public AudioObject(int cateid, String title, String content, PosObject posObject) {
            this.cateid = cateid;
            this.title = title;
            this.content = content;
            this.posObject = posObject;
        }
    }

    /**
     * Fields of a category's postion sub-object; fileid feeds the playlist and picurl feeds the
     * row picture.
     */
    class PosObject {
        int id;
        int fileid;
        String picurl;
        String name;

        public PosObject(int id, int fileid, String picurl, String name) {
            this.id = id;
            this.fileid = fileid;
            this.picurl = picurl;
            this.name = name;
        }
    }

    /**
     * Click callback from GalleryAdapter, passing the item view and its adapter position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Backs the horizontal banner strip; addHeaderView sets the click listener in the same call
     * that sets the adapter.
     */
    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        LayoutInflater inflater;
        List<GalleryObject> datalist;
        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        public GalleryAdapter(LayoutInflater inflater, List<GalleryObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.item_gallery_audio, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.lineView = view.findViewById(R.id.lineView);
            viewHolder.itemFrame = (FrameLayout) view.findViewById(R.id.itemFrame);
            viewHolder.galleryImage = (ImageView) view.findViewById(R.id.galleryImage);
            viewHolder.titleText = (TextView) view.findViewById(R.id.titleText);
            // Square frames of 168/750 of the screen width. For example, at 1080 pixels,
            // 1080*168/750 truncates to 241.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels * 168 / 750, widthPixels * 168 / 750);
            viewHolder.itemFrame.setLayoutParams(params);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            GalleryObject data = datalist.get(position);
            // The divider line shows only before the first item.
            viewHolder.lineView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            TCUtils.showCirclepicWithUrl(baseActivity, viewHolder.galleryImage, data.picurl, R.drawable.image_default_audio);
            viewHolder.titleText.setText(data.name);

            // The listener is attached only if one was set before binding, and position is
            // captured at bind time.
            if (mOnItemClickLitener != null) {
                viewHolder.galleryImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                    }
                });

            }

        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View lineView;
            FrameLayout itemFrame;
            ImageView galleryImage;
            TextView titleText;


            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * One banner entry: id is reported to setBrowseItemData, fileid feeds the playlist, and name
     * and picurl are displayed.
     */
    class GalleryObject {
        int id;
        int fileid;
        String name;
        String picurl;

        public GalleryObject(int id, int fileid, String name, String picurl) {
            this.id = id;
            this.fileid = fileid;
            this.name = name;
            this.picurl = picurl;
        }
    }


}
