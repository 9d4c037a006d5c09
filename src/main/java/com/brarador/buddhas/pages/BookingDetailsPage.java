/*
 * Shows one scheduled live session's details and lets the viewer book or cancel it and follow or
 * unfollow its host. onCreate takes the session id and host uid from the launching Intent, wires
 * the views, and calls setBookingData. That method posts the id with the stored userid and token
 * and hands the reply to onBookingDetResult, which fills the screen. The booking and follow
 * buttons post the current booking and attention values as flags, and on success each handler
 * calls setBookingData again so the fields and button states come from a fresh reply. A reply with
 * error_code 2 clears the stored user and opens LoginPage, and a successful login reloads the
 * details.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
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
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class BookingDetailsPage extends BaseActivity {
    /**
     * Request code for LoginPage; onActivityResult reloads the details only when this code comes
     * back with RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 1;

    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    ImageView backImage = null;
    TextView shareText = null;
    ImageView userImage = null;
    TextView nameText = null;
    TextView signContext = null;
    TextView guanchanNum = null;
    TextView fansText = null;
    TextView followBtn = null;
    TextView titleText = null;
    TextView timeText = null;
    Button leavBtn = null;
    TextView contentText = null;

    /**
     * Session id sent with every detail and booking request; onBookingDetResult overwrites it with
     * the liveid found in the reply's data.
     */
    String liveid = null;
    /**
     * Host user id read from the "uid" extra, sent with follow requests and passed to
     * HomeAnchorPage when the avatar is tapped.
     */
    int anchorid = -1;
    /**
     * Set from the last detail reply: 0 picks follow_false and 1 picks follow_true, and -1 means
     * no reply has set it yet; it is also sent as the flag of a follow request.
     */
    int attention = -1;
    /**
     * Set from the last detail reply: 0 labels the button "预约" and any other value "取消预约"; it is
     * also sent as the flag of a booking request.
     */
    int booking = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_details_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView1));
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(this);
        // The Intent must carry extras or these lines throw; a missing "uid" yields 0 and a
        // missing "liveid" yields null.
        liveid = getIntent().getExtras().getString("liveid");
        anchorid = getIntent().getExtras().getInt("uid");

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookingDetailsPage.this.finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("");

        shareText = (TextView) findViewById(R.id.appRightText);
        shareText.setText("分享");

        loadImage = (ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        backImage = (ImageView) findViewById(R.id.backImage);
        userImage = (ImageView) findViewById(R.id.userImage);
        nameText = (TextView) findViewById(R.id.nameText);
        signContext = (TextView) findViewById(R.id.signContext);
        guanchanNum = (TextView) findViewById(R.id.guanchanNum);
        fansText = (TextView) findViewById(R.id.fansText);
        followBtn = (TextView) findViewById(R.id.followBtn);
        titleText = (TextView) findViewById(R.id.titleText);
        timeText = (TextView) findViewById(R.id.timeText);
        leavBtn = (Button) findViewById(R.id.leavBtn);
        contentText = (TextView) findViewById(R.id.contentText);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state flips before the request is sent, whatever its outcome turns
                // out to be.
                followBtn.setSelected(!followBtn.isSelected());
                getFollowBtn();
            }
        });

        leavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLeavBtn();
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookingDetailsPage.this, HomeAnchorPage.class);
                intent.putExtra("serverUserId", anchorid );
                startActivity(intent);
            }
        });

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the offline panel reruns the same detail load.
                setBookingData();
            }
        });
        setBookingData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the result RESULT_OK with a "back" extra of true for whoever started this page for
        // a result.
        Intent intent = new Intent();
        intent.putExtra("back", true);
        this.setResult(RESULT_OK, intent);
    }

    public void setBookingData() {
        // The offline panel shows only when RegHelper.isNetwork reports false; in that case no
        // request is made and the current views stay as they are.
        networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if(RegHelper.isNetwork(this)){
            // The loading animation runs until onBookingDetResult clears it, on success or
            // failure.
            AnimationDrawable anim = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(anim);
            loadImage.setVisibility(View.VISIBLE);
            anim.start();

            JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData userData = app.getUserData();
            try {
                // Without a stored user, userid and token go out as empty strings rather than
                // being left out.
                json.put("userid", userData==null?"":userData.getUserid());
                json.put("token", userData==null?"":userData.getToken());
                json.put("liveid", liveid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_DETAIL,
                    json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {
                            onBookingDetResult(result);
                        }
                        @Override
                        public void onErrorResult(String result) {
                            // A failed request passes null, so the parse below throws and the
                            // catch picks the network_exception text.
                            onBookingDetResult(null);
                        }
                    });
        }
    }

    public void onBookingDetResult(String result) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        // These defaults keep the error branch when parsing fails; the empty strings are what the
        // views receive if error_code is 0 but the reply has no "data" object.
        int error_code = -1;
        String message = "";

        String username = "", nickname = "", picurl = "", start_time = "";
        String fansNum = "", name = "", introduction = "", idiograph = "", guanchan_number = "";
        try{
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                // The reply's liveid replaces the one from the Intent, so later booking requests
                // use this value.
                liveid = RegHelper.getJSONString(json, "liveid");

                username = RegHelper.getJSONString(json, "username");
                nickname = RegHelper.getJSONString(json, "nickname");
                picurl = RegHelper.getJSONString(json, "picurl");

                start_time = RegHelper.getJSONString(json, "start_time");

                fansNum = RegHelper.getJSONString(json, "fansNum");
                attention = RegHelper.getJSONInt(json, "attention");
                booking = RegHelper.getJSONInt(json, "booking");
                name = RegHelper.getJSONString(json, "name");
                introduction = RegHelper.getJSONString(json, "introduction");

                idiograph = RegHelper.getJSONString(json, "idiograph");
                guanchan_number = RegHelper.getJSONString(json, "guanchan_number");
            }
        }catch(Exception e) {
            e.printStackTrace();
            error_code = -1;
            // The message depends on the cause: a null result means the request failed, anything
            // else means the text was not JSON with an int error_code.
            message = getResources().getString(result==null?R.string.network_exception:R.string.json_exception);
        }

        if(error_code == 0) {
            App app = (App)getApplication();
            final UserData userData = app.getUserData();

            // The follow button is hidden when the stored user's username matches the username in
            // the reply; with no stored user it stays visible.
            followBtn.setVisibility(userData != null && userData.getUsername().equals(username) ? View.GONE : View.VISIBLE);

            TCUtils.showCirclepicWithUrl(this, userImage, picurl, R.drawable.head_photo_default);
            TCUtils.showImageBlurWithUrl(this, backImage, picurl, R.drawable.head_photo_default);

            nameText.setText(nickname);
            signContext.setText(idiograph);
            fansText.setText(fansNum);

            timeText.setText(start_time);
            titleText.setText(name);
            contentText.setText(introduction);
            guanchanNum.setText(guanchan_number);
            leavBtn.setText(booking==0?"预约":"取消预约");

            // Values other than 0 and 1 leave the button's background unchanged.
            if(attention==0) {
                followBtn.setBackgroundResource(R.drawable.follow_false);
            } else if(attention==1) {
                followBtn.setBackgroundResource(R.drawable.follow_true);
            }
        }else{
            // Dismissing loadDialog here also closes it if a booking or follow submission left it
            // open.
            loadDialog.dismiss();
            doToast(message);
        }
    }

    public void getLeavBtn() {
        if(!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        }else{
            // The dialog stays up until onLeavBtnResult dismisses it.
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();

            JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData userData = app.getUserData();
            try {
                json.put("userid", userData==null?"":userData.getUserid());
                json.put("token", userData==null?"":userData.getToken());
                json.put("liveid", liveid);
                // booking is not changed locally; its new value only arrives through the reload
                // started in onLeavBtnResult.
                json.put("flag", booking);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_LEAV_BTN,
                    json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {
                            onLeavBtnResult(result);
                        }
                        @Override
                        public void onErrorResult(String result) {
                            onLeavBtnResult(null);
                        }
                    });
        }
    }

    public void onLeavBtnResult(String result) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        try{
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        }catch(Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result==null?R.string.network_exception:R.string.json_exception);
        }

        if(error_code == 0) {
            // booking still holds the value from before the request, so this relabels from the old
            // state; the setBookingData call right after fetches the new value and relabels the
            // button again.
            leavBtn.setText(booking==0?"预约":"取消预约");
            setBookingData();
            doToast(message);
        }else{
            // error_code 2 drops the stored user and opens LoginPage, whose RESULT_OK triggers a
            // reload in onActivityResult; other codes only show the message.
            if(error_code == 2) {
                App app = (App)getApplication();
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    public void getFollowBtn() {
        if(!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        }else{
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();

            JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData userData = app.getUserData();
            try {
                json.put("userid", userData==null?"":userData.getUserid());
                json.put("token", userData==null?"":userData.getToken());
                // Follow requests identify the host by anchorid, not by liveid.
                json.put("anchorid", anchorid);
                json.put("flag", attention);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN,
                    json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {
                            // The local app reference is captured by the callback and handed on so
                            // the result handler can update the follow data kept on App.
                            onFollowBtnResult(result, app);
                        }
                        @Override
                        public void onErrorResult(String result) {
                            onFollowBtnResult(null, app);
                        }
                    });
        }
    }

    public void onFollowBtnResult(String result, App app) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        try{
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        }catch(Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result==null?R.string.network_exception:R.string.json_exception);
        }

        if(error_code == 0) {
            // Stores the opposite of the attention value held before the request, e.g. attention 0
            // stores 1 for this anchorid.
            app.updateFollowData(anchorid, attention==1 ? 0 : 1);
            // attention still holds the old value, so this repaints the old state; setBookingData
            // below reloads attention and repaints from the fresh reply.
            if(attention==0) {
                followBtn.setBackgroundResource(R.drawable.follow_false);
            } else if(attention==1) {
                followBtn.setBackgroundResource(R.drawable.follow_true);
            }
                setBookingData();
        }else{
            if(error_code == 2) {
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a login that does not return RESULT_OK, leaves the page as it
        // is.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            setBookingData();
        }
    }
}
