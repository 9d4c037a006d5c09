/*
 * Prepares a live stream pushed from external equipment. It asks the server for a group id, then
 * for a push URL with a QR code, shows both, and then changes the room's live status. Control runs
 * getGroupIdData → onGroupIdResult → getEquipmentData → onEquipmentResult, then setLiveStatus →
 * onStatusResult, and in one case on to setLiveForbid → onForbidResult. The fields GroupId,
 * pusherUrl, rtmp_qrcode and clickType carry state between these asynchronous steps, and clickType
 * decides both what the start button sends and what each callback does next. Error code 2 from
 * group, push-URL or status requests clears the stored user data; for the first two, a successful
 * login reruns the chain from the group request.
 */
package com.brarador.buddhas.tencent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.ConfirmDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.utils.GlideFileHelper;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LivesEquipmentActivity extends BaseActivity {
    /**
     * Listener of the most recent permission request; a new request replaces it, and
     * onRequestPermissionsResult reports to whichever listener is stored at that time.
     */
    private PermissionListener mListener;
    /**
     * Request code for the login page, checked only in onActivityResult; the permission request
     * also uses the literal 1, but it arrives through a different callback.
     */
    private static final int REQUEST_LOGIN = 1;
    TextView urlText = null, msgText = null, msgTextExt = null, startText = null;
    ImageView urlImage = null, loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * GroupId, pusherUrl are empty until the group and push-URL responses fill them; the start
     * button only sends them on after a successful push-URL response has moved clickType to 2 or
     * kept it at 3.
     */
    String liveTitle = "", nickName = "", headPic = "", frontCover = "", GroupId = "", pusherUrl = "", mLocation = "";
    LoadingDialog loadDialog = null;
    // clickType: 1 = fetch push info, 2 = confirm start, 3 = new live started directly (button closes it)
    int VChatRoomID = 0, serverUserId = 0, clickType = 1;
    /**
     * QR image address from the push-URL response; while it is empty, a long press only shows a
     * toast instead of offering to save.
     */
    String rtmp_qrcode = "";
    /**
     * Created lazily on the first confirmed save and then reused.
     */
    GlideFileHelper downHelper = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lives_equipment_activity);
        RegHelper.setStatuBarPage(this, this.findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView) this.findViewById(R.id.appTitle);
        appTitle.setText("专业设备直播");

        // String extras are null when missing; org.json's put drops a key whose value is null, so
        // such a value is simply left out of later requests.
        this.liveTitle = this.getIntent().getStringExtra("room_title");
        this.VChatRoomID = this.getIntent().getIntExtra("user_id", 0);
        this.serverUserId = this.getIntent().getIntExtra("user_uid", 0);
        this.mLocation = this.getIntent().getStringExtra("user_location");
        int newLive = this.getIntent().getIntExtra("newlive", 0);
        // Only newlive == 1 selects mode 3, which starts the request chain at once below; any
        // other value waits for a tap on the start button.
        this.clickType = newLive == 1 ? 3 : 1;
        App appData = (App) getApplication();
        UserData data = appData.getUserData();
        this.nickName = data.getNickname();
        this.headPic = data.getUserphoto();
        // The cover sent to the server comes from TCUserInfoMgr, while headPic comes from the
        // app's UserData, so the two can differ.
        this.frontCover = TCUserInfoMgr.getInstance().getHeadPic();

        this.urlText = (TextView) findViewById(R.id.urlText);
        this.urlImage = (ImageView) findViewById(R.id.urlImage);
        this.msgText = (TextView) findViewById(R.id.msgText);
        this.msgTextExt = (TextView) findViewById(R.id.msgTextExt);
        this.startText = (TextView) findViewById(R.id.startText);
        this.loadImage = (ImageView) findViewById(R.id.loadImage);
        this.networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        this.networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Trace: in mode 1 a tap fetches push info; after success the mode becomes 2 and the next
        // tap sends status 0. In mode 3 a tap sends status 1, which leads on to the forbid
        // request.
        this.startText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickType == 1) {
                    getGroupIdData(serverUserId, VChatRoomID, liveTitle, nickName, headPic, frontCover, mLocation);
                } else if (clickType == 2) {
                    setLiveStatus(0, VChatRoomID, frontCover, GroupId, pusherUrl);
                } else if (clickType == 3) {
                    setLiveStatus(1, VChatRoomID, frontCover, GroupId, pusherUrl);
                }
            }
        });

        // Automatic start for a new live; in modes 1 and 2 nothing is requested until the user
        // taps.
        if (this.clickType == 3) {
            getGroupIdData(this.serverUserId, this.VChatRoomID, this.liveTitle, this.nickName, this.headPic, this.frontCover, this.mLocation);
        }

        // The retry button only restarts the chain in mode 3; in mode 1 the start button itself
        // triggers the fetch.
        this.networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickType == 3) {
                    getGroupIdData(serverUserId, VChatRoomID, liveTitle, nickName, headPic, frontCover, mLocation);
                }
            }
        });

        // Returning true consumes the long press whether or not a QR code exists.
        this.urlImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TextUtils.isEmpty(rtmp_qrcode)) {
                    doToast("二维码为空,无法保存...");
                } else {
                    String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    requestRuntimePermission(permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            // The dialog instance is created once and reused; its message and both
                            // buttons are set again on every grant.
                            if (confirmDialog == null) {
                                confirmDialog = new ConfirmDialog(LivesEquipmentActivity.this);
                            }
                            confirmDialog.setMessage("保存二维码到相册");
                            confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            confirmDialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (downHelper == null) {
                                        downHelper = new GlideFileHelper(LivesEquipmentActivity.this);
                                    }
                                    // Saves the image at rtmp_qrcode, which may have changed since
                                    // the dialog was shown if a newer response arrived.
                                    downHelper.savePicture(rtmp_qrcode);
                                }
                            });
                            confirmDialog.show();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            Toast.makeText(LivesEquipmentActivity.this, "请打开读写权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * Parameter uid is sent as "userid" and VChatRoomID as "liveid"; the remaining parameters are
     * not used here, only forwarded to getEquipmentData.
     */
    public void getGroupIdData(int uid, final int VChatRoomID, final String title, final String nickName, final String headPic, final String frontCover, final String location) {
        // The offline layout is shown exactly when no request is sent, because both this line and
        // the condition below use the same network check.
        this.networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        this.networkLayout.setBackgroundColor(this.getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)) {
            // The drawable is set on the view before start() so the frame animation runs visibly;
            // onGroupIdResult or onEquipmentResult later clears it.
            AnimationDrawable drawable = (AnimationDrawable) this.getResources().getDrawable(R.drawable.ic_loading);
            this.loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();

            App appData = (App) this.getApplication();
            UserData user = appData.getUserData();
            JSONObject object = new JSONObject();
            try {
                object.put("userid", uid);
                object.put("token", user.getToken());
                object.put("uid", user.getUserid());
                object.put("username", user.getUsername());
                object.put("liveid", VChatRoomID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks end in onGroupIdResult; the error path passes null so parsing fails
            // and the network message is picked.
            HttpRequest.getInstance().executePost(false, Constants.API_GET_GROUP_INFO, object, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onGroupIdResult(result, VChatRoomID, title, nickName, headPic, frontCover, location);
                }

                @Override
                public void onErrorResult(String errorText) {
                    onGroupIdResult(null, VChatRoomID, title, nickName, headPic, frontCover, location);
                }
            });
        }
    }

    /**
     * code stays -1 unless error_code is read; with a null json the JSONObject constructor throws
     * and the catch picks network_exception, otherwise json_exception.
     */
    private void onGroupIdResult(String json, final int VChatRoomID, final String title, final String nickName, final String headPic, final String coverPic, final String location) {
        int code = -1;
        String message = "";
        try {
            JSONObject result = new JSONObject(json);
            code = result.getInt("error_code");
            message = RegHelper.getJSONString(result, "message");
            if (code == 0) {
                // When "data" is absent, GroupId keeps its previous value (empty on first use) and
                // the chain still continues because code is 0.
                if (RegHelper.getJSONObjectText(result, "data")) {
                    JSONObject data = result.getJSONObject("data");
                    this.GroupId = RegHelper.getJSONString(data, "GroupId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = this.getResources().getString(json != null ? R.string.json_exception : R.string.network_exception);
        }

        // On success the loading animation stays visible; onEquipmentResult removes it after the
        // next response.
        if (code == 0) {
            getEquipmentData(VChatRoomID, this.GroupId, title, nickName, headPic, coverPic, location);
        } else {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);

            // Code 2 clears the stored user and opens login for a result, so a successful login
            // reruns the chain through onActivityResult; the message toast is still shown.
            if (code == 2) {
                App appData = (App) getApplication();
                appData.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                this.startActivityForResult(intent, REQUEST_LOGIN);
            }
            this.doToast(message);
        }
    }

    /**
     * VChatRoomID is sent as "userid" here, unlike the group request; "qrcode" 1 is what makes the
     * response include rtmp_qrcode.
     */
    public void getEquipmentData(int VChatRoomID, String GroupId, String roomTitle, String userName, String headPic, String frontCover, String location) {
        JSONObject object = new JSONObject();
        try {
            object.put("userid", VChatRoomID);
            object.put("groupid", GroupId);
            object.put("title", roomTitle);
            object.put("nickname", userName);
            object.put("headpic", headPic);
            object.put("frontcover", frontCover);
            object.put("location", location);
            object.put("qrcode", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_LIVE_PUSHER_URL, object, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onEquipmentResult(result);
            }

            @Override
            public void onErrorResult(String errorText) {
                onEquipmentResult(null);
            }
        });
    }

    private void onEquipmentResult(String json) {
        int code = -1;
        String message = "", knowTxt = "", knowExt = "";
        // The loading animation is cleared before parsing so it stops on every outcome, success or
        // failure.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        try {
            JSONObject result = new JSONObject(json);
            code = result.getInt("error_code");
            message = RegHelper.getJSONString(result, "message");
            if (code == 0) {
                if (RegHelper.getJSONObjectText(result, "data")) {
                    result = result.getJSONObject("data");
                    // getString throws if any of these keys is missing, so a partial response is
                    // handled as a JSON error even after pusherUrl was already assigned.
                    pusherUrl = result.getString("pushurl");
                    // The timestamp value is not kept, but a response without it still throws and
                    // fails here.
                    result.getString("timestamp");
                    rtmp_qrcode = result.getString("rtmp_qrcode");
                    knowTxt = result.getString("know");
                    knowExt = result.getString("know_ext");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset needed because error_code may already have been read as 0 before a later key
            // failed; without it the success branch would run with incomplete data.
            code = -1;
            message = this.getResources().getString(json != null ? R.string.json_exception : R.string.network_exception);
        }

        // Trace: mode 1 becomes 2 and the next tap confirms with status 0; mode 3 immediately
        // sends status 0 itself and relabels the button, so the next tap sends status 1.
        if (code == 0) {
            urlText.setText(pusherUrl);
            RequestManager manager = Glide.with(this);
            // The QR image is loaded through Glide with result caching and center-cropped into the
            // view.
            manager.load(rtmp_qrcode).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().into(urlImage);

            msgText.setText(knowTxt);
            msgTextExt.setText(knowExt);
            if (this.clickType == 1) {
                this.startText.setText("确认开始");
                this.clickType = 2;
            } else if (this.clickType == 3) {
                this.setLiveStatus(0, this.VChatRoomID, this.frontCover, this.GroupId, this.pusherUrl);
                this.startText.setText("关闭直播");
            }
        } else {
            if (code == 2) {
                App appData = (App) getApplication();
                appData.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                this.startActivityForResult(intent, REQUEST_LOGIN);
            }
            this.doToast(message);
        }
    }

    /**
     * Shows the loading dialog; every path through onStatusResult or onForbidResult dismisses it.
     * frontCover, groupId and pushUrl are not sent, only forwarded to the result handler.
     */
    public void setLiveStatus(final int status, final int VChatRoomID, final String frontCover, final String groupId, final String pushUrl) {
        loadDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("Action", "ChangeStatus");
            object.put("userid", VChatRoomID);
            object.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.SVR_POST_CHANGE_STATUS_SERVER, object, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onStatusResult(result, status, VChatRoomID, frontCover, groupId, pushUrl);
            }

            @Override
            public void onErrorResult(String errorText) {
                onStatusResult(null, status, VChatRoomID, frontCover, groupId, pushUrl);
            }
        });
    }

    /**
     * Success is split on the pair (status, clickType): (0, 2) opens the player; (1, 3) continues
     * to setLiveForbid with the dialog still showing; any other pair, such as the automatic (0, 3)
     * start, just dismisses the dialog and stays on this screen.
     */
    private void onStatusResult(String json, final int status, final int VChatRoomID, final String frontCover, final String groupId, String pushUrl) {
        int code = -1;
        String message = "";
        try {
            JSONObject result = new JSONObject(json);
            code = result.getInt("error_code");
            message = RegHelper.getJSONString(result, "message");
        } catch (Exception e) {
            e.printStackTrace();
            message = this.getResources().getString(json != null ? R.string.json_exception : R.string.network_exception);
        }
        if (code == 0) {
            if (status == 0 && this.clickType == 2) {
                loadDialog.dismiss();
                // The push URL is passed as "play_url" and this screen finishes, so back
                // navigation from the player does not return here.
                Intent intent = new Intent(this, LivePlayerActivity.class);
                intent.putExtra("pusher_id", VChatRoomID);
                intent.putExtra("cover_pic", frontCover);
                intent.putExtra("group_id", groupId);
                intent.putExtra("play_url", pushUrl);
                intent.putExtra("screen_mode", 1);
                this.startActivity(intent);
                this.finish();
            } else if (status == 1 && this.clickType == 3) {
                this.setLiveForbid(status, VChatRoomID, frontCover, groupId, pushUrl);
            } else {
                loadDialog.dismiss();
            }
        } else {
            loadDialog.dismiss();
            // Here login is opened with startActivity rather than for a result, so
            // onActivityResult does not rerun the chain afterwards.
            if (code == 2) {
                App appData = (App) getApplication();
                appData.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                this.startActivity(intent);
            }
            this.doToast(message);
        }
    }

    /**
     * Sends "forbidflag" equal to status, which is 1 when reached from onStatusResult.
     */
    public void setLiveForbid(final int status, final int VChatRoomID, final String frontCover, final String groupId, final String pushUrl) {
        JSONObject object = new JSONObject();
        try {
            object.put("Action", "ChangeStatus");
            object.put("userid", VChatRoomID);
            object.put("forbidflag", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.SVR_LIVE_FORBID, object, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onForbidResult(result, status, VChatRoomID, frontCover, groupId, pushUrl);
            }

            @Override
            public void onErrorResult(String errorText) {
                onForbidResult(null, status, VChatRoomID, frontCover, groupId, pushUrl);
            }
        });
    }

    private void onForbidResult(String json, final int status, final int VChatRoomID, final String frontCover, final String groupId, String pushUrl) {
        // Dismissed first because this is the last step of the close path that setLiveStatus
        // opened the dialog for.
        loadDialog.dismiss();
        int code = -1;
        String message = "";
        try {
            JSONObject result = new JSONObject(json);
            code = result.getInt("error_code");
            message = RegHelper.getJSONString(result, "message");
        } catch (Exception e) {
            e.printStackTrace();
            message = this.getResources().getString(json != null ? R.string.json_exception : R.string.network_exception);
        }

        // Success closes the screen; code 2 only clears the stored user, with no toast and no
        // login page; any other code shows the message.
        if (code == 0) {
            this.finish();
        } else if (code == 2) {
            App appData = (App) getApplication();
            appData.setUserData(null);
        } else {
            this.doToast(message);
        }
    }

    /**
     * The chain restarts from the group request only when login returned RESULT_OK and set the
     * boolean extra "login" to true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("login", false)) {
                this.getGroupIdData(serverUserId, VChatRoomID, liveTitle, nickName, headPic, frontCover, mLocation);
            }
        }
    }

    /**
     * Only permissions not yet granted are requested; if none remain, onGranted runs at once,
     * before this method returns.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        this.mListener = listener;

        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the literal used in requestRuntimePermission.
        if (requestCode == 1 && mListener != null) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission with no matching grant result entry is counted as denied, so a
                // shorter grantResults array cannot report a grant.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty()) {
                mListener.onGranted();
            } else {
                mListener.onDenied(deniedPermissions);
            }
        }
    }
}
