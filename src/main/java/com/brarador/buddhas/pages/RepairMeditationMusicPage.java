/*
 * Lets the user pick one background track from a list fetched from the server, and returns that
 * choice to the caller as an activity result. onCreate reads the currently chosen name from the
 * launching intent, then calls getPageData. getPageData shows a loading animation and posts the
 * user id and token. The success and error callbacks both go to onDataResult, which rebuilds
 * datalist, flags entries whose name matches musicName and binds the list to the grid through
 * ItemAdapter. Tapping a cell runs setItemSelected, and the confirm button hands back the selected
 * entry's name and id.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.GlideRoundTransformation;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairMeditationMusicPage extends BaseActivity
{

    GridView gridView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    LoadingDialog loadDialog = null;

    /**
     * Rebuilt on every response. The adapter points at the same MusicData objects, so isSelect
     * changes made by setItemSelected appear after updateAdapterData.
     */
    List<MusicData> datalist = null;
    ItemAdapter mAdapter = null;

    /**
     * Name of the track chosen before this page opened. Preselection compares names, not ids.
     * getStringExtra yields null when the extra is absent, and equals on each entry's name then
     * matches nothing.
     */
    String musicName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.repair_meditation_music_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        this.loadDialog = new LoadingDialog(this);

        this.musicName = getIntent().getStringExtra("musicName");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("背景音乐");

        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("确定");

        this.gridView = (GridView) findViewById(R.id.gridView);
        this.loadImage = (ImageView) findViewById(R.id.loadImage);
        this.dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        this.dataImage = (ImageView) findViewById(R.id.dataImage);
        this.dataText = (TextView) findViewById(R.id.dataText);
        this.networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        this.networkBttn = (TextView) findViewById(R.id.networkBttn);

        appRightText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Scans the whole list and keeps the last entry flagged isSelect. If the list is
                // null (not loaded yet) or nothing is flagged, mData stays null and the toast asks
                // the user to choose.
                MusicData mData = null;
                if(datalist != null)
                {
                    for(MusicData object: datalist)
                    {
                        if(object.isSelect)
                        {
                            mData = object;
                        }
                    }
                }

                if(mData == null)
                {
                    doToast("请选择背景音乐");
                }
                else
                {
                    // The caller reads these two extras in onActivityResult. musicId carries the
                    // server's bgid for the entry.
                    Intent intent = new Intent();
                    intent.putExtra("musicName", mData.name);
                    intent.putExtra("musicId", mData.musicId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        this.networkBttn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getPageData();
            }
        });

        getPageData();


    }

    public void getPageData()
    {
        // The offline panel shows only when no network is detected, and then no request is sent.
        // The retry button is the way to try again.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if(RegHelper.isNetwork(this))
        {
            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            this.loadImage.setImageDrawable(anim);
            this.loadImage.setVisibility(View.VISIBLE);
            anim.start();

            JSONObject jData = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();

            try
            {
                // With no logged-in user, empty strings are sent instead of skipping the request,
                // and the server's error_code decides what follows.
                jData.put("userid", (userData == null ? "" : userData.getUserid()));
                jData.put("token", (userData == null ? "" : userData.getToken()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // Both callbacks go to onDataResult. Passing null on error makes the parse fail, and
            // the catch then picks the network-exception text because result is null.
            HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_MUSIC_LIST, jData, new HttpRequest.ResultListener()
            {
                @Override
                public void onRightResult(String result)
                {
                    onDataResult(result);
                }

                @Override
                public void onErrorResult(String errorMsg)
                {
                    onDataResult(null);
                }
            });
        }
    }

    public void onDataResult(String result)
    {
        this.loadImage.setImageDrawable(null);
        this.loadImage.setVisibility(View.GONE);

        // Replaced before parsing, so a failed response leaves an empty list rather than stale
        // entries. The adapter keeps its old list, because updateAdapterData runs only on success.
        // In that case the confirm button sees no selection.
        this.datalist = new ArrayList<>();

        // Starts at -1 so any parse failure takes the error branch. 0 means success and 2 forces a
        // fresh login.
        int code = -1;
        String message = "";

        try
        {
            JSONObject result_obj = new JSONObject(result);
            code = result_obj.getInt("error_code");
            message = RegHelper.getJSONString(result_obj, "message");
            if(code == 0)
            {
                String data = RegHelper.getJSONArrayText(result_obj, "data");
                JSONArray dataArr = new JSONArray(data);
                for(int i=0; i<dataArr.length(); i++)
                {
                    JSONObject object = dataArr.getJSONObject(i);
                    int bgid = RegHelper.getJSONInt(object, "bgid");
                    String title = RegHelper.getJSONString(object, "title");
                    String picurl = RegHelper.getJSONString(object, "picurl");
                    String mp3url = RegHelper.getJSONString(object, "mp3url");

                    MusicData mData = new MusicData(bgid, title, picurl, mp3url);
                    // Preselects by name. For example, if the caller passed its label text and
                    // that text equals an entry's title, that entry starts checked. If the label
                    // still shows a placeholder, no entry is flagged.
                    mData.isSelect = mData.name.equals(this.musicName);

                    this.datalist.add(mData);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            code = -1;
            // Distinguishes a missing response (null result) from a malformed one, using two
            // different string resources.
            message = result == null ? getResources().getString(R.string.network_exception):getResources().getString(R.string.json_exception);
        }

        if(code == 0)
        {
            // A successful but empty list shows the empty-state panel instead of the grid.
            this.dataLayout.setVisibility(datalist.size() > 0 ? View.GONE:View.VISIBLE);
            this.dataText.setText("暂无关注");

            // The adapter is created once. Later successful loads, such as a retry, only hand it
            // the new list.
            if(mAdapter == null)
            {
                this.mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
                this.gridView.setAdapter(mAdapter);
            }
            else
            {
                mAdapter.updateAdapterData(datalist);
            }
        }
        else
        {
            // Code 2 clears the stored user and opens the login page. This page stays open behind
            // it, and the server message is still toasted.
            if(code == 2)
            {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * Sets the flag only on entries whose name equals the tapped one and clears all others, so
     * several entries with the same title would all be marked. Then it refreshes the grid.
     */
    private void setItemSelected(MusicData mData)
    {
        for(MusicData object: datalist)
        {
            object.isSelect = object.name.equals(mData.name);
        }
        mAdapter.updateAdapterData(datalist);
    }

    /**
     * Adapter over the page's list. getView rebinds the cover and checkmark on every call, so
     * recycled cells always show the current isSelect.
     */
    class ItemAdapter extends BaseAdapter
    {
        LayoutInflater inflater = null;
        List<MusicData> datalist = null;

        public ItemAdapter(LayoutInflater inflater, List<MusicData> datalist)
        {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapterData(List<MusicData> datalist)
        {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return datalist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled cell when one is offered. Every per-item value, including the
            // click listener, is reset below.
            if(convertView == null)
            {
                convertView = this.inflater.inflate(R.layout.item_meditation_music, null);
            }

            MusicData mData = this.datalist.get(position);

            ImageView coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
            ImageView selectImage = (ImageView) convertView.findViewById(R.id.selectImage);

            // Loads the cover from its URL with rounded corners on all sides, using a transparent
            // placeholder while it loads.
            TCUtils.showTopCirclepicWithUrl(RepairMeditationMusicPage.this, coverImage, mData.imagepic, R.color.transparent, 10, GlideRoundTransformation.CornerType.ALL);
            selectImage.setSelected(mData.isSelect);

            // A fresh listener per bind captures this row's MusicData, so a recycled cell selects
            // the item it currently shows.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setItemSelected(mData);
                }
            });

            return convertView;
        }
    }

    /**
     * One track from the server response. name is the selection key, and musicId is the bgid
     * returned to the caller.
     */
    public static class MusicData
    {
        String name = "";
        String imagepic = "";
        int musicId = -1;
        String mp3url = "";

        boolean isSelect = false;

        public MusicData(int musicId, String name, String imagepic, String mp3url)
        {
            this.name = name;
            this.imagepic = imagepic;
            this.musicId = musicId;
            this.mp3url = mp3url;
            this.isSelect = false;
        }
    }
}
