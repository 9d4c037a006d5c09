/*
 * Sets up a meditation session and launches RepairMeditationStartPage with the choices. The user
 * picks a start sound from a horizontal snapping gallery, an end sound, a preparation time, a
 * duration and a background track. Sounds are loaded into a one-stream SoundPool by createMusic
 * while getDatas builds the gallery list, so initSoundPool has to run before the adapter is built.
 * startVoice previews a sound when the gallery centre or the end-sound dialog picks one, and uses
 * playName to avoid replaying the same pick. The background track goes through
 * RepairMeditationMusicPage under REQUEST_MUSIC. The duration and track are saved in App on start
 * and restored in onCreate.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SelectEducationDialog;
import com.brarador.buddhas.dialog.SelectStartVoiceDialog;
import com.brarador.buddhas.dialog.TimingPickerDialog;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.recyclerview.base.ViewHolder;
import com.brarador.buddhas.widget.recyclerview.wrapper.GalleryWrappter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepairMeditationPage extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code for the background-track picker, matched in onActivityResult.
     */
    private static final int REQUEST_MUSIC = 2;

    /**
     * Closes this page when App.MESSAGE_UPDATE_REPAIR_DATA is broadcast. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    BaseBroadcastReceiver mReceiver = null;

    RecyclerView mRecyclerView = null;
    TextView prepareTimesText = null;
    TextView timingText = null;
    TextView endSoundText = null;
    TextView backgroundMusicText = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Gallery adapter whose list, from getDatas, is also shared with the end-sound dialog and
     * searched by getMusicSource.
     */
    GalleryWrappter<Music> wrappter = null;

    LoadingDialog loadDialog = null;

    /**
     * Each dialog is built on first tap and then reused, so its listeners are attached only once.
     */
    SelectEducationDialog selectPrepareDialog = null;
    TimingPickerDialog timingPickerDialog = null;
    SelectStartVoiceDialog startVoiceDialog = null;
    /**
     * Created in initSoundPool and released and nulled in onDestroy.
     */
    SoundPool soundPool;

    /**
     * Stream id from the latest play call. The mute branch of startVoice, onPause and onDestroy
     * act on it. Until something plays, it holds the int default 0.
     */
    int stream;

    /**
     * Background track id, from App at startup or from the picker result. -1 means none, and
     * getBackMusicSource then also gives -1.
     */
    int musicId = -1;
    /**
     * Key of the last preview: the sound name followed by the caller tag, for example a bell's
     * name plus activity. The same sound picked in the dialog gets the dialog tag, a different
     * key, so it plays again.
     */
    String playName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_meditation_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        this.loadDialog = new LoadingDialog(this);

        //监听退出
        this.mReceiver = new BaseBroadcastReceiver();
        IntentFilter apiFilter = new IntentFilter();
        apiFilter.addAction(App.MESSAGE_UPDATE_REPAIR_DATA);
        this.registerReceiver(this.mReceiver, apiFilter);

        // Must come before the gallery adapter is built, because getDatas calls createMusic, which
        // loads into soundPool.
        initSoundPool();

        //初始化所有界面元素
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("打坐");

        this.mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        this.prepareTimesText = (TextView) findViewById(R.id.prepareTimesText);
        this.timingText = (TextView) findViewById(R.id.timingText);
        this.endSoundText = (TextView) findViewById(R.id.endSoundText);
        FrameLayout backgroundMusicFrame = (FrameLayout) findViewById(R.id.backgroundMusicFrame);
        this.backgroundMusicText = (TextView) findViewById(R.id.backgroundMusicText);
        TextView startText = (TextView) findViewById(R.id.startText);
        this.dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        this.dataImage = (ImageView) findViewById(R.id.dataImage);
        this.dataText = (TextView) findViewById(R.id.dataText);
        this.networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        this.networkBttn = (TextView) findViewById(R.id.networkBttn);

        // The list from getDatas has a null at each end. convert hides all three views for those
        // slots and clears their click listener, because recycled holders may still carry a real
        // item's state.
        this.wrappter = new GalleryWrappter<Music>(getApplicationContext(), R.layout.item_gallery, getDatas())
        {
            @Override
            protected void convert(ViewHolder holder, final Music t, final int position) {
                if (t == null) {
                    holder.setVisible(R.id.imgMusicPic, false);
                    holder.setVisible(R.id.txtMusicName, false);
                    holder.setVisible(R.id.txtMusicFlag, false);
                    holder.setOnClickListener(R.id.vContent, null);
                } else {
                    holder.setVisible(R.id.imgMusicPic, true);
                    holder.setVisible(R.id.txtMusicName, true);
                    holder.setVisible(R.id.txtMusicFlag, true);
                    holder.setImageResource(R.id.imgMusicPic, t.picture);
                    holder.setText(R.id.txtMusicName, t.name);
                    holder.setOnClickListener(R.id.vContent, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wrappter.smoothMovePosition(mRecyclerView, position - 1);
                        }
                    });
                }
            }
        };
        // Whenever the gallery settles on an item, its sound is previewed with the activity tag.
        // If getMiddleItem yields null, startVoice does nothing.
        wrappter.setOnSelectedListener(new GalleryWrappter.OnSelectedListener() {
            @Override
            public void onSelected(View view) {
                startVoice(wrappter.getMiddleItem(), "activity");
            }

            @Override
            public void onUnSelected(View view) {
            }
        });
        // Makes flings stop with an item snapped into place, which the selection listener above
        // relies on to report a centre item.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(this.wrappter);

        appBack.setOnClickListener(this);
        backgroundMusicFrame.setOnClickListener(this);
        startText.setOnClickListener(this);

        // Restores the duration text, track label and id saved by the last valid Start tap.
        App app = App.getApplication();
        this.timingText.setText(app.getMeditationTiming());
        this.backgroundMusicText.setText(app.getMeditationBackMusic());
        this.musicId = app.getMeditationBackMusicId();
    }

    /**
     * With one stream, at most one preview sounds at a time. API 21 and later use the builder with
     * music-stream attributes. Older versions use the plain constructor with the same count and
     * stream type.
     */
    public void initSoundPool() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            /**
             * 第一个参数是可以支持的声音数量，第二个是声音类型，第三个是声音的品质
             */
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Plays only when name+flag differs from the last key. The mute entry has voice_id -1, so
     * choosing it records the key without playing. Choosing mute again from the same source pauses
     * the current stream. Repeating any other sound from the same source does nothing.
     */
    public void startVoice(Music music, String flag) {
        if(music!=null) {
            if (!playName.equals(music.name+flag)) {
                playName = music.name+flag;
                // 第一个参数前处理的音频，第二个是左声道，第三个是右声道。第四个是优先级，第五个是是否循环播放，第六个是播放速度
                if(music.voice_id>=0) {
                    stream = soundPool.play(music.voice_id, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            } else {
                if("静音".equals(music.name)) {
                    playName = music.name+flag;
                    soundPool.pause(stream);
                }
            }
        }
    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // This and the other *Frame cases reach here through android:onClick in the layout;
            // onCreate attaches the listener to appBack, backgroundMusicFrame and startText.
            case R.id.prepareTimesFrame:
                if(this.selectPrepareDialog == null)
                {
                    this.selectPrepareDialog = new SelectEducationDialog(this, 3);
                    this.selectPrepareDialog.setOfferingsTitle("选择准备时长");
                    // These labels must match the case labels in getPrepareTime exactly, or the
                    // start page receives an empty prepare time.
                    this.selectPrepareDialog.setListSoure(Arrays.asList("0秒", "5秒", "10秒", "15秒", "20秒", "30秒", "1分钟", "2分钟", "5分钟", "10分钟", "1小时"));
                    this.selectPrepareDialog.setOnSubmitListener(new SelectEducationDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String info) {
                            prepareTimesText.setText(info);
                        }
                    });
                }
                this.selectPrepareDialog.show();
                break;
            case R.id.timingFrame:
                if(this.timingPickerDialog == null)
                {
                    this.timingPickerDialog = new TimingPickerDialog(this);
                    this.timingPickerDialog.setOnSubmitListener(new TimingPickerDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String hours, String minutes, String second) {
                            // Joins the picker's three strings with colons. Start rejects only the
                            // exact text 00:00:00 and the placeholder, and passes anything else
                            // unchanged as timing.
                            timingText.setText(hours+":"+minutes+":"+second);
                        }
                    });
                }
                this.timingPickerDialog.show();
                break;
            case R.id.backgroundMusicFrame:
                Intent musicIntent = new Intent(this, RepairMeditationMusicPage.class);
                // Sends the current label so the picker can preselect by name. While the label
                // shows the placeholder, no entry matches.
                musicIntent.putExtra("musicName", this.backgroundMusicText.getText().toString());
                startActivityForResult(musicIntent, REQUEST_MUSIC);
                break;
            case R.id.endSoundFrame:
                if(this.startVoiceDialog == null) {
                    this.startVoiceDialog = new SelectStartVoiceDialog(this);
                    // Gives the dialog the gallery's own list, including the null slots and the
                    // mute entry.
                    this.startVoiceDialog.setDataList(wrappter.getDatas());
                    this.startVoiceDialog.setOnSubmitListener(new SelectStartVoiceDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String info) {
                            endSoundText.setText(info);
                        }
                    });
                    this.startVoiceDialog.setSelectedListener(new SelectStartVoiceDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(Music music) {
                            // The dialog tag keeps dialog previews apart from gallery previews in
                            // playName.
                            startVoice(music, "dialog");
                        }
                    });
                }
                this.startVoiceDialog.show();
                break;
            case R.id.appBack:
                finish();
                break;
            case R.id.startText:
                String time = this.timingText.getText().toString();
                // Rejects the placeholder text and an all-zero duration before anything is saved
                // or launched.
                if(("请选择".equals(time)) || ("00:00:00".equals(time)))
                {
                    doToast("请选择打坐时间");
                    return;
                }

                String backmusic = this.backgroundMusicText.getText().toString();
                if("请选择".equals(backmusic))
                {
                    doToast("请选择背景音乐");
                    return;
                }

                // Saved only after both checks pass, so onCreate restores only a duration and
                // track that were actually used to start a session.
                App app = App.getApplication();
                app.setMeditationTiming(this.timingText.getText().toString());
                app.setMeditationBackMusic(this.backgroundMusicText.getText().toString());
                app.setMeditationBackMusicId(this.musicId);

                Intent intent = new Intent(this, RepairMeditationStartPage.class);
                // Sounds are passed as raw resource ids looked up by display name. getMiddleItem
                // must return an item here. An end label that matches no sound, or the mute entry,
                // gives -1.
                intent.putExtra("startVoice", getMusicSource(wrappter.getMiddleItem().getName()));
                intent.putExtra("endVoice", getMusicSource(this.endSoundText.getText().toString()));
                intent.putExtra("backmusic", getBackMusicSource(this.musicId));

                // Converted from the dialog label. The label shown before any choice matches no
                // case and gives an empty string.
                intent.putExtra("prepareTime", getPrepareTime(this.prepareTimesText.getText().toString()));
                intent.putExtra("timing", time);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case REQUEST_MUSIC:
                // Ignores cancel. Otherwise both values come from the picker, with the id
                // defaulting to -1.
                if(resultCode == RESULT_OK && data != null)
                {
                    this.musicId = data.getIntExtra("musicId", -1);
                    this.backgroundMusicText.setText(data.getStringExtra("musicName"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fixed order: null, mute, three bells, null. Mute has neither a raw resource nor a sound id,
     * both -1. The three bells are loaded into soundPool here, so every call loads them again.
     */
    public List<Music> getDatas() {
        List<Music> tDatas = new ArrayList<>();
        tDatas.add(null);
        tDatas.add(new Music("静音", R.drawable.icon_meditation_voice_mute, -1, -1));
        tDatas.add(createMusic("大罄", R.drawable.icon_meditation_voice_bowl, R.raw.daqing));
        tDatas.add(createMusic("引罄", R.drawable.icon_meditation_voice_chime, R.raw.yinqing));
        tDatas.add(createMusic("叫香", R.drawable.icon_meditation_voice_jiaoxiang, R.raw.jiaoxiang));
        tDatas.add(null);
        return tDatas;
    }

    public Music createMusic(String name, int picture, int source) {
        // SoundPool.load returns a sound id at once while decoding continues in the background. A
        // preview requested before decoding finishes may not sound.
        int voiceId = soundPool.load(this, source, 1);
        return new Music(name, picture, source, voiceId);
    }

    /**
     * Linear search by display name that skips the null slots; the first match wins and no match
     * gives -1. For example, the name of the last bell returns R.raw.jiaoxiang.
     */
    public int getMusicSource(String name) {
        for (Music va : wrappter.getDatas()) {
            if (va!=null && name.equals(va.getName())) {
                return va.source;
            }
        }
        return -1;
    }

    /**
     * Maps ids 1 to 5 to bundled tracks. Any other id, including -1 when no track was chosen,
     * gives -1.
     */
    public int getBackMusicSource(int id){
        int res = -1;
        switch (id) {
            case 1:
                res = R.raw.rulaizang;
                break;
            case 2:
                res = R.raw.lianxinburan;
                break;
            case 3:
                res = R.raw.misty;
                break;
            case 4:
                res = R.raw.tanyingkongxin;
                break;
            case 5:
                res = R.raw.presence;
                break;
        }
        return res;
    }


    /**
     * Turns a preparation label from the dialog into the text passed as prepareTime. A label that
     * matches no case gives an empty string.
     */
    public String getPrepareTime(String position){
        String name = "";
        switch (position){
            case "0秒":
                name = "00:00:00";
                break;
            case "5秒":
                name = "00:00:5";
                break;
            case "10秒":
                name = "00:00:10";
                break;
            case "15秒":
                name = "00:00:15";
                break;
            case "20秒":
                name = "00:00:20";
                break;
            case "30秒":
                name = "00:00:30";
                break;
            case "1分钟":
                name = "00:01:00";
                break;
            case "2分钟":
                name = "00:02:00";
                break;
            case "5分钟":
                name = "00:05:00";
                break;
            case "10分钟":
                name = "00:010:00";
                break;
            case "1小时":
                name = "01:00:00";
                break;
            default:
                return name;
        }
        return name;
    }

    /**
     * name is the lookup key for getMusicSource. source is the raw resource handed to the start
     * page, and voice_id is the SoundPool id used for previews. The mute entry has -1 for both.
     */
    public static class Music {
        String name;
        int picture;
        int source;
        int voice_id;

        public Music(String name, int picture, int source, int voice_id) {
            this.name = name;
            this.picture = picture;
            this.source = source;
            this.voice_id = voice_id;
        }

        public String getName() {
            return name;
        }

        public int getPicture() {
            return picture;
        }

        public int getSource() {
            return source;
        }
    }

    class BaseBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(App.MESSAGE_UPDATE_REPAIR_DATA))
            {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the last preview when the page leaves the foreground. The null check covers a
        // pool already released.
        if (soundPool!=null) {
            soundPool.pause(stream);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool!=null) {
            // Stops the last stream and frees every loaded sound. Nulling the field lets the
            // onPause check skip it afterwards.
            soundPool.stop(stream);
            soundPool.release();
            soundPool = null;
        }
        //注销监听退出
        if(mReceiver!=null) {
            // Pairs with the registration in onCreate, so the receiver does not outlive the
            // activity.
            unregisterReceiver(mReceiver);
        }
    }
}
