/*
 * Shows the user's downloads in two tabs, finished and in progress, each split into an audio list
 * and a scripture list. Each list is loaded through ASDBHelper and drawn by its own BaseAdapter
 * subclass. Two ASDownManager instances, keyed "musics" and "books", receive start and pause
 * requests. Progress comes back through an "ASDOWN_ITEM_UPDATE" broadcast, which the inner
 * receiver copies into the in-progress lists before redrawing. Deletions go through one shared
 * confirmation dialog. Tapping a finished scripture opens the reader, either directly when offline
 * or after a detail request whose reply onEnshrineResult handles.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.DynamicDelDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ASBookHelper;
import com.brarador.buddhas.tools.ASDBHelper;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASDownManager;
import com.brarador.buddhas.tools.ASFileUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerLayout;
import com.brarador.buddhas.widget.PagesLayout;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * The receiver is registered in onCreate and unregistered in onDestroy. Every list field is
 * replaced wholesale whenever it is reloaded from the database, so each reload must also hand the
 * new list to the matching adapter, because each adapter keeps its own reference.
 */
public class MyLoaderPage extends BaseActivity {

    /**
     * Head-tab frames: index 0 of headTablayout is the finished page (alreadFrame) and index 1 is
     * the in-progress page (underwayFrame), as the head-tab listener maps them.
     */
    FrameLayout alreadFrame = null;
    FrameLayout underwayFrame = null;
    PagesLayout headTablayout = null;

    /**
     * Inner tabs of the finished page: position 0 selects the audio frame and position 1 the
     * scripture frame.
     */
    FrameLayout alreadAFrame = null;
    FrameLayout alreadSFrame = null;
    PagerLayout alreadTablayout = null;

    ListView alreadAListview = null;
    ListView alreadSListview = null;

    /**
     * Inner tabs of the in-progress page. Each list has a status toggle and a clear button; a
     * status toggle's selected state decides which download state is sent to the manager.
     */
    FrameLayout underwayAFrame = null;
    FrameLayout underwaySFrame = null;
    PagerLayout underwayTabLayout = null;
    TextView statusAText = null;
    TextView clearAText = null;
    ListView underwayAListview = null;
    TextView statusSText = null;
    TextView clearSText = null;
    ListView underwaySListview = null;

    ImageView loadImage = null;
    /**
     * Empty-state views shared by all four lists. Each tab switch, clear and delete rewrites
     * dataLayout's visibility and dataText for whichever list it just changed.
     */
    LinearLayout dataLayout = null;
    TextView dataText = null;
    ImageView dataImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Scripture items are always sent to scripDownManager and audio items to mDownloadManager;
     * onCreate obtains the two from ASDownManager.getInstance with the keys "books" and "musics".
     */
    ASDownManager scripDownManager = null;
    ASDownManager mDownloadManager = null;

    /**
     * Finished scripture list and its adapter. Item clicks and deletions index into this field, so
     * it must stay the same list the adapter shows.
     */
    List<ASDownBean> alreadSlist = null;
    AlreadSAdapter alreadSAdapter = null;

    List<ASDownBean> underwaySlist = null;
    UnderwaySAdapter underwaySdapter = null;

    List<ASDownBean> alreadAlist = null;
    AlreadAAdapter alreadAAdapter = null;

    /**
     * In-progress audio list. The broadcast receiver matches incoming beans against it by index
     * and file_id.
     */
    List<ASDownBean> underwayAlist = null;
    UnderwayAAdapter underwayAAdapter = null;

    /**
     * delectDialog is reused by every single delete and every clear-all, so each caller sets the
     * message and both buttons again before show(). netDialog is used only for the mobile-network
     * warning.
     */
    DynamicDelDialog delectDialog = null;
    DynamicDelDialog netDialog = null;
    LoadingDialog loadDialog = null;

    LoaderBroadcastReceiver loaderReceiver = null;


    /**
     * Keeps the in-progress rows in step with download progress. It reacts only to the
     * "ASDOWN_ITEM_UPDATE" action and reads the bean from the "ITEM_BEAN" extra.
     */
    class LoaderBroadcastReceiver extends BroadcastReceiver {
        public LoaderBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ASDOWN_ITEM_UPDATE".equals(intent.getAction())) {
                ASDownBean bean = (ASDownBean) intent.getSerializableExtra("ITEM_BEAN");
                // Beans without a file_id are dropped, because every match below compares file_id
                // with equals.
                if (bean == null || bean.file_id == null) {
                    return;
                }
                // file_type 1 is matched against the audio list and 2 against the scripture list;
                // any other type is ignored.
                if (bean.file_type == 1) {
                    for (int i = 0; i < underwayAlist.size(); i++) {
                        ASDownBean data = underwayAlist.get(i);
                        if (data.file_id.equals(bean.file_id)) {
                            // local_path is copied only at state 4, which the adapters label as
                            // finished, so earlier updates leave the stored path unchanged.
                            if (bean.downloadState == 4) {
                                data.local_path = bean.local_path;
                            }
                            data.currentSize = bean.currentSize;
                            data.file_size = bean.file_size;
                            data.downloadState = bean.downloadState;
                            // The first call copies the fields into the adapter's entry at i
                            // again, and the second redraws only that row. The index i is valid
                            // for the adapter only while underwayAlist is the same list the
                            // adapter holds.
                            underwayAAdapter.updateSingleRow(bean, i);
                            underwayAAdapter.updateSingleRow(underwayAListview, i);
                        }
                    }
                } else if (bean.file_type == 2) {
                    // Scripture updates are copied into every entry with a matching id, and then
                    // the whole list is redrawn instead of a single row.
                    for (ASDownBean data : underwaySlist) {
                        if (data.file_id.equals(bean.file_id)) {
                            data.currentSize = bean.currentSize;
                            data.file_size = bean.file_size;
                            data.downloadState = bean.downloadState;
                        }
                    }
                    Log.e("MyLoader", "currentSize: " + bean.currentSize);
                    // The same list object is passed back, so this call only triggers
                    // notifyDataSetChanged.
                    underwaySdapter.updateDataList(underwaySlist);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_loader_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // The receiver is registered for the activity's lifetime and removed in onDestroy.
        loaderReceiver = new LoaderBroadcastReceiver();
        IntentFilter loaderFilter = new IntentFilter();
        loaderFilter.addAction("ASDOWN_ITEM_UPDATE");
        // The three-argument registerReceiver with a flag exists from API 33.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(loaderReceiver, loaderFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loaderReceiver, loaderFilter);
        }

        loadDialog = new LoadingDialog(this);
        delectDialog = new DynamicDelDialog(this);
        netDialog = new DynamicDelDialog(this);

        // Both managers are created before any listener that calls down() or delete() can run.
        mDownloadManager = ASDownManager.getInstance(this, "musics");
        scripDownManager = ASDownManager.getInstance(this, "books");

        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setVisibility(View.GONE);

        // 1 is wifi; 2, 3 and 4 are mobile networks
        if (TCUtils.getNetWorkType(this) == 1) {
            // getNetWorkType is queried up to four times. On type 1 the warning is dismissed, on
            // types 2 to 4 it is shown, and any other value shows nothing.
            netDialog.dismiss();
        } else if (TCUtils.getNetWorkType(this) == 2 ||
                TCUtils.getNetWorkType(this) == 3 ||
                TCUtils.getNetWorkType(this) == 4) {
            netDialog.setMessage("施主，下载可能会消耗较多流量\n建议您使用无线网络下载");
            // Both buttons only dismiss the warning; neither one starts or stops a download.
            netDialog.setCloseButton("先不下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            netDialog.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            netDialog.show();
        }

        alreadFrame = (FrameLayout)findViewById(R.id.alreadFrame);
        underwayFrame = (FrameLayout)findViewById(R.id.underwayFrame);
        headTablayout = (PagesLayout)findViewById(R.id.headTablayout);

        alreadAFrame = (FrameLayout)findViewById(R.id.alreadAFrame);
        alreadSFrame = (FrameLayout)findViewById(R.id.alreadSFrame);
        alreadTablayout = (PagerLayout)findViewById(R.id.alreadTablayout);
        alreadAListview = (ListView)findViewById(R.id.alreadAListview);
        alreadSListview = (ListView)findViewById(R.id.alreadSListview);

        loadImage = (ImageView)findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);

        dataLayout.setBackgroundColor(getResources().getColor(R.color.page_base_bg));
        dataText = (TextView)findViewById(R.id.dataText);
        dataImage = (ImageView)findViewById(R.id.dataImage);
        dataImage.setBackgroundResource(R.drawable.ic_no_follow);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);

        underwayAFrame = (FrameLayout)findViewById(R.id.underwayAFrame);
        underwaySFrame = (FrameLayout)findViewById(R.id.underwaySFrame);
        underwayTabLayout = (PagerLayout)findViewById(R.id.underwayTabLayout);
        statusAText = (TextView)findViewById(R.id.statusAText);
        clearAText = (TextView)findViewById(R.id.clearAText);
        underwayAListview = (ListView)findViewById(R.id.underwayAListview);
        statusSText = (TextView)findViewById(R.id.statusSText);
        clearSText = (TextView)findViewById(R.id.clearSText);
        underwaySListview = (ListView)findViewById(R.id.underwaySListview);

        // Switching head tabs updates the frames' selected state and puts the inner tab layout of
        // the chosen page back to its first position, the audio list.
        headTablayout.setOnPagesListener(new PagesLayout.OnPagesListener() {
            @Override
            public void onPageChange(int position) {
                alreadFrame.setSelected(position == 0);
                underwayFrame.setSelected(position == 1);

                if (position == 0) {
                    alreadTablayout.setPosition(0);
                }

                if (position == 1) {
                    underwayTabLayout.setPosition(0);
                }
            }
        });
        // Selects the finished page first. The frame click listeners attached next only forward to
        // the tab layout, so the listener above does all the work.
        headTablayout.setPosition(0);
        alreadFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headTablayout.setPosition(0);
            }
        });
        underwayFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headTablayout.setPosition(1);
            }
        });


        // First fill of the finished audio list. The empty state is decided from this list alone,
        // because audio is the page shown first.
        alreadAlist = ASDBHelper.getInstance().getAllMusicLocal();
        dataLayout.setVisibility(alreadAlist.size() > 0 ? View.GONE : View.VISIBLE);
        dataText.setText("暂无已下载音频");
        alreadAAdapter = new AlreadAAdapter(this, alreadAlist);
        alreadAListview.setAdapter(alreadAAdapter);

        // The scripture list is loaded now so its adapter has data, but it only affects the empty
        // state when its tab is chosen.
        alreadSlist = ASDBHelper.getInstance().getAllBookLocal(false);
        alreadSAdapter = new AlreadSAdapter(LayoutInflater.from(this), alreadSlist);
        alreadSListview.setAdapter(alreadSAdapter);

        // Each switch reloads the chosen list from the database, so items finished or deleted
        // elsewhere appear on return. dataLayout is hidden first and then shown again only if the
        // chosen list is empty.
        alreadTablayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                alreadAFrame.setSelected(position == 0);
                alreadSFrame.setSelected(position == 1);

                dataLayout.setVisibility(View.GONE);

                if (position == 0) {
                    alreadAlist = ASDBHelper.getInstance().getAllMusicLocal();
                    alreadAAdapter.updateListData(alreadAlist);
                    dataLayout.setVisibility(alreadAlist.size() > 0 ? View.GONE : View.VISIBLE);
                    dataText.setText("暂无已下载音频");
                }

                if (position == 1) {
                    alreadSlist = ASDBHelper.getInstance().getAllBookLocal(false);
                    alreadSAdapter.updateListData(alreadSlist);
                    dataLayout.setVisibility(alreadSlist.size() > 0 ? View.GONE : View.VISIBLE);
                    dataText.setText("暂无已下载经文");
                }
            }
        });
        // Marks the audio frame as selected directly, without going through alreadTablayout.
        alreadAFrame.setSelected(true);
        alreadAFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alreadTablayout.setPosition(0);
            }
        });
        alreadSFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alreadTablayout.setPosition(1);
            }
        });
        alreadAListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ASDownBean data = alreadAlist.get(position);
                // Hands the whole finished list, the tapped id as a string, its position and the
                // mode 2 to the player, so playback can continue through the list.
                AppUtils.MusicPlayTo(MyLoaderPage.this, alreadAlist, data.file_id + "", position, 2);
            }
        });
        alreadSListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ASDownBean data = alreadSlist.get(position);
                // Scripture taps go through getScriptureData, which decides between an offline
                // open and a server check.
                getScriptureData(data);
            }
        });


        // Both in-progress lists are loaded up front. Their status toggles start unselected, which
        // makes entering the tab send state -1 for every item.
        underwayAlist = ASDBHelper.getInstance().getAllMusicLoader();
        underwayAAdapter = new UnderwayAAdapter(LayoutInflater.from(this), underwayAlist);
        underwayAListview.setAdapter(underwayAAdapter);
        statusAText.setSelected(false);

        underwaySlist = ASDBHelper.getInstance().getAllLoaderBook();
        underwaySdapter = new UnderwaySAdapter(LayoutInflater.from(this), underwaySlist);
        underwaySListview.setAdapter(underwaySdapter);
        statusSText.setSelected(false);

        // Reloads the chosen in-progress list and then sends every item to its manager again. The
        // state is 1 if the toggle is selected and -1 otherwise, so simply opening the tab
        // dispatches the whole list.
        underwayTabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                underwayAFrame.setSelected(position == 0);
                underwaySFrame.setSelected(position == 1);

                dataLayout.setVisibility(View.GONE);

                if (position == 0) {
                    underwayAlist = ASDBHelper.getInstance().getAllMusicLoader();
                    underwayAAdapter.updateDataList(underwayAlist);

                    if (underwayAlist.size() > 0) {
                        if (statusAText.isSelected()) {
                            for (ASDownBean data : underwayAlist) {
                                data.downloadState = 1;
                                data.isLoader = true;
                                mDownloadManager.down(data);
                            }
                        } else {
                            for (ASDownBean data : underwayAlist) {
                                data.downloadState = -1;
                                data.isLoader = true;
                                mDownloadManager.down(data);
                            }
                        }
                    } else {
                        dataLayout.setVisibility(underwayAlist.size() > 0 ? View.GONE : View.VISIBLE);
                        dataText.setText("暂无音频下载");

                        if (underwayAlist.size() <= 0) {
                            statusAText.setEnabled(false);
                            clearAText.setEnabled(false);
                        }
                    }
                }

                if (position == 1) {
                    underwaySlist = ASDBHelper.getInstance().getAllLoaderBook();
                    underwaySdapter.updateDataList(underwaySlist);
                    if (underwaySlist.size() > 0) {
                        if (statusSText.isSelected()) {
                            for (ASDownBean data : underwaySlist) {
                                data.downloadState = 1;
                                data.isLoader = true;
                                scripDownManager.down(data);
                            }
                        } else {
                            for (ASDownBean data : underwaySlist) {
                                data.downloadState = -1;
                                data.isLoader = true;
                                scripDownManager.down(data);
                            }
                        }
                    } else {
                        dataLayout.setVisibility(underwaySlist.size() > 0 ? View.GONE : View.VISIBLE);
                        dataText.setText("暂无经文下载");

                        if (underwaySlist.size() <= 0) {
                            statusSText.setEnabled(false);
                            clearSText.setEnabled(false);
                        }
                    }
                }
            }
        });
        underwayAFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                underwayTabLayout.setPosition(0);
            }
        });
        underwaySFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                underwayTabLayout.setPosition(1);
            }
        });
        // Ignores clicks closer than 1500 ms to the last accepted one; currentTime is shared with
        // the row buttons in UnderwayAAdapter. For example, if a click at 10000 ms is accepted,
        // one at 11000 is dropped and one at 11600 is accepted.
        statusAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (0 == currentTime || System.currentTimeMillis() - currentTime > 1500) {
                    currentTime = System.currentTimeMillis();
                    // Flipping the selected state decides the broadcast: selected sends state 1
                    // with the label "全部开始", unselected sends -1 with "全部暂停". Every item gets
                    // isLoader = true.
                    statusAText.setSelected(!statusAText.isSelected());
                    if (statusAText.isSelected()) {
                        statusAText.setText("全部开始");
                        for (ASDownBean data : underwayAlist) {
                            data.downloadState = 1;
                            data.isLoader = true;
                            mDownloadManager.down(data);
                        }
                    } else {
                        statusAText.setText("全部暂停");
                        for (ASDownBean data : underwayAlist) {
                            data.downloadState = -1;
                            data.isLoader = true;
                            mDownloadManager.down(data);
                        }
                    }
                }
            }
        });
        // Clear-all for audio asks for confirmation, then, for each item, removes the database row
        // and the manager entry and deletes the local file if local_path names an existing file.
        clearAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delectDialog.setMessage("确定清空全部音频？");
                delectDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                delectDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (ASDownBean data : underwayAlist) {
                            ASDBHelper.getInstance().deleteMusicLoader(data);
                            mDownloadManager.delete(data);

                            if (data.local_path != null) {
                                File file = new File(data.local_path);
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                        // The list is reloaded from the database instead of being emptied locally,
                        // so the view shows exactly what the database still holds.
                        underwayAlist = ASDBHelper.getInstance().getAllMusicLoader();
                        underwayAAdapter.updateDataList(underwayAlist);
                        dataLayout.setVisibility(underwayAlist.size() > 0 ? View.GONE : View.VISIBLE);
                        dataText.setText("暂无音频下载");
                        dialog.dismiss();
                    }
                });
                delectDialog.show();
            }
        });

        // Same toggle as for audio but without the 1500 ms guard, so every click flips the state
        // and dispatches every scripture item.
        statusSText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusSText.setSelected(!statusSText.isSelected());
                if (statusSText.isSelected()) {
                    statusSText.setText("全部开始");
                    for (ASDownBean data : underwaySlist) {
                        data.downloadState = 1;
                        data.isLoader = true;
                        scripDownManager.down(data);
                    }
                } else {
                    statusSText.setText("全部暂停");
                    for (ASDownBean data : underwaySlist) {
                        data.downloadState = -1;
                        data.isLoader = true;
                        scripDownManager.down(data);
                    }
                }
            }
        });
        // Clear-all for scriptures works like the audio version but uses deleteLoaderBook and
        // scripDownManager.
        clearSText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delectDialog.setMessage("确定清空全部经文？");
                delectDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                delectDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (ASDownBean data : underwaySlist) {
                            ASDBHelper.getInstance().deleteLoaderBook(data);
                            scripDownManager.delete(data);

                            if (data.local_path != null) {
                                File file = new File(data.local_path);
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                        underwaySlist = ASDBHelper.getInstance().getAllLoaderBook();
                        underwaySdapter.updateDataList(underwaySlist);
                        dataLayout.setVisibility(underwaySlist.size() > 0 ? View.GONE : View.VISIBLE);
                        dataText.setText("暂无经文下载");
                        dialog.dismiss();
                    }
                });
                delectDialog.show();
            }
        });
    }

    /**
     * Time of the last accepted status or row-button click, in milliseconds. The value 0 means no
     * click has been accepted yet, so the first click always passes.
     */
    long currentTime;

    /**
     * Unregisters the receiver registered in onCreate, so no broadcast reaches the lists after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
        }
    }


    /**
     * Finished-audio adapter. It uses a ViewHolder so recycled rows skip the findViewById lookups,
     * and the item id is the position.
     */
    class AlreadAAdapter extends BaseAdapter {

        Context context = null;
        List<ASDownBean> datalist = null;

        public AlreadAAdapter(Context context, List<ASDownBean> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * Replaces the adapter's reference, so callers must pass the list they will index into
         * later.
         */
        public void updateListData(List<ASDownBean> datalist) {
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_myloader_alread_audio, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImage);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ASDownBean data = datalist.get(position);
            holder.nameText.setText(data.file_name);
            holder.timesText.setText("时长: " + data.time_str);
            holder.numText.setText(data.play_num);
            // The delete listener is set again on each bind, so a recycled row always deletes the
            // bean it currently shows.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAlreadItemAudioDelete(data);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            TextView timesText;
            TextView numText;
            ImageView deleteImage;
        }
    }


    /**
     * In-progress audio adapter. It binds progress, a state label and a per-row start or pause
     * button, and supports redrawing one row from the broadcast receiver.
     */
    private class UnderwayAAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ASDownBean> datalist;

        public UnderwayAAdapter(LayoutInflater mInflater, List<ASDownBean> datalist) {
            inflater = mInflater;
            this.datalist = datalist;
        }

        public void updateDataList(List<ASDownBean> datalist) {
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
        public View getView(final int position, View view, ViewGroup parent) {
            // There is no ViewHolder, so each bind looks up all seven child views again.
            if (view == null) {
                view = inflater.inflate(R.layout.item_myloader_underway_audio, null);
            }
            TextView titleText = (TextView) view.findViewById(R.id.titleText);
            TextView popNum = (TextView) view.findViewById(R.id.popNum);
            TextView timeText = (TextView) view.findViewById(R.id.timeText);
            ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
            TextView loaderText = (TextView) view.findViewById(R.id.loaderText);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            TextView progressText = (TextView) view.findViewById(R.id.progressText);

            final ASDownBean bean = datalist.get(position);
            titleText.setText(bean.file_name);
            popNum.setText(bean.play_num);
            timeText.setText(bean.time_str);

            // The bar's maximum is file_size cast to int, so sizes are counted in the same units
            // as currentSize.
            progressBar.setMax((int) bean.file_size);
            // Progress only moves forward on this bar: with the bar at 500 and currentSize 300 it
            // stays at 500, and with currentSize 800 it moves to 800.
            progressBar.setProgress((int) bean.currentSize > progressBar.getProgress() ? (int) bean.currentSize : progressBar.getProgress());
            progressText.setText(ASFileUtils.convertFileSize(bean.currentSize)
                    + "/" + ASFileUtils.convertFileSize(bean.file_size));
            // The text size goes back to 10 on each bind, because state 2 shrinks it to 6 and the
            // view may be reused.
            loaderText.setTextSize(10);
            // Maps downloadState to a label: -1 click to download, 1 waiting, 2 speed, 3 resume, 4
            // finished, 5 error, 6 connecting. Any other value keeps the label from the earlier
            // bind.
            switch (bean.downloadState) {
                case -1:
                    loaderText.setText("点击下载");
                    break;
                case 1:
                    loaderText.setText("等待下载");
                    break;
                case 2:
                    // shows the speed from the size stored at the previous refresh
                    if (loaderText.getTag() instanceof Long) {
                        loaderText.setText(ASFileUtils.convertFileSize(bean.currentSize - ((Long) loaderText.getTag())) + "/s");
                    }
                    // The size is stored after the label is set, so the next refresh measures from
                    // it. For example, a tag of 200000 and a currentSize of 450000 show
                    // convertFileSize(250000) + "/s". The first refresh in state 2 has no Long tag
                    // and leaves the text as it was.
                    loaderText.setTag(bean.currentSize);
                    loaderText.setTextSize(6);
                    break;
                case 3:
                    loaderText.setText("继续下载");
                    break;
                case 4:
                    loaderText.setText("下载完毕");
                    // Reaching state 4 reloads the whole in-progress list from the database during
                    // this bind, and that reload calls notifyDataSetChanged.
                    setUnderwayItemAudioDowned(bean);
                    break;
                case 5:
                    loaderText.setText("下载错误");
                    break;
                case 6:
                    loaderText.setText("连接中");
                    break;
            }
            // The row button acts on the label it currently shows, not on downloadState, and
            // shares the 1500 ms guard and currentTime with statusAText.
            loaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (0 == currentTime || System.currentTimeMillis() - currentTime > 1500) {
                        currentTime = System.currentTimeMillis();
                        if (v instanceof TextView) {
                            TextView textView = (TextView) v;
                            // Removes its own listener, so further clicks do nothing until the
                            // next getView binds a new one.
                            textView.setOnClickListener(null);
                            switch (textView.getText().toString()) {
                                // "点击下载" (click to download) and "继续下载" (resume) both send state
                                // -1 to the manager.
                                case "点击下载":
                                case "继续下载":
                                    bean.downloadState = -1;
                                    bean.isLoader = true;
                                    mDownloadManager.down(bean);
                                    break;
                                case "等待下载":
                                case "下载完毕":
                                case "下载错误":
                                case "连接中":
                                    break;
                                // Only the speed text from state 2 reaches this branch, and it
                                // sends state 1.
                                default: {
                                    bean.downloadState = 1;
                                    bean.isLoader = true;
                                    mDownloadManager.down(bean);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUnderwayItemAudioDelete(bean);
                }
            });
            return view;
        }

        /**
         * Copies progress into the entry at position only if the ids match, so a stale index
         * changes nothing.
         */
        public void updateSingleRow(ASDownBean bean, int position) {
            if (bean.file_id.equals(datalist.get(position).file_id)) {
                ASDownBean value = datalist.get(position);
                value.currentSize = bean.currentSize;
                value.file_size = bean.file_size;
                value.downloadState = bean.downloadState;
            }
        }

        private void updateSingleRow(ListView listView, int position) {
            if (listView != null) {
                // Converts the list position to a child index of the visible rows. If the row is
                // off screen, getChildAt returns null, getView inflates a detached view, and
                // nothing visible changes.
                View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                getView(position, view, listView);
            }
        }
    }

    /**
     * Confirms, then removes the item from the music manager and from the database, drops it from
     * alreadAlist and refreshes the adapter and empty state. No file is deleted here.
     */
    private void setAlreadItemAudioDelete(final ASDownBean data) {
        delectDialog.setMessage("确定删除此音频？");
        delectDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        delectDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDownloadManager.delete(data);

                ASDBHelper.getInstance().deleteBookWithChapters(data); //删除与音频相关的经文富文本相关信息
                ASDBHelper.getInstance().deleteMusicLocal(data);
                // remove(Object) takes out the first element equal to data; data was taken from
                // this same list in getView.
                alreadAlist.remove(data);
                alreadAAdapter.updateListData(alreadAlist);
                dataLayout.setVisibility(alreadAlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无已下载");
                dialog.dismiss();
            }
        });
        delectDialog.show();
    }

    /**
     * The bean parameter is not read. Instead, the list is rebuilt from getAllMusicLoader, so a
     * finished item leaves the view once the database no longer returns it.
     */
    private void setUnderwayItemAudioDowned(ASDownBean bean) {
        underwayAlist = ASDBHelper.getInstance().getAllMusicLoader();
        underwayAAdapter.updateDataList(underwayAlist);
        dataLayout.setVisibility(underwayAlist.size() > 0 ? View.GONE : View.VISIBLE);
        dataText.setText("暂无音频下载");
    }

    /**
     * Confirms, then removes the audio from the manager and from the loader table and drops it
     * from underwayAlist before refreshing.
     */
    private void setUnderwayItemAudioDelete(final ASDownBean data) {
        delectDialog.setMessage("确定删除此音频？");
        delectDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        delectDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDownloadManager.delete(data);

                ASDBHelper.getInstance().deleteMusicLoader(data);
                underwayAlist.remove(data);
                underwayAAdapter.updateDataList(underwayAlist);
                dataLayout.setVisibility(underwayAlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无下载音频");
                dialog.dismiss();
            }
        });
        delectDialog.show();
    }

    /**
     * Scripture counterpart of setUnderwayItemAudioDowned: it also ignores the bean and reloads
     * through getAllLoaderBook.
     */
    private void setUnderwayItemDowned(ASDownBean bean) {
        underwaySlist = ASDBHelper.getInstance().getAllLoaderBook();
        underwaySdapter.updateDataList(underwaySlist);
        dataLayout.setVisibility(underwaySlist.size() > 0 ? View.GONE : View.VISIBLE);
        dataText.setText("暂无经文下载");
    }

    /**
     * Finished-scripture adapter. getItem returns null and getItemId returns 0, so clicks are
     * resolved by position through alreadSlist instead.
     */
    class AlreadSAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        List<ASDownBean> datalist = null;

        public AlreadSAdapter(LayoutInflater mInflater, List<ASDownBean> datalist) {
            inflater = mInflater;
            this.datalist = datalist;
        }

        public void updateListData(List<ASDownBean> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.item_myloader_alread_scripture, null);
            }
            ImageView coverImage = (ImageView) view.findViewById(R.id.coverImage);
            TextView titleText = (TextView) view.findViewById(R.id.titleText);
            TextView contentText = (TextView) view.findViewById(R.id.contentText);
            TextView anchorText = (TextView) view.findViewById(R.id.anchorText);
            ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImage);

            final ASDownBean data = datalist.get(position);
            // Loads the cover from file_cover, with the default scripture image as the fallback
            // drawable.
            TCUtils.showSquarepicWithUrl(MyLoaderPage.this, coverImage, data.file_cover, R.drawable.image_default_scripture_loader);
            titleText.setText(data.file_name);
            contentText.setText(data.file_introduction);
            anchorText.setText(data.file_anchor);
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAlreadItemDelete(data);
                }
            });

            return view;
        }
    }

    /**
     * In-progress scripture adapter. It shows progress and a state label but has no per-row start
     * or pause button, so starting and pausing go through statusSText only.
     */
    private class UnderwaySAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<ASDownBean> datalist;

        public UnderwaySAdapter(LayoutInflater mInflater, List<ASDownBean> datalist) {
            inflater = mInflater;
            this.datalist = datalist;
        }

        public void updateDataList(List<ASDownBean> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.item_myloader_underway_scripture, null);
            }
            ImageView coverImage = (ImageView) view.findViewById(R.id.coverImage);
            TextView titleText = (TextView) view.findViewById(R.id.titleText);
            TextView contentText = (TextView) view.findViewById(R.id.contentText);
            TextView anchorText = (TextView) view.findViewById(R.id.anchorText);
            TextView loaderText = (TextView) view.findViewById(R.id.loaderText);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            TextView progressText = (TextView) view.findViewById(R.id.progressText);
            ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImage);

            final ASDownBean data = datalist.get(position);
            TCUtils.showSquarepicWithUrl(MyLoaderPage.this, coverImage, data.file_cover, R.drawable.image_default_scripture_loader);
            titleText.setText(data.file_name);
            contentText.setText(data.file_introduction);
            anchorText.setText(data.file_anchor);

            progressBar.setMax((int) data.file_size);
            // Same forward-only progress rule as the audio rows.
            progressBar.setProgress((int) data.currentSize > progressBar.getProgress() ? (int) data.currentSize : progressBar.getProgress());
            progressText.setText(ASFileUtils.convertFileSize(data.currentSize) + "/" + ASFileUtils.convertFileSize(data.file_size));

            // Same state-to-label mapping as the audio adapter, except that state 2 shows the
            // fixed text "正在下载" instead of a speed.
            switch (data.downloadState) {
                case -1:
                    loaderText.setText("点击下载");
                    break;
                case 1:
                    loaderText.setText("等待下载");
                    break;
                case 2:
                    loaderText.setText("正在下载");
                    break;
                case 3:
                    loaderText.setText("继续下载");
                    break;
                case 4:
                    loaderText.setText("下载完毕");
                    // State 4 rebuilds the scripture list from the database during this bind.
                    setUnderwayItemDowned(data);
                    break;
                case 5:
                    loaderText.setText("下载错误");
                    break;
                case 6:
                    loaderText.setText("连接中");
                    break;
            }

            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUnderwayItemDelete(data);
                }
            });
            return view;
        }
    }

    /**
     * Confirms, then dismisses first and removes the book and its chapters, its bookmark and the
     * stored start and end marks, which are reset to 0. It also deletes the file at local_path and
     * drops the book from the finished list.
     */
    private void setAlreadItemDelete(final ASDownBean book) {
        delectDialog.setMessage("确定删除此经文？");
        delectDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        delectDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ASDBHelper.getInstance().deleteBookWithChapters(book);
                ASBookHelper.getInstance().deleteBookMark(book.file_name);
                ASBookHelper.getInstance().setBookmarkStart(book.file_name, 0);
                ASBookHelper.getInstance().setBookmarkEnd(book.file_name, 0);

                File file = new File(book.local_path);
                file.delete();

                alreadSlist.remove(book);
                alreadSAdapter.updateListData(alreadSlist);
                dataLayout.setVisibility(alreadSlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无已下载");
            }
        });
        delectDialog.show();
    }


    /**
     * Confirms, then cancels the download in scripDownManager, removes the book with its chapters
     * and its bookmark, then deletes the loader row and drops the item from underwaySlist.
     */
    private void setUnderwayItemDelete(final ASDownBean data) {
        delectDialog.setMessage("确定删除此经文？");
        delectDialog.setCloseButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        delectDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scripDownManager.delete(data);

                ASDBHelper.getInstance().deleteBookWithChapters(data);
                ASBookHelper.getInstance().deleteBookMark(data.file_name);

                ASDBHelper.getInstance().deleteLoaderBook(data);
                underwaySlist.remove(data);
                underwaySdapter.updateDataList(underwaySlist);
                dataLayout.setVisibility(underwaySlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无经文下载");
                dialog.dismiss();
            }
        });
        delectDialog.show();
    }


    /**
     * Time of the last online tap in getScriptureData, used for a 3000 ms guard against repeated
     * requests.
     */
    private long mLastClickTime = 0;

    /**
     * Opens a finished scripture in DetailsScriptureReadPage. Offline, it opens at once from the
     * local bean; online, it first asks the server for details, and onEnshrineResult opens the
     * reader on success.
     */
    public void getScriptureData(final ASDownBean data) {
        if (!RegHelper.isNetwork(this)) {
            data.is_loader = 1;
            // A missing or empty encoding is filled in by ASBookHelper.getEncoding before the bean
            // is passed to the reader.
            if (data.book_encoding == null || TextUtils.isEmpty(data.book_encoding)) {
                data.book_encoding = ASBookHelper.getEncoding(data);
            }
            Intent intent0 = new Intent(this, DetailsScriptureReadPage.class);
            intent0.putExtra("book", data);
            startActivity(intent0);
        } else {
            // mLastClickTime is updated on every online tap, including those that send nothing.
            // For example, with taps at 0, 2000 and 4000 ms, only the first sends, because each
            // tap is measured from the one just before it.
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 3000) {
                loadDialog.show();

                App app = (App) getApplication();
                UserData userData = app.getUserData();

                JSONObject json = new JSONObject();
                try {
                    // A missing user sends an empty userid instead of skipping the request.
                    json.put("userid", userData == null ? "" : userData.getUserid());
                    json.put("jingwen_id", data.file_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both outcomes go to onEnshrineResult. The error path passes null, which the
                // parser there treats as a network failure.
                HttpRequest.getInstance().executePost(true, Constants.API_SCRIPTURE_LIST_DETAILS, json,
                        new HttpRequest.ResultListener() {
                            @Override
                            public void onRightResult(String result) {
                                onEnshrineResult(result, data);
                            }

                            @Override
                            public void onErrorResult(String message) {
                                onEnshrineResult(null, data);
                            }
                        });
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Dismisses the loading dialog and parses error_code and message. Code 0 opens the reader with
     * is_collect set; code 2 clears the stored user and opens LoginPage. Every nonzero code shows
     * message as a toast.
     */
    public void onEnshrineResult(String result, ASDownBean data) {
        loadDialog.dismiss();

        // These defaults stay in place if parsing fails, so any exception leads to the error
        // branch.
        int error_code = -1;
        String msg = "";
        int is_collect = 0;

        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            msg = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                // The other data fields are read, but their values are not kept; only is_collect
                // is carried into the bean.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    RegHelper.getJSONString(json, "jingwen_id");
                    RegHelper.getJSONString(json, "people_name");
                    RegHelper.getJSONString(json, "people_picurl");
                    RegHelper.getJSONString(json, "jingwen_name");
                    RegHelper.getJSONString(json, "jingwen_url");
                    RegHelper.getJSONString(json, "create_time");
                    is_collect = RegHelper.getJSONInt(json, "is_collect");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // The toast text depends on why parsing failed: a null result gives the
            // network-exception string, and any other failure gives the JSON-exception string.
            msg = getResources().getString((result == null ? R.string.network_exception : R.string.json_exception));
        }

        if (error_code == 0) {
            // is_loader = 1 is set on this path too, as in the offline path, before the bean is
            // passed to the reader.
            data.is_loader = 1;
            data.is_collect = is_collect;

            if (data.book_encoding == null || TextUtils.isEmpty(data.book_encoding)) {
                data.book_encoding = ASBookHelper.getEncoding(data);
            }

            Intent intent0 = new Intent(this, DetailsScriptureReadPage.class);
            intent0.putExtra("book", data);
            startActivity(intent0);
        } else {
            // error_code 2 logs the user out locally by clearing the App's user data and then
            // opens the login page; the toast is still shown after it.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
