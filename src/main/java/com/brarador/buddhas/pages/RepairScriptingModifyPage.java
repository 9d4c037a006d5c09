/*
 * Lets the user redraw one entry by hand and submit the drawing as its replacement. Tapping modify
 * saves the pad's bitmap to a local file and queues it in uploadimage. It then asks the server for
 * an upload signature. With that signature cosHelper uploads the file, and onCosUploadResult
 * receives the uploaded url. That url and the pid, rid, rtype and w_key extras go to the save API.
 * On success the page clears the pad, sets RESULT_OK and finishes.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.COSUploadHelper;
import com.brarador.buddhas.tools.UploadImageObject;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RepairScriptingModifyPage extends BaseActivity implements COSUploadHelper.OnCosUploadListener {

    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;

    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    SignaturePad signature_pad = null;
    LoadingDialog loadDialog = null;

    /**
     * Uploads the queued images and reports each one back through onCosUploadResult, which this
     * activity implements.
     */
    COSUploadHelper cosHelper = null;
    /**
     * Images waiting for upload; each modify tap clears the list first, so it holds at most the
     * latest drawing.
     */
    List<UploadImageObject> uploadimage = null;

    /**
     * Intent extras sent unchanged to the save API; the ints default to -1 except rtype, which
     * defaults to 0.
     */
    int pid;
    int rid;
    int rtype;
    int w_key;
    String w_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_scripting_modify_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(this);
        loadDialog.setTransBackground();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        pid = getIntent().getIntExtra("pid", -1);
        rid = getIntent().getIntExtra("rid", -1);
        rtype = getIntent().getIntExtra("rtype", 0);
        w_key = getIntent().getIntExtra("w_key", -1);

        w_key = getIntent().getIntExtra("w_key", -1);
        w_name = getIntent().getStringExtra("w_name");
        String w_url = getIntent().getStringExtra("w_url");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("修改");

        FrameLayout wordsFrame = (FrameLayout) findViewById(R.id.wordsFrame);
        // Square frame 710/750 of the screen width. Multiplying before dividing keeps the value
        // from truncating to 0: on a 1080 px screen it gives 1080*710/750 = 1022 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((dm.widthPixels * 710 / 750), (dm.widthPixels * 710 / 750));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        wordsFrame.setLayoutParams(layoutParams);

        TextView rewriteText = (TextView) findViewById(R.id.rewriteText);
        TextView modifyText = (TextView) findViewById(R.id.modifyText);

        TextView txtItemFont = (TextView) findViewById(R.id.txtItemFont);
        ImageView wordsImage = (ImageView) findViewById(R.id.wordsImage);
        txtItemFont.setText(w_name);
        // Shows the current entry's image from w_url next to its name, above the drawing pad.
        TCUtils.showSquarepicWithUrl(this, wordsImage, w_url, R.color.transparent);

        signature_pad = (SignaturePad) findViewById(R.id.signature_pad);

        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        modifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty pad shows a toast and sends nothing.
                if (!signature_pad.isEmpty()) {
                    UploadImageObject data = new UploadImageObject();
                    data.setPathType(6);
                    // The compressed file's path becomes the key that onCosUploadResult later
                    // matches against the uploaded path.
                    data.setImagePath(PictureUtil.compressBitmap(RepairScriptingModifyPage.this, signature_pad.getTransparentSignatureBitmap(), 100));
                    // Each tap replaces any pending image with the current drawing.
                    uploadimage.clear();
                    uploadimage.add(data);
                    uploadImageData();

                } else {
                    doToast("请书写经文");
                }
            }
        });

        rewriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signature_pad != null) {
                    // Rewrite only wipes the pad; nothing is sent.
                    signature_pad.clear();
                }
            }
        });
        cosHelper = new COSUploadHelper(this, this);
        uploadimage = new ArrayList<>();
    }

    /**
     * First network step: shows the loading dialog and requests an upload signature; the reply
     * goes to onUpdateResult whether it succeeds or fails.
     */
    public void uploadImageData() {
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();

        JSONObject json = new JSONObject();
        try {
            json.put("Action", "GetCOSSign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executeNowPost(false, Constants.SVR_POST_COS_SIGN, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String jString) {
                onUpdateResult(jString);
            }
            @Override
            public void onErrorResult(String error) {
                onUpdateResult(null);
            }
        });
    }

    /**
     * Reads the signature from data.sign and starts the upload with it. On a failed or unparsable
     * reply it closes the dialog and shows the message, and the drawing stays in uploadimage.
     */
    public void onUpdateResult(String jString) {
        int error_code;
        String message;
        String sig = "";
        try {
            JSONObject json = new JSONObject(jString);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                JSONObject object = json.getJSONObject("data");
                sig = object.getString("sign");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(jString == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            App app = (App) getApplication();
            // The dialog stays open while uploading; it is closed later by onCosUploadResult on
            // failure or by onFeedResult.
            cosHelper.uploadImageData(app.getUserData(), uploadimage, sig);
        } else {
            loadDialog.dismiss();
            doToast(message);
        }
    }

    @Override
    public void onCosUploadResult(int code, String url, String path) {
        // The upload is matched to the queued image by local file path. Only the first match is
        // used: its url is saved, and the image is removed and its file deleted before returning.
        if (code == 0) {
            for (int i = 0; i < uploadimage.size(); i++) {
                UploadImageObject data = uploadimage.get(i);
                if (data.getImagePath().equals(path)) {
                    setScriptData(url);
                    uploadimage.remove(data);
                    FileUtil.deleteFile(data.getImagePath());
                    return;
                }
            }
        } else {
            loadDialog.dismiss();
            doToast(R.string.network_exception);
            // On a failed upload the local file is deleted as well.
            FileUtil.deleteFile(path);
        }
    }

    /**
     * Final step: posts the uploaded image url with the entry's ids to the save API, and the reply
     * goes to onFeedResult.
     */
    public void setScriptData(String w_url) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network); return;
        }
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();

        JSONObject json = new JSONObject();
        App app = (App) getApplication();
        UserData userData = app.getUserData();
        try {
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("pid", pid);
            // The rtype extra is sent under the key bookid.
            json.put("bookid", rtype);
            json.put("rid", rid);
            json.put("w_key", w_key);
            json.put("w_name", w_name);
            json.put("w_url", w_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executeNowPost(false, Constants.API_REPAIR_CHAOJING_SAVE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String jString) {
                onFeedResult(jString);
            }
            @Override
            public void onErrorResult(String error) {
                onFeedResult(null);
            }
        });
    }


    /**
     * Handles the save reply. A null jString from the error callback makes the parse throw, and
     * the network-exception message is shown.
     */
    public void onFeedResult(String jString) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(jString);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    JSONObject object = json.getJSONObject("data");
                    int xid = RegHelper.getJSONInt(object, "xid");
                    int uid = RegHelper.getJSONInt(object, "uid");
                    String content = RegHelper.getJSONString(object, "content");
                    String addtime = RegHelper.getJSONString(object, "addtime");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(jString == null ? R.string.network_exception : R.string.json_exception);
        }
        // On success the pad is cleared and RESULT_OK is set with no data before the page closes.
        if (error_code == 0) {
            if (signature_pad != null) {
                signature_pad.clear();
            }
            setResult(RESULT_OK);
            finish();
        } else if (error_code == 2) {
            App app = (App) getApplication();
            app.setUserData(null);
            Intent intent = new Intent(this, LoginPage.class);
            startActivity(intent);
            doToast(message);
        } else {
            doToast(message);
        }
    }
}
