/*
 * Loads one page of figure listings with a POST carrying cateid and attribute, and shows them in a
 * ListView: a header with one large banner and a horizontal gallery of small banners, then one row
 * per category. Every load goes through the pull-to-refresh layout: initData, the retry button and
 * a matching broadcast all call startRefresh, whose listener runs getFigureData. The response is
 * handled in onFigureResult under the same syncObject lock used to start the request. That method
 * refills gallerylist and datalist in place, then binds the header and the list adapter. Taps on
 * banners or rows report an analytics event and open a detail or list page; banner taps also post
 * a view record through setBrowseItemData.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class FragmentFigure extends ScrollAbleFragment {

    /**
     * Bundle key for the position argument; initVariables reads it back into mPosition.
     */
    private static final String ARG_POSITION = "position";

    private int mPosition;

    /**
     * Sets only the position, so initVariables reads cateid and attribute as 0, the default
     * Bundle.getInt gives for a missing key.
     */
    public static FragmentFigure newInstance(int position) {
        FragmentFigure f = new FragmentFigure();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * Sets no position, so mPosition reads as 0; cateid and attribute become the request body
     * fields in getFigureData.
     */
    public static FragmentFigure newInstance(int cateid, int attribute) {
        Bundle bundle = new Bundle();
        bundle.putInt("cateid", cateid);
        bundle.putInt("attribute", attribute);
        FragmentFigure videoFm = new FragmentFigure();
        videoFm.setArguments(bundle);
        return videoFm;
    }

    BaseBroadcastReceiver mReceiver = null;
    Activity baseActivity = null;
    App appDefault = null;
    /**
     * Fallback screen width until onCreate reads the real one; the banner height and gallery cell
     * sizes are derived from it.
     */
    int widthPixels = 1080;
    LayoutInflater mInflater = null;
    LoadingDialog loadDialog = null;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Creates the lock, both shared lists and the loading dialog; later methods use these without
     * null checks, so they must exist before any load starts.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(this.baseActivity);

        // Lock held while replacing mRequest and while a response is applied, so a new request and
        // a late result never interleave.
        syncObject = new Object();
        gallerylist = new ArrayList<>();
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(baseActivity);
    }


    @Override
    public void initVariables(Bundle bundle) {
        // Any key absent from the bundle reads as 0 here.
        mPosition = bundle.getInt(ARG_POSITION);
        cateid = bundle.getInt("cateid");
        attribute = bundle.getInt("attribute");
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_figure, null);
        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        listView = (ListView) v.findViewById(R.id.listView);
        networkLayout = (LinearLayout) v.findViewById(R.id.networkLayout);
        networkBttn = (TextView) v.findViewById(R.id.networkBttn);

        // Registered on the activity rather than the fragment; onDestroy unregisters it.
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        baseActivity.registerReceiver(mReceiver, filter);


        // Single entry point for loading: pull gestures, the retry button, initData and the
        // broadcast all end up here.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getFigureData();
            }
        });

        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        // Load-more is off, so each fetch replaces the whole page instead of appending.
        refreshLayout.setEnableLoadmore(false);


        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the refresh layout so the header animation runs and the
                // normal listener path is reused.
                refreshLayout.startRefresh();
            }
        });

        return v;
    }

    @Override
    protected void initData() {
        refreshLayout.startRefresh();
    }


    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps destruction from failing.
        try {
            if (baseActivity != null && mReceiver != null)
                baseActivity.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    int cateid = 0;
    int attribute = 0;
    Object syncObject = null;
    HttpSubtask mRequest = null;
    List<FigureObject> datalist = null;
    FigureAdapter mAdapter = null;
    View headerView = null;
    ImageView nominateImage = null;
    RecyclerGallery recyclerGallery = null;
    List<GalleryObject> gallerylist = null;

    /**
     * Inflates and attaches the header only on the first call; later calls rebind the same views
     * with new data.
     */
    private void addHeaderView(final int id, final int fileid, final String picurl, final List<GalleryObject> gallerylist) {
        if (headerView == null) {
            headerView = mInflater.inflate(R.layout.header_fragment_figure, null);
            nominateImage = (ImageView) headerView.findViewById(R.id.nominateImage);
            recyclerGallery = (RecyclerGallery) headerView.findViewById(R.id.recyclerGallery);
            listView.addHeaderView(headerView);
        }

        // Width -1 is MATCH_PARENT; height keeps a 750:320 ratio, e.g. widthPixels 1080 gives
        // 1080*320/750 = 460 after integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, widthPixels * 320 / 750);
        nominateImage.setLayoutParams(params);
        TCUtils.showSquarepicWithUrl(baseActivity, nominateImage, picurl, R.drawable.image_default_xiuxing_banner);
        nominateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view record uses the banner id, while the detail page and the analytics
                // event use fileid.
                setBrowseItemData(id);

                AppUtils.onUmengEvent(getContext(),"character_hot","character_id",""+fileid);

                Intent intent = new Intent(baseActivity, DetailsFigurePage.class);
                intent.putExtra("id", fileid);
                startActivity(intent);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerGallery.setLayoutManager(linearLayoutManager);
        // Hides the gallery strip when no small banners came back.
        recyclerGallery.setVisibility(gallerylist.size() > 0 ? View.VISIBLE : View.GONE);
        // A new adapter is built on every call over the passed list, which is the shared
        // gallerylist.
        galleryAdapter = new GalleryAdapter(mInflater, gallerylist);
        recyclerGallery.setAdapter(galleryAdapter);
        galleryAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the list when the click happens, so it sees whatever the latest refresh
                // put there.
                GalleryObject data = gallerylist.get(position);

                AppUtils.onUmengEvent(getContext(),"character_hot","character_id",""+data.fileid);

                setBrowseItemData(data.id);
                Intent intent = new Intent(baseActivity, DetailsFigurePage.class);
                intent.putExtra("id", data.fileid);
                startActivity(intent);
            }
        });
    }


    private void getFigureData() {
        // Skips work once the fragment is detached, since views and resources are unusable then.
        if (isAdded() && getActivity() != null) {
            // The offline notice is shown only while nothing has loaded, so previously loaded
            // content stays visible without a network.
            if (datalist.size() <= 0)
                networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);

            // Without a network no request is sent, so the refresh must be finished here or the
            // spinner would keep running.
            if (RegHelper.isNetwork(baseActivity)) {
                synchronized (syncObject) {
                    // Calls cancle on any earlier request so that only the newest one is meant to
                    // feed onFigureResult.
                    if (mRequest != null)
                        mRequest.cancle();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cateid", cateid);
                        jsonObject.put("attribute", attribute);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mRequest = HttpRequest.getInstance().executePost(false, Constants.API_THIRD_HOME, jsonObject, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String body) {
                            synchronized (syncObject) {
                                onFigureResult(body);
                            }
                        }

                        @Override
                        public void onErrorResult(String body) {
                            synchronized (syncObject) {
                                // A null body makes the JSONObject constructor fail, sending
                                // control to the catch block, which picks the network error
                                // message.
                                onFigureResult(null);
                            }
                        }
                    });
                }
            } else {
                refreshLayout.finishRefreshing();
            }
        }
    }

    GalleryAdapter galleryAdapter = null;

    /**
     * Parses the response, rebuilds both lists, then picks one outcome by error_code: 0 binds the
     * header and list, 2 clears the user data, anything else shows a toast.
     */
    private void onFigureResult(String body) {
        if (isAdded() && getActivity() != null) {
            int error_code;
            String message;

            // Header defaults used when the response has no big_banner: id 0, fileid 0 and an
            // empty picture URL.
            int id = 0, fileid = 0;
            String picurl = "";

            try {
                JSONObject jsonObject = new JSONObject(body);
                // A body without error_code throws here and ends in the catch block with
                // error_code -1.
                error_code = jsonObject.getInt("error_code");
                message = RegHelper.getJSONString(jsonObject, "message");
                if (error_code == 0) {
                    boolean optJSONObject = RegHelper.getJSONObjectText(jsonObject, "data");
                    // With error_code 0 but no data object, the lists are left untouched and the
                    // header is still bound with the defaults above.
                    if (optJSONObject) {
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                        String small_banner = RegHelper.getJSONArrayText(dataJSONObject, "small_banner");
                        String category = RegHelper.getJSONArrayText(dataJSONObject, "category");
                        optJSONObject = RegHelper.getJSONObjectText(dataJSONObject, "big_banner");
                        if (optJSONObject) {
                            jsonObject = dataJSONObject.getJSONObject("big_banner");
                            id = RegHelper.getJSONInt(jsonObject, "id");
                            fileid = RegHelper.getJSONInt(jsonObject, "fileid");
                            picurl = RegHelper.getJSONString(jsonObject, "picurl");
                        }

                        // Cleared in place, not replaced, because both adapters hold references to
                        // these same list objects.
                        gallerylist.clear();
                        datalist.clear();

                        // If either array string fails to parse, the lists may already be cleared
                        // or partly filled when the catch runs.
                        JSONArray smallbannerArray = new JSONArray(small_banner);
                        for (int i = 0; i < smallbannerArray.length(); i++) {
                            JSONObject singleObject = smallbannerArray.getJSONObject(i);
                            gallerylist.add(new GalleryObject(RegHelper.getJSONInt(singleObject, "id"),
                                    RegHelper.getJSONInt(singleObject, "fileid"),
                                    RegHelper.getJSONString(singleObject, "picurl")));

                        }

                        JSONArray categoryArray = new JSONArray(category);
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject singleObject = categoryArray.getJSONObject(i);
                            int cateid = RegHelper.getJSONInt(singleObject, "cateid");
                            String title = RegHelper.getJSONString(singleObject, "title");
                            String content = RegHelper.getJSONString(singleObject, "content");
                            // Every category entry must carry a postion object; getJSONObject
                            // throws when it is absent, which stops the loop and keeps only the
                            // rows added before it.
                            JSONObject postionObject = singleObject.getJSONObject("postion");
                            int id_pos = RegHelper.getJSONInt(postionObject, "id");
                            int fileid_pos = RegHelper.getJSONInt(postionObject, "fileid");
                            String picurl_pos = RegHelper.getJSONString(postionObject, "picurl");
                            PositionObject positionObject = new PositionObject(id_pos, fileid_pos, picurl_pos);
                            datalist.add(new FigureObject(cateid, title, content, positionObject));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Forces the toast branch below.
                error_code = -1;
                // A null body means the error callback fired, so the network message is used; any
                // other body failed parsing.
                message = getResources().getString(body == null ? R.string.network_exception : R.string.json_exception);
                // The lists may already be cleared or partly filled, so both adapters are told to
                // redraw what is left.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                if (galleryAdapter != null)
                    galleryAdapter.notifyDataSetChanged();
            }

            // Runs for every outcome, success or failure, so the refresh indicator always stops.
            refreshLayout.finishRefreshing();

            if (error_code == 0) {
                // The header is added before the first setAdapter call; ListView on older Android
                // versions rejects header views added after an adapter.
                addHeaderView(id, fileid, picurl, gallerylist);
                if (mAdapter == null) {
                    // Created once; later refreshes pass the same datalist to updateAdapter, which
                    // only triggers a redraw.
                    mAdapter = new FigureAdapter(mInflater, datalist);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateAdapter(datalist);
                }

            } else if (error_code == 2) {
                // Code 2 clears the user data on the application object and shows no message.
                App appDefault = (App) baseActivity.getApplication();
                appDefault.setUserData(null);
            } else {
                // Covers -1 from a failed parse and any other nonzero server code, showing the
                // server's message in the latter case.
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * One category row: its own cateid, text, and the featured entry shown as its picture.
     */
    class FigureObject {
        int cateid;
        String title;
        String content;
        PositionObject positionObject;

        public FigureObject(int cateid, String title, String content, PositionObject positionObject) {
            this.cateid = cateid;
            this.title = title;
            this.content = content;
            this.positionObject = positionObject;
        }
    }

    /**
     * Featured entry of a category; fileid is what the detail page is opened with.
     */
    class PositionObject {
        int id;
        int fileid;
        String picurl;

        public PositionObject(int id, int fileid, String picurl) {
            this.id = id;
            this.fileid = fileid;
            this.picurl = picurl;
        }
    }


    /**
     * Backs the ListView rows from a list of category rows it does not copy.
     */
    class FigureAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<FigureObject> datalist;

        public FigureAdapter(LayoutInflater inflater, List<FigureObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapter(List<FigureObject> datalist) {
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
            // Row ids are just positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the holder kept in the view tag for recycled rows; new rows are inflated and
            // tagged once.
            ViewHolder viewHolder = null;
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.item_fragment_figure, null);
                viewHolder = new ViewHolder();
                viewHolder.pictureImage = (ImageView) view.findViewById(R.id.pictureImage);
                viewHolder.titleText = (TextView) view.findViewById(R.id.titleText);
                viewHolder.contentText = (TextView) view.findViewById(R.id.contentText);
                view.setTag(viewHolder);
            }

            final FigureObject data = datalist.get(position);

            TCUtils.showSquarepicWithUrl(baseActivity, viewHolder.pictureImage, data.positionObject.picurl, R.drawable.image_default_audio);
            viewHolder.titleText.setText(data.title);
            viewHolder.contentText.setText(data.content);

            // Listeners are reattached on every bind so a recycled row acts on the data it now
            // shows.
            viewHolder.pictureImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the picture opens the detail page for the featured entry; the image
                    // consumes the click, so the row listener does not also fire.
                    AppUtils.onUmengEvent(getContext(),"character_hot","character_id",""+data.positionObject.fileid);

                    Intent intent = new Intent(baseActivity, DetailsFigurePage.class);
                    intent.putExtra("id", data.positionObject.fileid);
                    startActivity(intent);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping elsewhere on the row opens the category list page, passing its title
                    // and cateid.
                    AppUtils.onUmengEvent(getContext(),"character_master","title",data.title);

                    Intent intent = new Intent(baseActivity, ListFigurePage.class);
                    intent.putExtra("title", data.title);
                    intent.putExtra("cateid", data.cateid);
                    startActivity(intent);
                }
            });

            return view;
        }


        private class ViewHolder {
            ImageView pictureImage;
            TextView titleText, contentText;
        }
    }


    /**
     * One small banner: id is sent in the view record, fileid opens the detail page.
     */
    class GalleryObject {
        int id, fileid;
        String picurl;

        public GalleryObject(int id, int fileid, String picurl) {
            this.id = id;
            this.fileid = fileid;
            this.picurl = picurl;
        }
    }


    /**
     * Horizontal gallery adapter over the shared small-banner list; the click listener must be set
     * before items are bound, or the bound views get none.
     */
    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        LayoutInflater inflater;
        List<GalleryObject> datalist;
        private OnItemClickLitener mOnItemClickLitener;

        public GalleryAdapter(LayoutInflater inflater, List<GalleryObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }


        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        /**
         * Fields are filled in onCreateViewHolder rather than in this constructor.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView galleryImage;
            View lineView;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }


        @Override
        public int getItemCount() {
            return datalist.size();
        }

        @Override
        public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = inflater.inflate(R.layout.item_gallery_figure, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            viewHolder.galleryImage = (ImageView) itemView.findViewById(R.id.galleryImage);
            viewHolder.lineView = itemView.findViewById(R.id.lineView);

            // Square cells sized from screen width, e.g. 1080 gives 1080*172/750 = 247 pixels per
            // side.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPixels * 172 / 750, widthPixels * 172 / 750);
            viewHolder.galleryImage.setLayoutParams(params);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final GalleryAdapter.ViewHolder viewHolder, final int i) {
            // The divider view is shown only for the first item.
            viewHolder.lineView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            TCUtils.showSquarepicWithUrl(baseActivity, viewHolder.galleryImage, datalist.get(i).picurl, R.drawable.image_default_audio);
            // The click listener holds the position given at bind time and forwards it to the
            // fragment's handler.
            if (mOnItemClickLitener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, i);
                    }
                });
            }
        }
    }

    /**
     * Callback the gallery adapter uses to pass taps back to the fragment.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }


    //广播接收器
    class BaseBroadcastReceiver extends BroadcastReceiver {
        /**
         * Starts a refresh only when the extras name this page; the intent must carry both
         * fragmentId and pageId strings, since they are compared without null checks.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");
                if (fragmentId.equals("FragmentFourth") && pageId.equals("FourthFigure")) {
                    refreshLayout.startRefresh();
                }
            }
        }
    }

    /**
     * Posts a view record for the given id when a network is available; both callbacks are empty,
     * so the result is ignored and nothing on screen changes.
     */
    public void setBrowseItemData(int id) {
        if (RegHelper.isNetwork(baseActivity)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(true, Constants.API_XIUXING_POSITION_VIEW, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String body) {
                }

                @Override
                public void onErrorResult(String body) {
                }
            });
        }

    }

}
