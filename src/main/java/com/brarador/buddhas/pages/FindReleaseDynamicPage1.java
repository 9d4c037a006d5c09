/*
 * Screen for composing a post from text plus pictures, one video or one audio clip with a cover,
 * and sending it to the server. Media returned by the album, camera and audio pages through
 * onActivityResult lands in datalist or the audio_* fields. ImageAdapter draws datalist in the
 * grid, and setViewShowHide uses it with selectType to switch between the menu, the grid and the
 * audio card. On submit, setDataCommit picks a path: a lone video or the audio clip goes through
 * txugcHelper, pictures get a signature and then go through cosHelper, and plain text goes
 * straight to setDynamicData. Each path ends in setDynamicData and onDynamicResult, which returns
 * a result and closes the screen; isUpdate blocks a second submit while one is running.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.CheckPermission;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.ImageObject;
import com.brarador.buddhas.dialog.ImageShowDialog;
import com.brarador.buddhas.dialog.ListDynamicDialog;
import com.brarador.buddhas.dialog.ListDynamicsDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.ProgressBarDialog;
import com.brarador.buddhas.dialog.SelectObject;
import com.brarador.buddhas.dialog.SelectPictureDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.COSUploadHelper;
import com.brarador.buddhas.tencent.logic.TXUGCUploadHelper;
import com.brarador.buddhas.tools.InvalidSettingsProblem;
import com.brarador.buddhas.tools.UploadImageObject;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.QiniuCompressUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.utils.ZipUtils;
import com.brarador.buddhas.widget.MyLinearLayout;
import com.brarador.buddhas.widget.WrapGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindReleaseDynamicPage1 extends BaseActivity implements COSUploadHelper.OnCosUploadListener, TXUGCUploadHelper.ITXVideoPublishListener{
    /**
     * Request code used only by getPermissions; onRequestPermissionsResult reads the grant array
     * for this code in the order write storage, record audio, camera.
     */
    private final int GET_PERMISSION_REQUEST = 100; //权限申请自定义码
    /**
     * Callback for the most recent requestRuntimePermission call; a later call replaces it, so
     * only the latest pending request is answered.
     */
    private PermissionListener mListener; //运行时权限的回掉事件
    ScrollView mScrollView = null;

    /**
     * contentLayout is handed the scroll view and the edit box below; the audio card views after
     * it are filled from pic_url and the audio_* fields.
     */
    MyLinearLayout contentLayout = null;
    EditText contentEdit = null;
    TextView lengthText = null;
    LinearLayout menuLayout = null, picLayout = null, videoLayout = null, musicLayout = null;
    WrapGridView wrapGridview = null;
    FrameLayout musicFrame = null;  ImageView music_userImage =null;  TextView music_nameText = null;
    TextView music_timeText = null;TextView music_playText =null;ImageView musicDelImage = null;
    FrameLayout dynamicFrame = null;
    TextView dynamicText = null;

    /**
     * The spinner image runs while post types load; networkLayout appears only when offline, and
     * networkBttn retries the load.
     */
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    LoadingDialog loadDialog = null;
    SelectPictureDialog pictureDialog = null;
    ImageShowDialog imageDialog = null;

    ListDynamicDialog listDynamicDialog = null;
    ListDynamicsDialog listDialog = null;
    /**
     * Filled by onTypeResult and passed to listDialog, which shows it and marks the entry matching
     * select_id.
     */
    List<SelectObject> releaseTypeList = null;

    /**
     * Grid entries: media entries have isDefault true, and the add tile has isDefault false and no
     * paths. Every insert goes at size()-1 so the add tile stays last, and a video entry replaces
     * the whole list, so a video is the only entry.
     */
    List<ImagesObject> datalist = null;
    ImageAdapter mAdapter;

    COSUploadHelper cosHelper = null;
    TXUGCUploadHelper txugcHelper = null;
    ProgressBarDialog progressDialog = null;

    /**
     * Built by setDataCommit from datalist, given remote URLs by onCosUploadResult, then read by
     * setDynamicData for pic_list on the picture path.
     */
    List<UploadImageObject> uploadimage = null;

    public static final int REQUEST_ACTIVITY_CAMERA = 4;
    public static final int REQUEST_PHONE_IMAGE = 2;
    public static final int REQUEST_AUDIO_SETTING = 5;//音乐选择
    /**
     * selectType is 1 for pictures, 2 for video and 3 for audio; the picker buttons, the share
     * intent and the audio result set it, and the picker intents, setViewShowHide and
     * onPublishComplete read it. widthPixels is replaced by the real screen width in onCreate and
     * gives grid cell heights.
     */
    int selectType = 1, widthPixels = 1080;

    /**
     * Scratch list rebuilt on each grid tap so the preview dialog gets only the pictures, without
     * the add tile.
     */
    List<ImageObject> imagelist = null;

    /**
     * isUpdate is false while a submission is running and is set back by each failure branch and
     * by onDynamicResult; lastClick and MIN_CLICK_DELAY_TIME debounce the publish button in
     * milliseconds.
     */
    boolean isUpdate = true;
    long lastClick;
    int MIN_CLICK_DELAY_TIME = 2000;

    /**
     * content follows the trimmed edit text through the TextWatcher. The audio fields hold the
     * choice returned by the audio page and are empty when nothing is chosen; a non-empty
     * audio_url selects the audio submit path.
     */
    String name = "发布", content = "", pic_url = "",audio_url = "",audio_text = "",audio_time = "";
    /**
     * Paths handed in by the launching Intent; deleteLocalFile compares against them so these
     * files are left on disk.
     */
    String liveVideoImg = "", liveVideoUrl = "";

    /**
     * category and typid come from the Intent, and category goes into the publish request.
     * pic_type starts from the Intent and is then set to 1 by the video button and 3 by the music
     * button; onPublishComplete reads it. startType values 4 and 5 change video preview handling.
     */
    int category = -1, typid = -1, pic_type = -1, startType = 0;
    /**
     * 动态类型ID，默认－1 无
     */
    int select_id = -1;

    /**
     * Row tap handler for ListAdapter: refreshes listDialog with the tapped item's id as the
     * selection, using the same releaseTypeList.
     */
    private void setOnclick(SelectObject data) {
        listDialog.setDataList(data.id, releaseTypeList);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the layout above the keyboard so the edit box stays reachable;
        // ALWAYS_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.find_release_dynamic_page);
        InvalidSettingsProblem.assistActivity(this);

        //设置状态栏是否为半透明状态
        RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));

        // Read before ImageAdapter is built, because getView sizes each cell from this width.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;// 屏幕宽度

        listDialog = new ListDynamicsDialog(this);
        listDynamicDialog = new ListDynamicDialog(this);
        loadDialog = new LoadingDialog(this);
        pictureDialog = new SelectPictureDialog(this);
        imageDialog = new ImageShowDialog(this);
        // cosHelper reports each picture upload to onCosUploadResult; txugcHelper reports video
        // and audio uploads to onPublishProgress and onPublishComplete after setListener.
        cosHelper = new COSUploadHelper(this, this);
        txugcHelper = new TXUGCUploadHelper(this);
        txugcHelper.setListener(this);

        progressDialog = new ProgressBarDialog(this);

        // The lists exist before any listener can fire; datalist gets its add tile further down,
        // once the pickers are wired.
        datalist = new ArrayList<>();
        uploadimage = new ArrayList<>();
        imagelist = new ArrayList<>();

        releaseTypeList = new ArrayList<>();

        name = getIntent().getExtras().getString("name", "发布");

        category = getIntent().getExtras().getInt("category", 0);
        // 上级类型ID
        typid = getIntent().getExtras().getInt("typid");
        pic_type = getIntent().getExtras().getInt("pic_type", 0);

        // Read from the Intent directly rather than from the extras bundle, with 0 when absent.
        startType = getIntent().getIntExtra("startType", 0);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("发布动态");

        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setTextColor(getResources().getColor(R.color.font_high_black));
        appRightText.setText("发布");

        mScrollView = (ScrollView) findViewById(R.id.mScrollView);

        contentLayout = (MyLinearLayout) findViewById(R.id.contentLayout);//用它来做软键盘监听
        contentEdit = (EditText) findViewById(R.id.contentEdit); //编辑框
        // Together with the hidden-keyboard window mode, this keeps the keyboard from opening
        // until the user taps the box.
        contentEdit.clearFocus();
        lengthText = (TextView) findViewById(R.id.lengthText);

        wrapGridview = (WrapGridView) findViewById(R.id.wrapGridview);

        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        picLayout = (LinearLayout) findViewById(R.id.picLayout);
        videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
        musicLayout = (LinearLayout) findViewById(R.id.musicLayout);
        musicFrame = (FrameLayout) findViewById(R.id.musicFrame);
        music_userImage = (ImageView)findViewById(R.id.music_userImage);
        music_nameText = (TextView)findViewById(R.id.music_nameText);
        music_timeText = (TextView)findViewById(R.id.music_timeText);
        music_playText = (TextView)findViewById(R.id.music_playText);
        musicDelImage = (ImageView)findViewById(R.id.musicDelImage);
        dynamicFrame = (FrameLayout) findViewById(R.id.dynamicFrame);
        dynamicText = (TextView) findViewById(R.id.dynamicText);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        //设置滑动控件
        contentLayout.setParentScrollview(mScrollView);
        contentLayout.setEditeText(contentEdit);
        RegHelper.filterLength(this, contentEdit, 2000, "发布内容不能超过1000个字符", true, true, true, true);

        // 编辑框事件监听
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter counts trimmed text, so surrounding spaces are not counted; for
                // example "  ab " shows 2/1000.
                content = contentEdit.getText().toString().trim();
                lengthText.setText(content.length()+"/1000字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //展示动态类型列表框
        dynamicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputMethod(); //动态类型列表选择隐藏键盘事件
                // The current select_id is passed so the dialog highlights the type already
                // chosen, whether from onTypeResult or from an earlier pick.
                listDialog.setDataList(select_id, releaseTypeList);
                listDialog.show();
            }
        });
        //动态类型监听
        listDialog.setOnSubmitListener(new ListDynamicsDialog.OnSubmitListener() {
            @Override
            public void onSubmit(int dynamic_id, SelectObject dates) {
                // The dialog's first argument is ignored; the id and label are taken from the
                // chosen SelectObject.
                select_id=dates.id;
                dynamicText.setText(dates.content);
            }
        });
        //选择图片事件
        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectType is set before the dialog opens because the album and camera handlers
                // read it to choose picture or video mode. pic_type is left alone, so after an
                // earlier video tap it stays 1.
                selectType = 1;
                pictureDialog.setSelectTitle("发布图片");
                pictureDialog.setCameraText( "拍摄照片");
                pictureDialog.show();
            }
        });
        //选择视频事件
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType = 2;
                pic_type=1;
                pictureDialog.setSelectTitle("发布视频");
                pictureDialog.setCameraText( "拍摄视频");
                pictureDialog.show();
            }
        });
        App application = App.getApplication();
        UserData userData = application.getUserData();
        // The audio entry is shown only when the user type is 11.
        boolean usertype = userData.getUsertype()==11;
        musicLayout.setVisibility(usertype?View.VISIBLE:View.GONE);
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType = 3;
                pic_type=3;
                // Storage and microphone are requested through requestRuntimePermission, so the
                // answer comes back to the listener below through request code 1.
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,//写
                        Manifest.permission.READ_EXTERNAL_STORAGE,//读
                        Manifest.permission.RECORD_AUDIO,};//录音


                requestRuntimePermission(permissions, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Even with permission granted, the audio page opens only when the
                        // recorder check returns 1; any other value shows a toast.
                        int IsRecordState = CheckPermission.getRecordState();
                        if (IsRecordState != 1) {
                            doToast("打开录音权限失败...");
                        } else {
                            Intent intent = new Intent(FindReleaseDynamicPage1.this, AudioPage.class);
                            startActivityForResult(intent, REQUEST_AUDIO_SETTING);
                        }
                    }
                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        Toast.makeText(FindReleaseDynamicPage1.this,
                                "请打开读写/录音权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        //删除音乐选择
        musicDelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing audio_url makes setDataCommit skip the audio branch; selectType stays
                // 3, so setViewShowHide still treats the screen as audio mode.
                pic_url = "";audio_url = "";audio_text = "";audio_time = "";
                musicFrame.setVisibility(View.GONE);menuLayout.setVisibility(View.VISIBLE);
            }
        });

        music_playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is opened for a result under the audio request code, so whatever it
                // returns is applied by the audio branch of onActivityResult.
                Intent intent = new Intent(FindReleaseDynamicPage1.this, WavePlayActivity.class);
                intent.putExtra("pic_url", pic_url);
                intent.putExtra("audio_url", audio_url);
                intent.putExtra("audio_text", audio_text);
                intent.putExtra("audio_time", audio_time);
                intent.putExtra("audio_content", content);
                Log.e("content","contentEdit.getText()--"+content);
                startActivityForResult(intent, REQUEST_AUDIO_SETTING);

            }
        });
        wrapGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        wrapGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImagesObject dates = datalist.get(position);
                // A media entry with a videoPath plays the video; a picture opens the preview. Any
                // other tile is the add tile and reopens the picker dialog.
                if(dates.isDefault) {
                    //为视频时播放视频
                    if(!TextUtils.isEmpty(dates.videoPath)) {
                        App app = (App)getApplication();
                        // Launch modes 4 and 5 flag the application before playback through
                        // setLiveVideoClose(2).
                        if(startType==4||startType==5){
                            app.setLiveVideoClose(2);
                        }
                        Intent intent = new Intent(FindReleaseDynamicPage1.this, SimpleVideoPage.class);
                        intent.putExtra("video_url", dates.videoPath);
                        intent.putExtra("video_cover_url", dates.picPath);
                        startActivity(intent);
                    } else {
                        // Only media entries are copied, and the add tile is kept last, so the
                        // grid position is also the index into imagelist.
                        imagelist.clear();
                        for(int i=0; i<datalist.size(); i++) {
                            ImagesObject images = datalist.get(i);
                            if(images.isDefault) {
                                ImageObject dataInfo = new ImageObject(images.picPath, true, false);
                                imagelist.add(dataInfo);
                            }
                        }
                        imageDialog.setDataList(imagelist, position, 1);
                        imageDialog.show();
                    }
                } else {
                    pictureDialog.show();
                }
            }
        });
        pictureDialog.setOnPictureListener(new SelectPictureDialog.OnPictureListener() {
            @Override
            public void onCameraListener() {
                // The camera route uses getPermissions and its own request code, not
                // requestRuntimePermission.
                getPermissions();
            }

            @Override
            public void onAlbumListener() {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
                requestRuntimePermission(permissions, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(FindReleaseDynamicPage1.this, PhoneImagePage.class);
                        // datalist counts the add tile, so 7 minus its size leaves room for six
                        // pictures; with 2 pictures plus the tile the picker may return 4. isPic
                        // is true once any picture is present, and fileShowType 1 asks for videos,
                        // 0 for pictures.
                        intent.putExtra("maxSize", 7-datalist.size());
                        intent.putExtra("maxSingle", false);
                        intent.putExtra("isPic", datalist.size() > 1);
                        intent.putExtra("fileShowType", selectType == 2 ? 1 : 0);
                        startActivityForResult(intent, REQUEST_PHONE_IMAGE);
                    }
                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        Toast.makeText(FindReleaseDynamicPage1.this, "请打开读写权限", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        // The add tile starts as the only and last entry.
        datalist.add(new ImagesObject("", false));
        mAdapter = new ImageAdapter(LayoutInflater.from(this), datalist);
        wrapGridview.setAdapter(mAdapter);

        //右上角按钮触发事件
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputMethod();
                //防止点击频繁
                if(isUpdate && (0 == lastClick || (System.currentTimeMillis() - lastClick) > MIN_CLICK_DELAY_TIME)) {
                    setDataCommit(contentEdit.getText().toString().trim());
                }
                lastClick = System.currentTimeMillis();
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getReleaseTypeList();
            }
        });
        //设置显示隐藏
        setViewShowHide(datalist);
        //获取动态类型
        getReleaseTypeList();
        //分享回调
        getShareVideoIntent();
    }
    /**
     * Fills the audio card from pic_url and the audio fields, as the audio branch of
     * onActivityResult does inline.
     */
    private void getMusicFrame() {

        TCUtils.showSquarepicWithUrl(this, music_userImage, pic_url, R.color.transparent);
        music_nameText.setText(audio_text);
        music_timeText.setText("时长:"+audio_time);
        Log.e("AUDIO","pic_url--"+pic_url+"audio_url--"+audio_url+"audio_text--"+audio_text+"audio_time--"+audio_time);
    }
    /**
     * 根据动态集合设置显示隐藏
     * @param datalist
     */
    private void setViewShowHide(List<ImagesObject> datalist) {
        // 如果等于1设置显示隐藏布局
        if(selectType == 1) {
            //如果集合大小为0，菜单显示
            if(datalist.size()<=0) {
                menuLayout.setVisibility(View.VISIBLE);
                wrapGridview.setVisibility(View.GONE);
                musicFrame.setVisibility(View.GONE);
            }
            else {
                //利用集合类型判断菜单隐藏显示
                ImagesObject object = datalist.get(0);
                menuLayout.setVisibility(TextUtils.isEmpty(object.picPath)?View.VISIBLE:View.GONE);
                wrapGridview.setVisibility(TextUtils.isEmpty(object.picPath)?View.GONE:View.VISIBLE);
                musicFrame.setVisibility(View.GONE);
            }
        }
        else if(selectType == 2) {
            //判断视频是否有内容，显示或隐藏容器
            if(datalist.size()<=0) {
                menuLayout.setVisibility(View.VISIBLE);
                wrapGridview.setVisibility(View.GONE);
                musicFrame.setVisibility(View.GONE);
            }
            //判断第一条是否为内容，隐藏或显示 ！！展开图片控制按钮集合
            else {
                ImagesObject object = datalist.get(0);
                menuLayout.setVisibility(TextUtils.isEmpty(object.videoPath)?View.VISIBLE:View.GONE);
                wrapGridview.setVisibility(TextUtils.isEmpty(object.videoPath)?View.GONE:View.VISIBLE);
                musicFrame.setVisibility(View.GONE);
            }
        }
        //如果等于3 设置显示隐藏布局
        else if(selectType == 3) {
            menuLayout.setVisibility(musicFrame.getVisibility()==View.VISIBLE? View.GONE:View.VISIBLE);
            wrapGridview.setVisibility(View.GONE);
            musicFrame.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 视频分享回调
     */
    public void getShareVideoIntent() {
        if(!TextUtils.isEmpty(getIntent().getStringExtra("videoPath"))) {
            selectType = 2;
            liveVideoImg = getIntent().getStringExtra("bitmapPath");
            liveVideoUrl = getIntent().getStringExtra("videoPath");
            datalist.clear();
            ImagesObject object = new ImagesObject(liveVideoImg, liveVideoUrl, true);
            object.isLocalPath = true;
            datalist.add(object);
            mAdapter.updateImageData(datalist);
            setViewShowHide(datalist);
        }
        else if(!TextUtils.isEmpty(getIntent().getStringExtra("bitmapPath"))) {
            selectType = 1;
            liveVideoImg = getIntent().getStringExtra("bitmapPath");
            ImagesObject object = new ImagesObject(liveVideoImg, true);
            object.isLocalPath = true;
            datalist.add(datalist.size()-1, object);
            mAdapter.updateImageData(datalist);
            setViewShowHide(datalist);
        }
    }
    /**
     * 上传数据
     * @param content
     */
    private void setDataCommit(String content) {
        //有视频
        if(datalist.size() > 0 &&datalist.size()<=1&&!TextUtils.isEmpty(datalist.get(0).videoPath)) {
            App app = (App)getApplication();
            //如果是视频上传
            if(datalist.size() >=1) {
                UploadImageObject objects = new UploadImageObject();
                objects.setImagePath(datalist.get(0).picPath);
                objects.setVideoPath(datalist.get(0).videoPath);
                objects.setPathType(2);
                // isUpdate is cleared before upload starts, so the debounce check rejects further
                // taps until a callback sets it back.
                isUpdate = false;
                loadDialog.setLoadingMsg("提交中...");
                loadDialog.show();
                txugcHelper.startTXUGCUpload(app.getUserData(), objects);
            }
        }
        //音乐
        else if(!TextUtils.isEmpty(audio_url)){
            App app = (App)getApplication();
                UploadImageObject objects = new UploadImageObject();
                objects.setImagePath(pic_url);
                objects.setVideoPath(audio_url);
                objects.setPathType(5);
                isUpdate = false;
                loadDialog.setLoadingMsg("提交中...");
                loadDialog.show();
                txugcHelper.startTXUGCUpload(app.getUserData(), objects);
        }
        else {
            // uploadimage is rebuilt on each submit. Media entries add their picPath; the add tile
            // has neither the flag nor a videoPath and is skipped.
            uploadimage.clear();
            for(int i=0; i<datalist.size(); i++) {
                ImagesObject item = datalist.get(i);
                //上传照片
                if(item.isDefault) {
                    UploadImageObject objects = new UploadImageObject();
                    objects.setImagePath(datalist.get(i).picPath);
                    uploadimage.add(objects);
                }
                //上传视频
                else if(!TextUtils.isEmpty(datalist.get(i).videoPath)) {
                    UploadImageObject objects = new UploadImageObject();
                    objects.setImagePath(datalist.get(i).videoPath);
                    objects.setPathType(2);
                    uploadimage.add(objects);
                }
            }
            // Empty text with no media only shows a toast. Text alone posts directly with type 0,
            // and setDynamicData shows the loading dialog itself because isImage is false.
            if(TextUtils.isEmpty(content) && uploadimage.size() <= 0) {
                doToast("请输入动态内容");
            }
            else if(uploadimage.size() > 0) {
                uploadImageData();
            }
            else {
                setDynamicData(false, "","",0);
            }
        }
    }

    /**
     * 获取动态类型
     */
    public void getReleaseTypeList() {
        // 设置提示加载中
        networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if(RegHelper.isNetwork(this)) {
            AnimationDrawable drawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();

            JSONObject json = new JSONObject();
            App app = App.getApplication();
            UserData userData = app.getUserData();
            try {
                // Empty strings are sent when no user data is present.
                json.put("userid", userData==null?"":userData.getUserid());
                json.put("token", userData==null?"":userData.getToken());
            } catch(Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(false, Constants.API_FIND_DYNAMIC_GET_TYPE, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onTypeResult(response);
                }
                @Override
                public void onErrorResult(String errorResponse) {
                    onTypeResult(null);
                }
            });
        }
    }

    /**
     * Parses the type list. A null response from the error callback makes the JSONObject
     * constructor throw, so the catch picks the network message; any other parse failure gets the
     * JSON message.
     */
    public void onTypeResult(String response) {
        int error_code = -1;
        String message = "";
        String select_name = "";
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        try {
            JSONObject json = new JSONObject(response);
            error_code  = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            //得到动态类型表
            if(error_code == 0) {
                JSONArray dataArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for(int i=0; i<dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);

                    int id = RegHelper.getJSONInt(item, "id");
                    String name = RegHelper.getJSONString(item, "name");
                    RegHelper.getJSONString(item, "pic_url");

                    SelectObject object = new SelectObject(id, name);
                    // select_id ends the loop on the last item's id; the block below resets it to
                    // the first item's id.
                    select_id =id;
                    // releaseTypeList is only appended to here, not cleared.
                    releaseTypeList.add(object);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
        }

        //判断是否加载成功
        if(error_code == 0) {
            listDialog.setDataList(select_id, releaseTypeList);

            //默认选中第一项
            for(int i=0; i<releaseTypeList.size(); i++) {
                SelectObject dates = releaseTypeList.get(i);
                if(i == 0) {
                    select_name = dates.content;
                    select_id = dates.id;
                }
            }
            dynamicText.setText(select_name);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传图片
     */
    public void uploadImageData() {
        // The button is locked and the dialog shown before the signature request, so the wait
        // covers both the signature request and the uploads.
        isUpdate = false;
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        // 获取SIGN参数
        JSONObject json = new JSONObject();
        try {
            json.put("Action", "GetCOSSign");
        }catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.SVR_POST_COS_SIGN, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onUpdateResult(response);
            }
            @Override
            public void onErrorResult(String errorMsg) {
                onUpdateResult(null);
            }
        });
    }

    /**
     * On success data.sign is passed with the whole uploadimage list to cosHelper; on any failure
     * the dialog closes and isUpdate is reset so the user can try again.
     */
    public void onUpdateResult(String response ) {
        int error_code = -1;
        String message = "";
        String sign = "";

        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if(error_code == 0) {
                JSONObject data = json.getJSONObject("data");
                sign = data.getString("sign");
            }
        }catch (Exception e){
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
        }

        if(error_code == 0) {
            App app = (App)getApplication();
            cosHelper.uploadImageData(app.getUserData(), uploadimage, sign);
        }
        else{
            loadDialog.dismiss();
            isUpdate = true;
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCosUploadResult(int error_code, String url, String picPath) {
        if(error_code == 0) {
            //如表图片加载成功关闭弹出框
            loadDialog.dismiss();
            int type = 0;
            for(UploadImageObject objects : uploadimage) {
                if(objects.getImagePath().equals(picPath)) {
                    objects.setImageUrl(url);
                }
                //视频
                if(objects.getPathType() == 2) {
                    type = 1;
                }
                if(objects.getPathType() == 5) {
                    type = 3;
                }
            }

            boolean isupdate = true;
            for(UploadImageObject objects : uploadimage) {
                if(TextUtils.isEmpty(objects.getImageUrl())) {
                    isupdate = false;
                }
            }

            if(isupdate) {
                setDynamicData(true, "","", type);
            }
        } else {
            isUpdate = true;
            loadDialog.dismiss();
            // On failure, url carries the text shown to the user.
            doToast(url);
        }
    }

    /**
     * TXUGCUploadHelper接口
     */
    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        // Percent in long arithmetic before the cast; 512 of 2048 bytes logs 25.
        Log.e("TXUGC", "onPublishProgress" + (int) (100 * uploadBytes / totalBytes));
    }

    @Override
    public void onPublishComplete(int error_code, String message, String cosUrl, String coverUrl) {
        // Audio mode publishes as type 3. Otherwise pic_type 1, set by the video button, publishes
        // as 1, and any other value, such as a video handed in by the launching Intent, publishes
        // as 2.
        if (error_code == 0) {
            Log.e("TXUGC","onPublishComplete 发布成功啦！ videoURL : " + cosUrl + " coverURL : " + coverUrl);

            if(selectType == 3){
                setDynamicData(true, cosUrl, coverUrl, 3);
            }else {
                if (pic_type == 1) {
                    setDynamicData(true, cosUrl, coverUrl, 1);
                } else {
                    setDynamicData(true, cosUrl, coverUrl, 2);
                }
            }
        } else {
            isUpdate = true;
            loadDialog.dismiss();
            // The connection exception names only choose the log line; the user sees the raw
            // message either way.
            if(message.contains("java.net.UnknownHostException") || message.contains("java.net.ConnectException")) {
                Log.e("TXUGC", "onPublishComplete 网络连接断开，视频上传失败");
            }
            else {
                Log.e("TXUGC", "onPublishComplete " + message);
            }
            doToast(message);
        }
    }
    /**
     * 发布
     * @param isImage
     * @param videoUrl
     * @param coverUrl
     * @param pic_type
     */
    public void setDynamicData(boolean isImage, String videoUrl, String coverUrl, int pic_type) {
        // Offline, only isUpdate is reset, so another tap can retry.
        if(!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            isUpdate = true;
        } else {
            if(!isImage) {
                isUpdate = false;
                loadDialog.setLoadingMsg("提交中...");
                loadDialog.show();
            }
            // Content is read again from the edit box here, not from the content field or the
            // setDataCommit argument.
            String content = contentEdit.getText().toString().trim();
            App app = (App)getApplication();
            UserData userData = app.getUserData();
            JSONObject json = new JSONObject();
            JSONArray dataArray = new JSONArray();
            if(pic_type==1||pic_type==2) {
                dataArray.put(videoUrl);
                dataArray.put(coverUrl);

            }else if(pic_type==3) {
                dataArray.put(videoUrl);
                dataArray.put(coverUrl);
                dataArray.put(audio_text);
                dataArray.put(audio_time);
            } else {
                for(int i=0; i<uploadimage.size(); i++) {
                    UploadImageObject objects = uploadimage.get(i);
                    dataArray.put(objects.getImageUrl());
                }
            }
            try {
                json.put("userid", userData==null?"":userData.getUserid());
                json.put("token", userData==null?"":userData.getToken());
                json.put("pic_list", dataArray);
                json.put("content", content);
                json.put("type_id", select_id);
                json.put("category", category);
                json.put("pic_type", pic_type);
            } catch(Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(false, Constants.API_FIND_RELEASE_DYNAMIC, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    // The parameter is effectively final, so the callbacks can capture it and
                    // forward it to onDynamicResult.
                    onDynamicResult(response, pic_type);
                }
                @Override
                public void onErrorResult(String errorResponse) {
                    onDynamicResult(null, pic_type);
                }
            });
        }
    }

    public void onDynamicResult(String response, int pic_type) {
        // The dialog is closed and isUpdate reset first, so every outcome, including a parse
        // failure, lets the user submit again.
        loadDialog.dismiss();
        isUpdate = true;

        int error_code = -1;
        String message = "";
        String dynamic_id = "";

        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            // dynamic_id is read only when the response has a data object; otherwise it stays
            // empty.
            if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                JSONObject data = json.getJSONObject("data");
                dynamic_id = RegHelper.getJSONString(data, "dynamic_id");
            }
        } catch(Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response==null?R.string.network_exception:R.string.json_exception);

        }

        if (error_code == 0) {
            doToast(message);
            Intent intent = new Intent();
            intent.putExtra("find_release", true);
            intent.putExtra("dynamic_id", dynamic_id);
            // The caller gets type 20 for a picture or text post (pic_type 0) and 19 for video or
            // audio types.
            intent.putExtra("type",pic_type==0?20:19);
            setResult(Activity.RESULT_OK, intent);
            //发布广场发布消息通知
            App app = (App)getApplication();
            app.setNewDynamicData();
            //删除本地文件
            deleteLocalFile();
            finish();
        } else {
            //判断登陆状态
            if(error_code == 2) {
                App app = (App)getApplication();
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * 删除本地缓存文件
     */
    public void deleteLocalFile() {
        // Runs on a background thread so file deletion stays off the UI thread. Only entries
        // flagged isLocalPath are deleted: camera captures, compressed videos and shared items.
        // Album pictures are not flagged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(ImagesObject object : datalist) {
                    if(object.isLocalPath) {
                        if(!object.picPath.equals(liveVideoImg)) {
                            FileUtil.deleteFile(object.picPath);
                        }
                        if(!TextUtils.isEmpty(object.videoPath)) {
                            if(!object.videoPath.equals(liveVideoUrl)) {
                                FileUtil.deleteFile(object.videoPath);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 删除图片
     * @param object
     */
    private void setSelectDelImage(ImagesObject object) {
        // A picture is removed by object; a video is the only entry, so the list is cleared.
        Log.e("dd","--dd:"+datalist.size());
        if(TextUtils.isEmpty(object.videoPath)) {
            datalist.remove(object);
        }
        else {
            datalist.clear();
        }
        Log.e("dd","--dd:"+datalist.size());
        // isDefault stays true only if no add tile remains. Deleting one of six pictures leaves
        // five media entries, so a tile is appended to make six. Deleting a video leaves an empty
        // list, which also gets a tile and brings the menu back.
        boolean isDefault = true;
        for(ImagesObject object1 : datalist) {
            Log.e("dd","--dd:"+object1.videoPath+":"+object1.isDefault);
            if( !object1.isDefault) {
                isDefault = false;
            }
        }

        if(datalist.size() < 6 && isDefault) {
            Log.e("dd","--dd:(datalist.size() < 6 && isDefault)");
            datalist.add(new ImagesObject("", false));
        }
        setViewShowHide(datalist);
        mAdapter.updateImageData(datalist);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaving the screen without posting also deletes the local captures and compressed files.
        deleteLocalFile();
    }

    /**
     * Draws SelectObject rows with their isSelect state and routes taps to setOnclick. getItem
     * returns null and getItemId returns 0, so callers must read the list directly.
     */
    class ListAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<SelectObject> datalist = null;

        public ListAdapter(LayoutInflater inflater, List<SelectObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateList(List<SelectObject> datalist) {
            // The new list replaces the reference without copying, then the view is refreshed.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(null == convertView) {
                convertView = inflater.inflate(R.layout.item_dialog_listbank, null);
            }

            TextView itemText = (TextView) convertView.findViewById(R.id.itemText);

            final SelectObject data = datalist.get(position);
            itemText.setText(data.content);
            itemText.setSelected(data.isSelect);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOnclick(data);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the same list object as the activity's datalist, so changes made there appear after
     * updateImageData, even when the same list is passed back.
     */
    class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<ImagesObject> imagelist;

        public ImageAdapter(LayoutInflater mInflater, List<ImagesObject> imagelist) {
            this.mInflater = mInflater;
            this.imagelist = imagelist;
        }

        public void updateImageData(List<ImagesObject> imagelist) {
            this.imagelist = imagelist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imagelist.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_find_release_img, null);
                viewHolder = new ViewHolder();

                viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
                viewHolder.defaultImage = (ImageView) convertView.findViewById(R.id.defaultImage);
                viewHolder.delImage = (ImageView) convertView.findViewById(R.id.delImage);
                viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.videoIcon);

                // Cells are as tall as the screen width divided by the column count; for example,
                // 1080 px over 3 columns gives 360 px.
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        widthPixels /wrapGridview.getNumColumns());
                convertView.setLayoutParams(param);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ImagesObject data = imagelist.get(position);
            // Media entries show their thumbnail and a delete button, and the add tile shows only
            // its placeholder image. The video icon is limited to media entries with a videoPath.
            viewHolder.delImage.setVisibility(data.isDefault?View.VISIBLE:View.GONE);
            viewHolder.selectImage.setVisibility(data.isDefault?View.VISIBLE:View.GONE);
            viewHolder.defaultImage.setVisibility(data.isDefault?View.GONE:View.VISIBLE);
            viewHolder.videoIcon.setVisibility(data.isDefault&&!TextUtils.isEmpty(data.videoPath)?View.VISIBLE:View.GONE);

            TCUtils.showSquarepicWithUrl(FindReleaseDynamicPage1.this, viewHolder.selectImage, data.picPath, R.drawable.tencent_video_base_picture);
            // The listener captures the entry object, not the position, so setSelectDelImage
            // removes the right entry even after the list shifts.
            viewHolder.delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectDelImage(data);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public ImageView selectImage;
            public ImageView defaultImage;
            public ImageView delImage;
            public ImageView videoIcon;
        }
    }

    /**
     * Grid entry: isDefault true means real media and false means the add tile. pathType is 1 from
     * the picture constructor and 2 from the video one. Callers set isLocalPath after construction
     * to mark files this screen may delete.
     */
    class ImagesObject {
        String picPath;
        String videoPath;
        boolean isDefault;
        int pathType;
        boolean isLocalPath;
        public ImagesObject(String picPath, boolean isDefault) {
            this.picPath = picPath;
            this.isDefault = isDefault;
            this.pathType = 1;
            isLocalPath = false;
        }
        public ImagesObject(String picPath, String videoPath, boolean isDefault) {
            this.picPath = picPath;
            this.videoPath = videoPath;
            this.isDefault = isDefault;
            this.pathType = 2;
            isLocalPath = false;
        }
    }
    private void openCameraActivity() {
        Intent intent = new Intent(this, CameraActivity.class);
        // isPic is true once a picture is already present; status 1 asks the camera for video and
        // 0 for a photo.
        intent.putExtra("isPic", datalist.size() > 1);
        intent.putExtra("status", selectType == 2?1:0);
        startActivityForResult(intent, REQUEST_ACTIVITY_CAMERA);
    }
    /**
     * 动态权限申请
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, all three permissions are requested together when any is missing,
            // so the grant array keeps the write, record, camera order read under
            // GET_PERMISSION_REQUEST. Below 23 the camera opens directly.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCameraActivity();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                }, GET_PERMISSION_REQUEST);
            }
        }else {
            openCameraActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == REQUEST_PHONE_IMAGE && resultCode == Activity.RESULT_OK) {
        //视频
        if(data.getIntExtra("fileType", 1) == 2) {
            String videoUrl = data.getStringExtra("videoUrl");
            compressVideo(videoUrl);
        }
        //图片
        else {
            List<String> imageslist = data.getStringArrayListExtra("imagelist");
            for(int i = 0; i<imageslist.size(); i++) {
                String item = imageslist.get(i);
                // Each picked picture is converted by PictureUtil.bitmapToString and inserted
                // before the add tile.
                datalist.add(datalist.size() - 1, new ImagesObject(PictureUtil.bitmapToString(item), true));
            }
            // Over six entries only the add tile is removed. For example, 4 pictures plus the
            // tile, with 2 more picked, is 7 entries, and dropping the tile leaves 6 pictures.
            if(datalist.size() > 6) {
                for(Iterator<ImagesObject> iterator = datalist.iterator(); iterator.hasNext();) {
                    if(!iterator.next().isDefault) {
                        iterator.remove();
                    }
                }
            }
            mAdapter.updateImageData(datalist);
            setViewShowHide(datalist);
        }
    }
    //拍摄
    if(requestCode == REQUEST_ACTIVITY_CAMERA && resultCode == Activity.RESULT_OK) {
        //视频
        if(data.getIntExtra("fileType", 1) == 2) {
            // A recorded video replaces the whole list, add tile included, with a thumbnail made
            // by PictureUtil.getVideoThumbnail. It is flagged local so it is deleted after posting
            // or on exit.
            String videoPath = data.getStringExtra("filePath");
            datalist.clear();
            ImagesObject object = new ImagesObject(PictureUtil.getVideoThumbnail(this, videoPath), videoPath, true);
            object.isLocalPath = true;
            datalist.add(object);
            mAdapter.updateImageData(datalist);
            setViewShowHide(datalist);
        }
        //拍摄图片
        else {
            // A photo goes in before the add tile and uses the same six-entry trim as album
            // pictures.
            String imagePath = data.getStringExtra("filePath");
            ImagesObject object = new ImagesObject(imagePath, true);
            object.isLocalPath = true;
            datalist.add(datalist.size() - 1, object);
            if(datalist.size() > 6) {
                for(Iterator<ImagesObject> iterator = datalist.iterator(); iterator.hasNext();) {
                    if(!iterator.next().isDefault) {
                        iterator.remove();
                    }
                }
            }
            mAdapter.updateImageData(datalist);
            setViewShowHide(datalist);
            Log.e("datalist","---"+datalist.size());
        }
    }
    //音乐选择回调
    if(requestCode==REQUEST_AUDIO_SETTING&&resultCode== Activity.RESULT_OK){

        // Applied only when the audio page sets audio_setting. selectType becomes 3, so
        // onPublishComplete publishes as audio; the grid list is not cleared, and setDataCommit
        // still prefers a lone video.
        if(data!=null&&data.getBooleanExtra("audio_setting",false)) {
            pic_url = data.getExtras().getString("pic_url");
            audio_url = data.getExtras().getString("audio_url");
            audio_text = data.getExtras().getString("audio_text");
            audio_time = data.getExtras().getString("audio_time");

            selectType=3;
            wrapGridview.setVisibility(View.GONE);
            musicFrame.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            TCUtils.showSquarepicWithUrl(this, music_userImage,pic_url, R.drawable.tencent_video_base_picture);
            music_nameText.setText(audio_text);
            music_timeText.setText("时长:"+audio_time);
            Log.e("AUDIO","pic_url--"+pic_url+"audio_url--"+audio_url+"audio_text--"+audio_text+"audio_time--"+audio_time);
        }

    }
  }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request uses GET_PERMISSION_REQUEST. requestRuntimePermission uses code
        // 1, whose result is passed back to mListener.
        if(requestCode==GET_PERMISSION_REQUEST) {
            // size counts denials among the three results; any denial shows a toast pointing to
            // the settings page, and only zero denials opens the camera.
            int size = 0;
            if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;//读写内存权限
                if(!writeGranted){
                    size++;
                }
                //录音权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    size++;
                }
                //相机权限
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;
                if(!cameraPermissionGranted){
                    size++;
                }

                if(size == 0){
                    openCameraActivity();
                }else{
                    Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(requestCode == 1) {
            // Results for requestRuntimePermission: denied names are collected, and onGranted runs
            // only for a non-empty result array with no denials. An empty array goes to onDenied
            // with an empty list.
            List<String> deniedList = new ArrayList<>();
            for(int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
            }
            if(grantResults.length > 0 && deniedList.isEmpty()) {
                mListener.onGranted();
            } else {
                mListener.onDenied(deniedList);
            }
        }

    }

    /**
     * 运行时权限处理
     * @param permissions 权限数组
     * @param listener 请求权限的回调监听
     */

    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        // Only permissions not yet granted are requested. If none are missing, onGranted runs at
        // once, inside this call.
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for(String permission : permissions) {
            if (ContextCompat.checkSelfPermission(FindReleaseDynamicPage1.this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if(!permissionList.isEmpty()) { //如果permissionList不为空
            ActivityCompat.requestPermissions(FindReleaseDynamicPage1.this,
                    permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }
/**压缩功能**/
    /**
     * @desc 视频压缩
     * @method compressVideo
     */
    public void compressVideo(String videoPath) {
        // A missing file only shows a toast. An existing file is compressed when ZipUtils reports
        // a size of at most 500 in its mode-3 unit; a larger file is rejected with a toast.
        File file = new File(videoPath);
        if(file.exists()) {
            //压缩文件大小
            //得到文件的大小
            double fileSize = ZipUtils.getFileOrFilesSize(videoPath, 3);
            //判断文件是否达到压缩标准
            if(fileSize<=500) {
                //计算结果
                int bit = (int) (fileSize * 0.188 / 2 - fileSize * fileSize * 0.00024 / 2 + 18);

                progressDialog.show();
                Log.e("dd","--onStart:  开始时间-->压缩前大小 = "+getFileSize(videoPath));

                //视频压缩代码为核心部分
                QiniuCompressUtils.compressVideo(FindReleaseDynamicPage1.this,videoPath, new QiniuCompressUtils.CompressListener() {
                    //压缩完成
                    public void onCompressFinish(final String outputPath) {
                        Log.e("dd","--onCompressFinish: 结束时间-->压缩后大小 = "+getFileSize(outputPath));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The compressed output replaces the list as the lone video entry
                                // and is flagged local, so it is deleted after posting or on exit.
                                datalist.clear();
                                ImagesObject object = new ImagesObject(PictureUtil.getVideoThumbnail(FindReleaseDynamicPage1.this, outputPath), outputPath, true);
                                object.isLocalPath = true;
                                datalist.add(object);
                                mAdapter.updateImageData(datalist);
                                setViewShowHide(datalist);
                            }
                        });
                    }
                    //压缩进度
                    public void onCompressProgress(final int progress) {
                        Log.e("dd", "--onCompressProgress:"+progress);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setLoadingMsg(progress);
                        }
                    });
                    }
                    //压缩失败
                    public void onCompressFail(String reason) {
                        Log.e("dd", "--onCompressFail:"+reason);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
            }
            //文件过大不提交后台，提示用户文件过大
            else {
                doToast("文件过大，请重新选择");
            }
        }
        else {
            doToast("目标文件损坏或不存在...");
        }
    }
    /**
     * Used only in logs. Bytes are divided by 1024 twice as floats, so 5,242,880 bytes gives
     * "5.0MB"; a missing file gives "0 MB".
     */
    private String getFileSize(String videoPath) {
        float videoSize = -1;
        String size = "";
        File file = new File(videoPath);
        if (!file.exists()) {
            return "0 MB";
        }
        long videoFlie = file.length();
        float temp = (float) videoFlie / 1024;
        videoSize = temp / 1024;

        size = videoSize + "MB";
        return size;
    }
    /*** 时间xx:xx*/
    public String formatTime(int time) {
        int allsecond = time / 1000;
        String minute = allsecond / 60 + "";
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        String second = allsecond % 60 + "";
        if (second.length() < 2) {
            second = "0" + second;
        }
        return minute + ":" + second;
    }

}
