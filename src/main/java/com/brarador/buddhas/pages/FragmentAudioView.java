/*
 * Shows a paged, pull-to-refresh list of audio items for one category and tag, sorted by an order
 * the user picks from a dropdown menu. newInstance packs the ids, the order menu list and an
 * optional preloaded page into the arguments, and initVariables reads them back into fields;
 * initViews and initData read statulist and audiolist, so those fields must be filled first.
 * Refresh and load-more both go through getAudioListData, which posts a JSON request and hands the
 * reply to onAudioResult under the shared syncObject lock. load_page holds the page last requested
 * and curr_page the page last accepted. Tapping a row turns the whole list into a play queue for
 * the player.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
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
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.PopWinMenu;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.PracticeAudio;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ScrollableHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAudioView extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {

    Activity baseActivity = null;

    App appDefault = null;
    int widthPixels = 1080;
    LayoutInflater mInflater = null;

    /**
     * PAGE_FROM is the number of the first page; load_page and curr_page start one below it,
     * meaning no page has been accepted yet, so a load-more at that point asks for curr_page + 1 =
     * 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    LoadingDialog loadDialog = null;
    TwinklingRefreshLayout refreshLayout = null;
    LinearLayout statuLayout = null;
    TextView statuText = null;
    ImageView statuImage = null;
    ListView listView = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * The single list the adapter shows: a refresh replaces its contents and a load-more appends
     * to it.
     */
    List<PracticeAudio> datalist = null;
    AudioAdapter mAdapter = null;

    HttpSubtask mRequest;
    StatuMenu menuSelected = null;
    List<StatuMenu> statulist;
    PopWinMenu popWinShare = null;

    private ArrayList<PracticeAudio> audiolist;
    private int cateid;
    private int tagid;
    /**
     * The lock taken both when a request is started and when its result is handled, so replacing
     * mRequest, moving the page counters and changing datalist never interleave.
     */
    Object syncObject;

    /**
     * The bundle keys used here must match the ones initVariables reads; datas may be empty, in
     * which case initData starts a network refresh instead.
     */
    public static FragmentAudioView newInstance(int cate, int tag, ArrayList<StatuMenu> mlist, ArrayList<PracticeAudio> datas) {
        Bundle bundle = new Bundle();
        bundle.putInt("cateid", cate);
        bundle.putInt("tagid", tag);
        bundle.putParcelableArrayList("statulist", mlist);
        bundle.putParcelableArrayList("datalist", datas);

        FragmentAudioView videoFm = new FragmentAudioView();
        videoFm.setArguments(bundle);
        return videoFm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(baseActivity);
        syncObject = new Object();

        datalist = new ArrayList<>();

        loadDialog = new LoadingDialog(baseActivity);
    }

    @Override
    public void initVariables(Bundle bundle) {
        if (bundle != null) {
            cateid = bundle.getInt("cateid");
            tagid = bundle.getInt("tagid");
            statulist = bundle.getParcelableArrayList("statulist");
            audiolist = bundle.getParcelableArrayList("datalist");
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_view, null);

        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        statuLayout = (LinearLayout) v.findViewById(R.id.statuLayout);
        statuText = (TextView) v.findViewById(R.id.statuText);
        statuImage = (ImageView) v.findViewById(R.id.statuImage);
        listView = (ListView) v.findViewById(R.id.listView);

        networkLayout = (LinearLayout) v.findViewById(R.id.networkLayout);
        networkBttn = (TextView) v.findViewById(R.id.networkBttn);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getAudioListData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getAudioListData(false);
            }
        });
        final LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        final LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);

        // The first menu entry is the default order, and menuSelected.id is sent as "order" with
        // every request.
        if (statulist.size() > 0) {
            menuSelected = statulist.get(0);
            statuText.setText(menuSelected.title);
        }

        statuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopuWindow(statuImage);
            }
        });

        // The retry button on the no-network panel loads again through the refresh layout, the
        // same path a pull-down takes.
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
        if (audiolist.size() > 0) {
            datalist.clear();
            datalist.addAll(audiolist);
            if (mAdapter == null) {
                mAdapter = new AudioAdapter(mInflater, datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
            // The preloaded list from the arguments counts as the first page, so the next
            // load-more is meant to continue after it. curr_page is set to PAGE_FROM here.
            load_page = PAGE_FROM + 1;
            curr_page = PAGE_FROM;
        } else {
            refreshLayout.startRefresh();
        }
    }

    /**
     * The popup is built once and reused; losing focus dismisses it, and it is made focusable
     * before each show so that focus loss can happen.
     */
    private void setPopuWindow(View view) {
        if (popWinShare == null) {
            AdapterView.OnItemClickListener paramOnClickListener = new OnItemClickListener();
            popWinShare = new PopWinMenu(baseActivity, statulist, paramOnClickListener);
            popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        popWinShare.dismiss();
                    }
                }
            });
        }
        popWinShare.setFocusable(true);
        popWinShare.showAsDropDown(view, 0, 0);
        popWinShare.update();
    }

    /**
     * @ 获取音频数据
     */
    private void getAudioListData(final boolean refresh) {
        // Skips the load when the fragment is detached, since everything below uses the activity
        // and the views.
        if (!(isAdded() && getActivity() != null)) {
            return;
        }


        // The no-network panel is only toggled while the list is empty, so items already shown
        // stay visible when the connection drops.
        if (datalist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }
        // Without a network no request is sent and the refresh or load-more indicator is
        // finished here.
        if (!RegHelper.isNetwork(baseActivity)) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }

        synchronized (syncObject) {

            // Any request still running is cancelled before a new one takes its place in mRequest.
            if (mRequest != null) {
                mRequest.cancle();
            }

            // A refresh always asks for the first page; a load-more asks for the page after the
            // last accepted one, e.g. curr_page 2 gives load_page 3.
            load_page = refresh ? PAGE_FROM : (curr_page + 1);

            App app = (App) baseActivity.getApplication();
            UserData userData = app.getUserData();
            JSONObject json = new JSONObject();
            try {
                json.put("type", 3);
                json.put("type_id", tagid);
                json.put("gid_two", cateid);
                // An empty userid is sent when no user data is stored.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("order", menuSelected.id);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks take the same lock and end in onAudioResult; the error path passes a
            // null response.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_AUDIO_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(final String response) {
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

    private void onAudioResult(final String response, final boolean refresh) {
        // Accepts a result only when load_page is the first page or exactly one past curr_page,
        // e.g. once page 3 is accepted curr_page becomes 3, so another result while load_page is
        // still 3 fails this check and is dropped.
        if (!(load_page == PAGE_FROM || load_page == curr_page + 1)) {
            return;
        }

        int error_code = -1;
        String message = "";

        // A null response makes this parse throw, and the catch then picks the network-exception
        // message; a reply that cannot be parsed picks the JSON-exception message instead.
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {

                json = json.getJSONObject("data");

                // The old items are cleared only after a valid reply has arrived, so a failed
                // refresh leaves the current list in place.
                if (refresh) {
                    datalist.clear();
                }
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "audioList"));
                for (int i = 0; i < array.length(); i++) {
                    json = array.getJSONObject(i);

                    datalist.add(new PracticeAudio(
                            RegHelper.getJSONInt(json, "audio_id"),
                            RegHelper.getJSONString(json, "name"),
                            RegHelper.getJSONString(json, "play_num"),
                            RegHelper.getJSONString(json, "time_str"),
                            RegHelper.getJSONString(json, "time_int"),
                            RegHelper.getJSONString(json, "create_time"),
                            RegHelper.getJSONString(json, "read_time")));
                }
                // Gives the refresh layout the number of items this page returned.
                refreshLayout.finishData(array.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = baseActivity.getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // The indicator for the direction that was started is finished whether the reply succeeded
        // or failed.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        // curr_page moves forward only on success, so a failed load-more asks for the same page
        // again next time, e.g. curr_page 2 fails at 3 and the retry again requests 3.
        if (error_code == 0) {
            if (mAdapter == null) {
                mAdapter = new AudioAdapter(mInflater, datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
            curr_page = load_page;
        } else {
            // error_code 2 also clears the stored user data before the message is shown.
            if (error_code == 2) {
                App app = (App) baseActivity.getApplication();
                app.setUserData(null);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every item in datalist is copied in the same order, so position indexes the same item in the
     * queue; the audio id is passed as a string both as each entry's file_id and as the id of the
     * item to start with.
     */
    private void setSongPlayer(PracticeAudio item, int position) {
        List<ASDownBean> list = new ArrayList<>();
        for (int i = 0; i < datalist.size(); i++) {
            PracticeAudio data = datalist.get(i);
            ASDownBean object = new ASDownBean();
            object.file_id = String.valueOf(data.audio_id);
            object.file_name = data.name;
            object.play_num = data.play_num;
            object.time_str = data.time_str;
            object.time_int = data.time_int;
            object.create_time = data.create_time;
            object.read_time = data.read_time;
            list.add(object);
        }
        AppUtils.MusicPlayTo(getBaseActivity(), list, "" + item.audio_id, position, 2);
    }

    /**
     * The adapter keeps the list reference it is given, and the fragment always passes datalist
     * itself, so its edits reach the screen once updateAdapter calls notifyDataSetChanged.
     */
    class AudioAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<PracticeAudio> audioList;

        public AudioAdapter(LayoutInflater inflater, List<PracticeAudio> list) {
            mInflater = inflater;
            audioList = list;
        }

        public void updateAdapter(List<PracticeAudio> list) {
            audioList = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return audioList.size();
        }

        public Object getItem(int position) {
            return audioList.get(position);
        }

        /**
         * Rows have no id of their own, so the position stands in as the id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled row views are rebound here, and the click listener is replaced on each bind so
         * a tap plays the item now shown in that row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_audio_view, null);
            }

            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView numText = (TextView) convertView.findViewById(R.id.numText);
            TextView timesText = (TextView) convertView.findViewById(R.id.timesText);

            final PracticeAudio data = audioList.get(position);
            nameText.setText(data.name);
            numText.setText(data.play_num);
            timesText.setText(data.time_str);

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    setSongPlayer(data, position);
                }
            });

            return convertView;
        }
    }

    /**
     * Choosing an order stores it, updates the label, closes the popup and refreshes, so the list
     * reloads from the first page in the new order.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            menuSelected = statulist.get(position);
            statuText.setText(menuSelected.title);
            popWinShare.dismiss();

            refreshLayout.startRefresh();
        }
    }
}
