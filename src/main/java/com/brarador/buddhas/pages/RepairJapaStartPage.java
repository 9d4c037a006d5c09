/*
 * Counts chant repetitions: each tap on the wooden fish raises `total_satt`, updates the number
 * and plays a knock unless the music switch is selected. Below 49 counts, the back button or key
 * simply closes the page and the start text only shows a hint. From 49 counts on, back posts the
 * record to `API_REPAIR_RECORD_ADD` and closes on success, while the start text opens
 * `RepairBackPage` with the count. `finish` reports `RESULT_OK` once anything changed. The
 * `SoundPool` is built on create, its last stream is paused and resumed with the activity, and it
 * is stopped and released on destroy.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

//经咒持诵开始页
public class RepairJapaStartPage extends BaseActivity {

    LinearLayout dataLayout     =null;
    ImageView dataImage         =null;
    TextView dataText           =null;
    LinearLayout networkLayout  =null;
    TextView networkBttn        =null;
    TextView txtJapaNumber      =null;
    ImageView imgWoodFish       =null;
    ImageView imgMusicSwitch    =null;
    LoadingDialog loadDialog    =null;
    SoundPool soundPool         =null;
    /**
     * Number of repetitions so far, which can start from a count passed in by the caller.
     */
    int total_satt=0;//持诵次数
    int voiceId                 =0;
    /**
     * -1 means the page was opened without an existing record; the upload then omits `rid`.
     */
    int rid                     =-1;//持诵标题id
    int rtype                   =-1;//持诵标题类型(stid)
    String rname                ="";//持诵标题名称
    /**
     * Time of the last accepted upload attempt, used to throttle repeated back presses.
     */
    private long lastPressBackKeyTime;
    /**
     * Set by the first tap or by the hand-off to the dedication page; `finish` then returns
     * `RESULT_OK`.
     */
    boolean isChange=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_japa_start_page);

        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));

        loadDialog=new LoadingDialog(this);

        rid=getIntent().getIntExtra("rid",-1);
        // Without a `rid`, the title comes from the "stid" and "name" extras and the count starts
        // at 0; with one, `rtype`, `rname` and the earlier count come from their own extras.
        if ( rid < 0 ){
            this.rtype=getIntent().getIntExtra("stid",-1);
            this.rname=getIntent().getStringExtra("name");
        }else{
            this.rtype=getIntent().getIntExtra("rtype",-1);
            this.rname=getIntent().getStringExtra("rname");
            this.total_satt=getIntent().getIntExtra("total_satt",0);
        }

        initView();
        initSoundPool();
    }

    public void initView(){

        LinearLayout titleLayout=(LinearLayout)this.findViewById(R.id.titleLayout);
        titleLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        ImageView appBack=(ImageView)this.findViewById(R.id.appBack);
        appBack.setImageResource(R.drawable.headbar_white_back);
        appBack.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // Example: after 48 taps back just closes; at 49 it uploads, and the page closes
                // only when the server accepts.
                if ( total_satt < 49 )
                    finish();//不足49次直接返回

                else//足49次自动提交持诵记录
                    uploadJapaData();
            }
        });

        TextView appTitle=(TextView)this.findViewById(R.id.appTitle);
        appTitle.setTextColor(Color.parseColor("#ffffff"));
        appTitle.setText(rname);

        TextView startText=(TextView)this.findViewById(R.id.startText);//开始持诵文字

        dataLayout=(LinearLayout)this.findViewById(R.id.dataLayout);
        dataImage=(ImageView)this.findViewById(R.id.dataImage);
        dataText=(TextView)this.findViewById(R.id.dataText);
        networkLayout=(LinearLayout)this.findViewById(R.id.networkLayout);
        networkBttn=(TextView)this.findViewById(R.id.networkBttn);

        txtJapaNumber=(TextView)this.findViewById(R.id.txtJapaNumber);
        imgMusicSwitch=(ImageView)this.findViewById(R.id.imgMusicSwitch);//背景音乐开关
        imgWoodFish=(ImageView)this.findViewById(R.id.imgWoodFish);//木鱼

        //点击进入持诵回向页
        startText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if ( total_satt < 49 )
                    doToast("请持诵达到49次，提交回向");

                else{//持诵次数达到49次，跳转到回向页进行回向操作
                    Intent intent=new Intent(RepairJapaStartPage.this,RepairBackPage.class);
                    intent.putExtra("htype",1);
                    intent.putExtra("rid",rid);
                    intent.putExtra("rtype",rtype);
                    intent.putExtra("rname",rname);
                    // The count goes out under the key "total_stat", the same key used in the
                    // upload body.
                    intent.putExtra("total_stat",total_satt);
                    startActivity(intent);
                    // Marked as changed before `finish` so the caller still receives `RESULT_OK`.
                    isChange=true;
                    finish();
                }
            }
        });

        imgMusicSwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The selected state means muted; each tap on the wooden fish checks it.
                imgMusicSwitch.setSelected(!imgMusicSwitch.isSelected());
            }
        });

        imgWoodFish.setOnClickListener(new View.OnClickListener() {//点击木鱼计数
            @Override public void onClick(View view) {
                total_satt++;//持诵次数+1
                txtJapaNumber.setText(total_satt+"");
                if (!imgMusicSwitch.isSelected() && (soundPool != null)) {//点击播放木鱼音乐
                    // Full volume on both channels, no loop and normal rate; the stream id is kept
                    // in the view's tag so `onPause`, `onResume` and `destroySoundPool` can find
                    // it.
                    int streamid=soundPool.play(voiceId, 1, 1, 0, 0, 1);
                    imgWoodFish.setTag(streamid) ;
                }

                if(!isChange){
                    isChange=true;
                }
            }
        });
        txtJapaNumber.setText(total_satt+"");
    }

    public void initSoundPool() {

        // API 21 and later use the builder with music-stream attributes; older versions use the
        // constructor; both allow one stream at a time.
        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new
                    AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // `load` works asynchronously, so `voiceId` identifies the sample that taps will play once
        // loading completes.
        voiceId = soundPool.load(this, R.raw.muyu, 1);
    }

    @Override
    protected void onPause() {// 暂停活动
        super.onPause();
        // The tag is null until a sound has played, so there is nothing to pause before the first
        // tap.
        if ((imgWoodFish != null) && (imgWoodFish.getTag() != null) && (soundPool != null)) {
            int streamid = (Integer) imgWoodFish.getTag();
            soundPool.pause(streamid);
        }
    }

    @Override
    protected void onResume() { //恢复活动
        super.onResume();
        if ((imgWoodFish != null) && (imgWoodFish.getTag() != null) && (soundPool != null)) {
            int streamid = (Integer) imgWoodFish.getTag();
            soundPool.resume(streamid);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and handled like the back button; other keys go to the default
        // handling.
        boolean rs=true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ( total_satt < 49 )
                    finish();//不足49次直接返回

                else//足49次自动提交持诵记录
                    uploadJapaData();
                break;
            default:
                rs=super.onKeyDown(keyCode, event);
        }
        return rs;
    }

    /**
     * Every close path passes through here, so the result is set once in one place.
     */
    public void finish(){
        if ( isChange ){
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroySoundPool();
    }

    public void destroySoundPool() {

        // Stops the last played stream, releases the pool and nulls it so later lifecycle calls
        // skip it.
        if ((imgWoodFish != null) && (imgWoodFish.getTag() != null) && (soundPool != null)) {
            int streamid = (Integer) imgWoodFish.getTag();
            soundPool.stop(streamid);
            soundPool.release();
            soundPool = null;
        }
    }

    public void uploadJapaData(){//自动提交持诵

        long currentTime=System.currentTimeMillis();
        // Attempts within 1000 ms of the last accepted one are ignored: presses at 0 ms and 600 ms
        // send one request, a press at 1200 ms sends another.
        if((currentTime-lastPressBackKeyTime>=1000)){
            lastPressBackKeyTime=currentTime;
            // Without a network nothing is sent and the page stays open.
            if ( RegHelper.isNetwork(this) ){
                JSONObject json=new JSONObject();
                App app=(App)getApplication();
                UserData userData=app.getUserData();
                try {
                    json.put("userid",(userData==null)?"":userData.getUserid());
                    json.put("token",(userData==null)?"":userData.getToken());
                    // `rid` is included only when positive, which is the case when the page was
                    // opened from an existing record.
                    if ( rid > 0 ) json.put("rid",rid);
                    json.put("htype",1);
                    json.put("rtype",rtype);
                    json.put("rname",rname);
                    json.put("total_stat",total_satt);
                }catch (Exception e){
                    e.printStackTrace();
                }
                HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_RECORD_ADD, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String responseText) {
                        onJapaResult(responseText);
                    }
                    @Override
                    public void onErrorResult(String responseText) {
                        onJapaResult(null);
                    }
                });
            }
        }
    }

    public void onJapaResult(String responseText){

        String message="";
        int error_code=-1;
        try {
            JSONObject json=new JSONObject(responseText);
            error_code=json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
        }catch (Exception e){
            e.printStackTrace();
            error_code=-1;
            // A null response means the request failed, so the network message is shown rather
            // than the JSON one.
            message=getResources().getString((responseText==null)?R.string.network_exception:R.string.json_exception);
        }

        // Success closes the page; any other code keeps it open and shows the server's message.
        if ( error_code==0 ){
            finish();
        }else{
            doToast(message);
        }
    }

}
