/*
 * Shows the user's invitation rewards: balance, account number and an invitation QR code, all
 * loaded from the server when the page opens. The loaded gd_balance decides whether the exchange
 * and withdrawal screens may open, and rules_url and invite_qrcode feed the rules page and the
 * save-QR action. Long-pressing the QR code asks for storage permissions through
 * requestRuntimePermission, which stores a listener in mListener that onRequestPermissionsResult
 * later calls. Screens started for a result reload the data only when they return RESULT_OK with
 * their own boolean extra set to true.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.ConfirmDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.GlideFileHelper;
import com.brarador.buddhas.utils.RegHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InvitationPage extends BaseActivity {
    /**
     * Request codes that onActivityResult checks to decide which returning screen should trigger a
     * reload.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_EXCHANGE= 2;
    private static final int REQUEST_DRAWALS= 3;

    TextView moneyText = null, drawalsText = null, exchangeText = null, describeText = null;
    ImageView qr_codeImg = null;
    TextView qr_num = null, invitationText = null, recordText = null, detailedText = null;
    ImageView loadImage = null;
    LoadingDialog loadDialog = null;

    /**
     * Last balance received from the server. It stays 0 until a successful load, so before then
     * both money buttons only show a toast.
     */
    float gd_balance = 0;
    String rules_url = "", invite_qrcode = "";
    GlideFileHelper downHelper = null;
    ConfirmDialog confirmDialog = null;
    int widthPixels = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_invitation_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        widthPixels = getResources().getDisplayMetrics().widthPixels;
        confirmDialog = new ConfirmDialog(this);
        downHelper = new GlideFileHelper(this);
        loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("邀请佛友");

        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("奖励规则");

        loadImage = (ImageView) findViewById(R.id.loadImage);
        moneyText = (TextView) findViewById(R.id.moneyText);
        drawalsText = (TextView) findViewById(R.id.drawalsText);
        exchangeText = (TextView) findViewById(R.id.exchangeText);
        describeText = (TextView) findViewById(R.id.describeText);

        qr_codeImg = (ImageView) findViewById(R.id.qr_codeImg);
        qr_num = (TextView) findViewById(R.id.qr_num);
        invitationText = (TextView) findViewById(R.id.invitationText);
        // Sets the underline flag on the paint so these text links look clickable. The same is
        // repeated for the two links below.
        invitationText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        invitationText.getPaint().setAntiAlias(true); //抗锯齿
        recordText = (TextView) findViewById(R.id.recordText);
        recordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        recordText.getPaint().setAntiAlias(true); //抗锯齿
        detailedText = (TextView) findViewById(R.id.detailedText);
        detailedText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        detailedText.getPaint().setAntiAlias(true); //抗锯齿

        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvitationPage.this, WebViewPage.class);
                intent.putExtra("title", "奖励规则");
                // Empty until the invitation data has loaded, so tapping before then opens the web
                // page with an empty url.
                intent.putExtra("url", rules_url);
                startActivity(intent);
            }
        });

        exchangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exchange screen opens only when the balance is above 0.1. For example, 0.05
                // shows the toast and 5.00 opens the screen with the balance attached.
                if (gd_balance > 0.1) {
                    Intent intent = new Intent(InvitationPage.this, ExchangePage.class);
                    intent.putExtra("gd_balance", gd_balance);
                    startActivityForResult(intent, REQUEST_EXCHANGE);
                } else {
                    doToast("无可兑换金额");
                }
            }
        });

        drawalsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                UserData userData = app.getUserData();
                // The checks run in order. A balance of 0 or less shows the nothing-to-withdraw
                // toast, 50 shows the 100 minimum toast, and 150 goes on to the phone check.
                if (gd_balance <= 0) {
                    doToast("无可提现金额");
                } else if (gd_balance < 100) {
                    doToast("最低提现金额为100元");
                } else {
                    // Only a logged-in user with no phone number is sent to bind one. That screen
                    // is not started for a result, so the user must tap withdraw again afterwards.
                    // A null user goes straight to the withdrawal screen.
                    if (userData != null && TextUtils.isEmpty(userData.getUserphone())) {
                        Intent intent = new Intent(InvitationPage.this, BindingPhonePage.class);
                        intent.putExtra("typeid", 3);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(InvitationPage.this, WithdrawalsPage.class);
                        intent.putExtra("fromtype", 1);
                        startActivityForResult(intent, REQUEST_DRAWALS);
                    }
                }
            }
        });

        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvitationPage.this, RecordPage.class);
                startActivity(intent);
            }
        });

        invitationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                UserData userData = app.getUserData();
                setShareViewShow(userData, 0, 4, 0, "", 0);
            }
        });

        detailedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvitationPage.this, RecordDetailedPage.class);
                startActivity(intent);
            }
        });
        qr_codeImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Both read and write storage are requested together, and saving proceeds only if
                // every one still missing is granted.
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestRuntimePermission(permissions, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        confirmDialog.setMessage("保存二维码到相册");
                        confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        confirmDialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Saves the image at the QR URL from the last successful load.
                                downHelper.savePicture(invite_qrcode);
                            }
                        });
                        confirmDialog.show();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        Toast.makeText(InvitationPage.this, "请打开读写权限", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returning true consumes the long press so it does not also fire a click.
                return true;
            }
        });
        // The first load happens once here. Later reloads come only from onActivityResult.
        getMyInvitation();
    }

    /** 获取我的邀请数据*/
    public void getMyInvitation() {
        // When offline, the spinner is never started and the fields keep their previous or default
        // values.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        // The spinner is cleared and hidden in onMyInvitationResult, which both success and error
        // callbacks reach.
        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
        loadImage.setImageDrawable(anim);
        loadImage.setVisibility(View.VISIBLE);
        anim.start();

        JSONObject jsonObject = new JSONObject();
        App app = (App) getApplication();
        UserData user = app.getUserData();
        try {
            jsonObject.put("userid", user == null ? "" : user.getUserid());
            jsonObject.put("token", user == null ? "" : user.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_MORE_INVITEATION_INDEX, jsonObject, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onMyInvitationResult(response);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onMyInvitationResult(null);
            }
        });
    }

    public void onMyInvitationResult(String response) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int error_code = -1;
        String message = "", guanchan_number = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            // The fields are replaced only when error_code is 0 and RegHelper.getJSONObjectText
            // accepts the data entry. Otherwise they keep their earlier values.
            if (error_code == 0 && RegHelper.getJSONObjectText(jsonObject, "data")) {
                jsonObject = jsonObject.getJSONObject("data");
                gd_balance = RegHelper.getJSONFloat(jsonObject, "gd_balance");
                guanchan_number = RegHelper.getJSONString(jsonObject, "guanchan_number");
                invite_qrcode = RegHelper.getJSONString(jsonObject, "invite_qrcode");
                rules_url = RegHelper.getJSONString(jsonObject, "rules_url");
                RegHelper.getJSONString(jsonObject, "content");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response, from the error callback, selects the network-exception text. A
            // non-null response that fails to parse selects the JSON-exception text.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Always shows at least one integer digit and exactly two decimals. For example, 12.5
            // becomes "12.50" and 0 becomes "0.00".
            moneyText.setText("" + new DecimalFormat("##########0.00").format(gd_balance));
            qr_num.setText("观禅号：" + guanchan_number);
            TCUtils.showSquarepicWithUrl(this, qr_codeImg, invite_qrcode, R.color.transparent);
        } else {
            // Error code 2 clears the stored user and opens login for a result. A successful login
            // that returns "login" true then reloads this page.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * Collects only the permissions not yet granted. If none remain, onGranted runs immediately on
     * the caller's thread. Otherwise the system dialog is requested with code 1, the same code
     * onRequestPermissionsResult filters on. That callback is separate from activity results, so
     * it does not clash with REQUEST_LOGIN.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mListener = listener;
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

    /**
     * Holds the listener of the most recent request. A newer request replaces it before an earlier
     * result arrives.
     */
    private PermissionListener mListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && mListener != null) {
            List<String> deniedPermission = new ArrayList<>();
            // Pairs each grant result with the permission at the same index to build the list of
            // denied names.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permissions[i]);
                }
            }
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // with an empty list.
            if (grantResults.length > 0 && deniedPermission.isEmpty()) {
                mListener.onGranted();
            } else {
                mListener.onDenied(deniedPermission);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returning screen reloads the data only when it sets its own boolean extra, so a
        // cancelled or plain finish leaves the current values as they are.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null && data.getBooleanExtra("login", false)) {
            getMyInvitation();
        }
        if (requestCode == REQUEST_EXCHANGE && resultCode == RESULT_OK && data != null && data.getBooleanExtra("exchange", false)) {
            getMyInvitation();
        }
        if (requestCode == REQUEST_DRAWALS && resultCode == RESULT_OK && data != null && data.getBooleanExtra("invit_drawal", false)) {
            getMyInvitation();
        }
    }
}
