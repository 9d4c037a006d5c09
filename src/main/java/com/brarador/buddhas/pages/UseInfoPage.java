/*
 * Shows and edits the signed-in user's profile. onCreate binds the views, then getUseInfoData
 * posts userid and token to the personal-info endpoint, and onGetResult fills every row and
 * updates the cached UserData. Tapping a row does one of two things: it opens a picker dialog
 * whose submit handler sets the label and pushes one field through setUserInfo and onUploadResult,
 * or it starts an editor activity whose OK result triggers a full reload. The avatar path runs
 * permission request, camera or album, crop, a sign request in uploadImageData, the cosHelper
 * upload, and finally setUserInfo type 0 with the returned URL. Shared state is the App's
 * UserData, the famai/province/city strings and the cameraFile/cacheFile temp files.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SelectCityDialog;
import com.brarador.buddhas.dialog.SelectEducationDialog;
import com.brarador.buddhas.dialog.SelectPictureDialog;
import com.brarador.buddhas.dialog.SelectSexDialog;
import com.brarador.buddhas.dialog.TimingPickerDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.COSUploadHelper;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.tools.UploadImageObject;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row and as the upload callback target that cosHelper
 * reports to. initView sends the user to LoginPage when the App holds no UserData.
 */
public class UseInfoPage extends BaseActivity implements COSUploadHelper.OnCosUploadListener, View.OnClickListener {


    /**
     * Request codes for startActivityForResult. onActivityResult tests each code in its own
     * independent if block rather than an else chain.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_NICK = 2;
    private static final int REQUEST_AUTOGRAPH = 3;

    /**
     * CAMERA and ALBUM results start the crop step in onActivityResult. REQUEST_CODE_CROP is
     * handed to AppUtils.clippingPictures.
     */
    public static final int REQUEST_CODE_CAMERA = 17;
    public static final int REQUEST_CODE_ALBUM = 18;
    public static final int REQUEST_CODE_CROP = 19;
    private static final int REQUEST_BRIEF = 4;

    private static final int REQUEST_AUTHENTICATION = 5;
    private static final int REQUEST_INHERIT = 6;
    /**
     * Request code shared by every SetupAutographPage editor launched from a row other than
     * autographFrame. An OK result whose "autograph" extra is true reloads the whole profile.
     */
    private static final int PERSIONALNATO = 5;

    /**
     * View references bound once in initView. Every later UI update goes through these fields.
     */
    ImageView headImage = null;
    TextView nicknameEdit = null;
    TextView numberText = null;
    TextView autographEdit = null;
    FrameLayout nickFrame = null;
    FrameLayout inheritFrame = null;
    TextView inheritText = null;
    FrameLayout autographFrame = null;
    TextView fahaoEdit;
    TextView wishEdit;
    TextView txtYiZhi;
    TextView txtAnchorTemple;
    TextView txtAnchorDuties;
    TextView txtAnchorHobby;
    TextView txtAchorReason;
    TextView txtAnchorExperience;

    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * loadDialog is shared by every network step (sign, upload, field update, crop polling), so
     * each path has to dismiss it on both success and failure. The picker dialogs start null, are
     * built on first tap and are then reused with the listener set at that time.
     */
    LoadingDialog loadDialog = null;
    TimingPickerDialog timerPickerDialog = null;
    TimingPickerDialog birthDayDialog = null;
    SelectCityDialog cityDialog = null;
    SelectSexDialog selectSexDialog = null;
    SelectEducationDialog selectEducationDialog = null;
    SelectEducationDialog selectProfessionDialog = null;

    SelectPictureDialog pictureDialog = null;

    CurrencyDialog currencyDialog = null;

    /**
     * cosHelper reports back through onCosUploadResult. uploadimage holds the single image queued
     * for upload and is cleared before each new crop is added.
     */
    COSUploadHelper cosHelper = null;
    List<UploadImageObject> uploadimage = null;

    /**
     * famai keeps the raw JSON array string from the server and is passed back to SetupFamaiPage.
     * province and city are seeded by onGetResult and updated by the city picker, so the dialog
     * reopens on the last choice.
     */
    String famai = "";
    String province = "";
    String city = "";
    String item_info;

    View vRealName;
    TextView txtRealName;
    View vUserSex;
    TextView txtUserSex;
    View vUserEducation;
    TextView txtUserEducation;
    View vUserProfession;
    TextView txtUserProfession;
    View vUserBirthday;
    TextView txtUserBirthday;
    View vUserLocation;
    TextView txtUserLocation;
    View vConversionDay;
    TextView txtConversionDay;
    View vPersonalNote;
    TextView txtPersonalNote;

    View fahaoFrame;
    View wishFrame;
    View vYiZhi;
    View vAnchorTemple;
    View vAnchorDuties;
    View vAnchorHobby;
    View vAchorReason;
    View vAnchorExperience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialogs and cosHelper are built before initView because initView attaches the
        // picture listener to pictureDialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.use_info_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);
        pictureDialog = new SelectPictureDialog(this);
        currencyDialog = new CurrencyDialog(this);

        cosHelper = new COSUploadHelper(this, this);
        uploadimage = new ArrayList<UploadImageObject>();

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("个人资料");

        // The views must be bound before loading, since getUseInfoData and onGetResult touch
        // networkLayout, loadImage and every row label.
        initView();
        getUseInfoData();
    }

    /**
     * Binds every view and registers this activity as click listener. It fills the header from
     * TCUserInfoMgr, then chooses the visible row set by user type. With no UserData it starts
     * LoginPage and finishes, and the picture dialog gets no listener.
     */
    public void initView() {
        App app = (App) getApplication();
        UserData userData = app.getUserData();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        FrameLayout headFrame = (FrameLayout) findViewById(R.id.headFrame);
        headImage = (ImageView) findViewById(R.id.headImage);
        nicknameEdit = (TextView) findViewById(R.id.nicknameEdit);
        numberText = (TextView) findViewById(R.id.numberText);
        autographEdit = (TextView) findViewById(R.id.autographEdit);
        nickFrame = (FrameLayout) findViewById(R.id.nickFrame);
        inheritFrame = (FrameLayout) findViewById(R.id.inheritFrame);
        inheritText = (TextView) findViewById(R.id.inheritText);
        autographFrame = (FrameLayout) findViewById(R.id.autographFrame);
        fahaoEdit = (TextView) findViewById(R.id.fahaoEdit);
        wishEdit = (TextView) findViewById(R.id.wishEdit);
        txtYiZhi = (TextView) findViewById(R.id.txtYiZhi);
        txtAnchorTemple = (TextView) findViewById(R.id.txtAnchorTemple);
        txtAnchorDuties = (TextView) findViewById(R.id.txtAnchorDuties);
        txtAnchorHobby = (TextView) findViewById(R.id.txtAnchorHobby);
        txtAchorReason = (TextView) findViewById(R.id.txtAchorReason);
        txtAnchorExperience = (TextView) findViewById(R.id.txtAnchorExperience);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);


        vRealName = findViewById(R.id.vRealName);
        vUserSex = findViewById(R.id.vUserSex);
        vUserEducation = findViewById(R.id.vUserEducation);
        vUserProfession = findViewById(R.id.vUserProfession);
        vUserBirthday = findViewById(R.id.vUserBirthday);
        vUserLocation = findViewById(R.id.vUserLocation);
        vConversionDay = findViewById(R.id.vConversionDay);
        vPersonalNote = findViewById(R.id.vPersonalNote);
        fahaoFrame = findViewById(R.id.fahaoFrame);
        wishFrame = findViewById(R.id.wishFrame);
        vYiZhi = findViewById(R.id.vYiZhi);
        vAnchorTemple = findViewById(R.id.vAnchorTemple);
        vAnchorDuties = findViewById(R.id.vAnchorDuties);
        vAnchorHobby = findViewById(R.id.vAnchorHobby);
        vAchorReason = findViewById(R.id.vAchorReason);
        vAnchorExperience = findViewById(R.id.vAnchorExperience);


        txtRealName = (TextView) findViewById(R.id.txtRealName);
        txtUserSex = (TextView) findViewById(R.id.txtUserSex);
        txtUserEducation = (TextView) findViewById(R.id.txtUserEducation);
        txtUserProfession = (TextView) findViewById(R.id.txtUserProfession);
        txtUserBirthday = (TextView) findViewById(R.id.txtUserBirthday);
        txtUserLocation = (TextView) findViewById(R.id.txtUserLocation);
        txtConversionDay = (TextView) findViewById(R.id.txtConversionDay);
        txtPersonalNote = (TextView) findViewById(R.id.txtPersonalNote);

        vRealName.setOnClickListener(this);
        vUserSex.setOnClickListener(this);
        vUserEducation.setOnClickListener(this);
        vUserProfession.setOnClickListener(this);
        vUserBirthday.setOnClickListener(this);
        vUserLocation.setOnClickListener(this);
        vConversionDay.setOnClickListener(this);
        vPersonalNote.setOnClickListener(this);
        wishFrame.setOnClickListener(this);
        vYiZhi.setOnClickListener(this);
        vAnchorTemple.setOnClickListener(this);
        vAnchorDuties.setOnClickListener(this);
        vAnchorHobby.setOnClickListener(this);
        vAchorReason.setOnClickListener(this);
        vAnchorExperience.setOnClickListener(this);
        appBack.setOnClickListener(this);
        headFrame.setOnClickListener(this);
        inheritFrame.setOnClickListener(this);
        nickFrame.setOnClickListener(this);
        autographFrame.setOnClickListener(this);
        networkBttn.setOnClickListener(this);

        // The header first shows the values cached in TCUserInfoMgr so the page is not blank.
        // onGetResult later overwrites them with the server's nickname and picture.
        TCUtils.showCirclepicWithUrl(this, headImage, TCUserInfoMgr.getInstance().getHeadPic(), R.drawable.head_photo_default);
        nicknameEdit.setText(TCUserInfoMgr.getInstance().getNickname());
        autographEdit.setText(userData == null ? "" : userData.getUseridiograph());
        if (userData == null) {
            Intent intent = new Intent(UseInfoPage.this, LoginPage.class);
            startActivity(intent);
            finish();
        } else {
            // usertype 11 hides the personal rows and shows fahao, famai, wish, vYiZhi and the
            // vAnchor rows. Any other type shows the reverse set. vUserEducation is toggled in
            // neither branch, so it keeps the visibility given in the layout.
            if (userData.getUsertype() == 11) {
                nickFrame.setVisibility(View.GONE);
                autographFrame.setVisibility(View.GONE);
                vRealName.setVisibility(View.GONE);
                vUserSex.setVisibility(View.GONE);
                vUserProfession.setVisibility(View.GONE);
                vUserBirthday.setVisibility(View.GONE);
                vUserLocation.setVisibility(View.GONE);
                vConversionDay.setVisibility(View.GONE);
                vPersonalNote.setVisibility(View.GONE);
                fahaoFrame.setVisibility(View.VISIBLE);
                inheritFrame.setVisibility(View.VISIBLE);
                wishFrame.setVisibility(View.VISIBLE);
                vYiZhi.setVisibility(View.VISIBLE);
                vAnchorTemple.setVisibility(View.VISIBLE);
                vAnchorDuties.setVisibility(View.VISIBLE);
                vAnchorHobby.setVisibility(View.VISIBLE);
                vAchorReason.setVisibility(View.VISIBLE);
                vAnchorExperience.setVisibility(View.VISIBLE);
            } else {
                nickFrame.setVisibility(View.VISIBLE);
                autographFrame.setVisibility(View.VISIBLE);
                vRealName.setVisibility(View.VISIBLE);
                vUserSex.setVisibility(View.VISIBLE);
                vUserProfession.setVisibility(View.VISIBLE);
                vUserBirthday.setVisibility(View.VISIBLE);
                vUserLocation.setVisibility(View.VISIBLE);
                vConversionDay.setVisibility(View.VISIBLE);
                vPersonalNote.setVisibility(View.VISIBLE);
                fahaoFrame.setVisibility(View.GONE);
                inheritFrame.setVisibility(View.GONE);
                wishFrame.setVisibility(View.GONE);
                vYiZhi.setVisibility(View.GONE);
                vAnchorTemple.setVisibility(View.GONE);
                vAnchorDuties.setVisibility(View.GONE);
                vAnchorHobby.setVisibility(View.GONE);
                vAchorReason.setVisibility(View.GONE);
                vAnchorExperience.setVisibility(View.GONE);
            }


            // Both picture sources ask for runtime permissions first and open the picker only from
            // onGranted. onGranted runs either at once, when every permission is already held, or
            // later from onRequestPermissionsResult.
            pictureDialog.setOnPictureListener(new SelectPictureDialog.OnPictureListener() {
                @Override
                public void onCameraListener() {
                    String permissions[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestRuntimePermission(permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            openCamera();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            // Scans the denied list so that a refused camera permission gets its
                            // own message. Any denial without CAMERA gets the read/write message,
                            // e.g. denied = [WRITE_EXTERNAL_STORAGE] shows the storage text.
                            boolean isCamera = false;
                            for (String permission : deniedPermission) {
                                if (permission.equals(Manifest.permission.CAMERA)) {
                                    isCamera = true;
                                }
                            }
                            doToast(isCamera ? "无法打开摄像头，需要摄像头权限" : "请打开读写权限");
                        }
                    });
                }

                @Override
                public void onAlbumListener() {
                    String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestRuntimePermission(permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            openAlbum();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            doToast("请打开读写权限");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.appBack:
                finish();
                break;
            // Retry button on the no-network overlay. It reruns the full profile fetch, which
            // hides the overlay again if the network is back.
            case R.id.networkBttn: {
                getUseInfoData();
            }
            break;
            case R.id.headFrame:
                AppUtils.onUmengEvent(this, "personal_data_head");
                pictureDialog.setSelectTitle("更换头像");
                pictureDialog.show();
                break;
            case R.id.nickFrame:
                AppUtils.onUmengEvent(this, "personal_data_nickname");
                intent = new Intent(UseInfoPage.this, SetupNicknamePage.class);
                startActivityForResult(intent, REQUEST_NICK);
                break;
            case R.id.autographFrame:
                AppUtils.onUmengEvent(this, "personal_data_signature");
                // SetupAutographPage is set up entirely through extras: Max_Length, optional
                // Min_Length, title, erro_message, prompt, and content. content is the current
                // label text, which may be the placeholder from setDedaultContent.
                Intent intentNote = new Intent(UseInfoPage.this, SetupAutographPage.class);
                intentNote.putExtra("Max_Length", 38);
                intentNote.putExtra("title", "人生格言编辑");
                intentNote.putExtra("erro_message", "请输入人生格言");
                intentNote.putExtra("content", autographEdit.getText().toString());
                intentNote.putExtra("prompt", "写一句自己信奉的禅语...");
                startActivityForResult(intentNote, REQUEST_AUTOGRAPH);
                break;
            case R.id.vRealName:
                // The authentication page opens only while the label holds the unverified text
                // that onGetResult sets for is_auth values other than 1 and 3. Taps in the
                // verified or pending state do nothing.
                if ("未认证".equals(txtRealName.getText().toString())) {
                    Intent authenticationIntent = new Intent(UseInfoPage.this, AuthenticationRealNamePage.class);
                    startActivityForResult(authenticationIntent, REQUEST_AUTHENTICATION);
                }
                break;
            case R.id.wishFrame: {
                intentNote = new Intent(UseInfoPage.this, SetupAutographPage.class);
                intentNote.putExtra("Max_Length", 38);
                intentNote.putExtra("title", "利生弘愿编辑");
                intentNote.putExtra("erro_message", "请输入利生弘愿");
                intentNote.putExtra("content", wishEdit.getText().toString());
                intentNote.putExtra("prompt", "请输入你的利生弘愿...");
                startActivityForResult(intentNote, PERSIONALNATO);
            }
            break;
            case R.id.vUserSex:
                // Built on first tap and reused afterwards. setIsSex gets the current label each
                // time so the dialog starts on the value shown.
                if (selectSexDialog == null) {
                    selectSexDialog = new SelectSexDialog(this);
                    selectSexDialog.setOnSubmitListener(new SelectSexDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(int sex) {
                            // Codes 1 and 2 get their labels and anything else gets the
                            // placeholder. The numeric code goes out as a string under key sex
                            // (type 1), e.g. 2 is sent as "2".
                            txtUserSex.setText(sex == 1 ? "男" : sex == 2 ? "女" : "暂未完善");
                            setUserInfo(1, sex + "");
                        }
                    });
                }
                selectSexDialog.setIsSex(txtUserSex.getText().toString());
                selectSexDialog.show();
                break;
            case R.id.vYiZhi: {
                intentNote = new Intent(this, SetupAutographPage.class);
                intentNote.putExtra("Max_Length", 38);
                intentNote.putExtra("title", "依止编辑");
                intentNote.putExtra("erro_message", "请输入依止");
                intentNote.putExtra("content", txtYiZhi.getText().toString());
                intentNote.putExtra("prompt", "请输入你依止的法师名称...");
                startActivityForResult(intentNote, PERSIONALNATO);
            }
            break;

            case R.id.vUserEducation:
                if (selectEducationDialog == null) {
                    // The same dialog class serves education, built with 1 here, and profession,
                    // built with 2 below. Their results go out as setUserInfo types 6 and 7, and
                    // the label is set before the request returns.
                    selectEducationDialog = new SelectEducationDialog(UseInfoPage.this, 1);
                    selectEducationDialog.setOfferingsTitle("选择学历");
                    selectEducationDialog.setOnSubmitListener(new SelectEducationDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String selected) {
                            txtUserEducation.setText(selected);
                            setUserInfo(6, selected);
                        }
                    });
                }
                selectEducationDialog.setSelected(txtUserEducation.getText().toString());
                selectEducationDialog.show();
                break;
            case R.id.vUserProfession:
                if (selectProfessionDialog == null) {
                    selectProfessionDialog = new SelectEducationDialog(UseInfoPage.this, 2);
                    selectProfessionDialog.setOfferingsTitle("选择职业");
                    selectProfessionDialog.setOnSubmitListener(new SelectEducationDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String selected) {
                            txtUserProfession.setText(selected);
                            setUserInfo(7, selected);
                        }
                    });
                }
                selectProfessionDialog.setSelected(txtUserProfession.getText().toString());
                selectProfessionDialog.show();
                break;
            case R.id.vUserBirthday:
                if (timerPickerDialog == null) {
                    timerPickerDialog = new TimingPickerDialog(UseInfoPage.this, 0, true);
                    timerPickerDialog.setTimeTitle("选择出生时间");
                    timerPickerDialog.setOnSubmitListener(new TimingPickerDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String year, String month, String day) {
                            // The label joins the three picker strings with dots. They go out as
                            // birth_year, birth_month and birth_day (type 5), matching the form
                            // onGetResult builds.
                            txtUserBirthday.setText(year + "." + month + "." + day);
                            setUserInfo(5, year, month, day);
                        }
                    });
                }
                // While the label is the placeholder, the picker starts on today's date in the
                // same yyyy.MM.dd dotted form the label uses. Otherwise it is seeded with the
                // label text itself.
                if ("暂未完善".equals(txtUserBirthday.getText().toString())) {
                    Date date = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                    timerPickerDialog.setSelectedItem(formatter.format(date));
                } else {
                    timerPickerDialog.setSelectedItem(txtUserBirthday.getText().toString());
                }
                timerPickerDialog.show();
                break;
            case R.id.vUserLocation:
                if (cityDialog == null) {
                    cityDialog = new SelectCityDialog(UseInfoPage.this);
                    cityDialog.setOnSelectCityListener(new SelectCityDialog.OnSelectCityListener() {
                        @Override
                        public void onSubmit(String p, String c) {
                            // Shows only the province when province and city are equal, otherwise
                            // joins them with no separator. The fields are updated so the next
                            // open starts here, and city is sent as data2 under type 3.
                            txtUserLocation.setText(p.equals(c) ? p : p + c);
                            province = p;
                            city = c;
                            setUserInfo(3, p, c, "");
                        }
                    });
                }
                cityDialog.setDedaultCity(province, city);
                cityDialog.show();
                break;
            case R.id.vConversionDay:
                if (birthDayDialog == null) {
                    // Built with 1 where the birthday picker uses 0. This picker can return the
                    // special not-converted text as its year, which is checked below.
                    birthDayDialog = new TimingPickerDialog(UseInfoPage.this, 1, true);
                    birthDayDialog.setTimeTitle("选择皈依时间");
                    birthDayDialog.setOnSubmitListener(new TimingPickerDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String year, String month, String day) {
                            // The special choice is stored on the server as year and month -1,
                            // which onGetResult turns back into the same label. A real choice
                            // sends year and month only; type 4 never reads data3, so no day is
                            // stored.
                            if (year.equals("未皈依")) {
                                txtConversionDay.setText(year);
                                setUserInfo(4, "-1", "-1", "-1");

                            } else {
                                txtConversionDay.setText(year + "." + month);
                                setUserInfo(4, year, month, "");
                            }
                        }
                    });
                }
                // Seeded with the raw label, which may be the placeholder, the special label, or
                // year.month.
                birthDayDialog.setSelectedItem(txtConversionDay.getText().toString());
                birthDayDialog.show();
                break;
            case R.id.vPersonalNote: {
                intentNote = new Intent(this, SetupAutographPage.class);
                // The personal note and the experience editor allow up to 300 characters and
                // require at least 10. The reason editor allows 300 with no minimum, and the short
                // single-line fields allow 38.
                intentNote.putExtra("Max_Length", 300);
                intentNote.putExtra("Min_Length", 10);
                intentNote.putExtra("content", txtPersonalNote.getText().toString());
                intentNote.putExtra("title", "个人说明编辑");
                intentNote.putExtra("erro_message", "请输入个人说明");
                intentNote.putExtra("prompt", "编辑个人说明...");
                startActivityForResult(intentNote, PERSIONALNATO);
            }
            break;
            case R.id.vAnchorTemple: {
                intentNote = new Intent(this, SetupAutographPage.class);
                intentNote.putExtra("Max_Length", 38);
                intentNote.putExtra("title", "道场编辑");
                intentNote.putExtra("erro_message", "请输入道场");
                intentNote.putExtra("content", txtAnchorTemple.getText().toString());
                intentNote.putExtra("prompt", "请输入你所在寺院的名称...");
                startActivityForResult(intentNote, PERSIONALNATO);
            }
            break;
            case R.id.vAnchorDuties: {
                intentNote = new Intent(this, SetupAutographPage.class);
                intentNote.putExtra("Max_Length", 38);
                intentNote.putExtra("title", "职务编辑");
                intentNote.putExtra("erro_message", "请输入职务");
                intentNote.putExtra("content", txtAnchorDuties.getText().toString());
                intentNote.putExtra("prompt", "请输入你在寺院的职务...");
                startActivityForResult(intentNote, PERSIONALNATO);
            }
            break;
            case R.id.vAnchorHobby: {
                intentNote = new Intent(this, SetupAutographPage.class);
                intentNote.putExtra("Max_Length", 38);
                intentNote.putExtra("title", "兴趣爱好编辑");
                intentNote.putExtra("erro_message", "请输入兴趣爱好");
                intentNote.putExtra("content", txtAnchorHobby.getText().toString());
                intentNote.putExtra("prompt", "请输入你的兴趣爱好...");
                startActivityForResult(intentNote, PERSIONALNATO);
            }
            break;
            case R.id.vAchorReason: {
                intentNote = new Intent(this, SetupAutographPage.class);
                intentNote.putExtra("Max_Length", 300);
                intentNote.putExtra("title", "出家因缘编辑");
                intentNote.putExtra("erro_message", "请输入出家因缘");
                intentNote.putExtra("content", txtAchorReason.getText().toString());
                intentNote.putExtra("prompt", "请输入你的出家因缘...");
                startActivityForResult(intentNote, PERSIONALNATO);
            }
            break;
            case R.id.vAnchorExperience: {
                intentNote = new Intent(this, SetupAutographPage.class);
                intentNote.putExtra("Max_Length", 300);
                intentNote.putExtra("Min_Length", 10);
                intentNote.putExtra("title", "弘法经历编辑");
                intentNote.putExtra("erro_message", "请输入弘法经历");
                intentNote.putExtra("content", txtAnchorExperience.getText().toString());
                intentNote.putExtra("prompt", "请输入你的弘法经历...");
                startActivityForResult(intentNote, PERSIONALNATO);
            }
            break;
            case R.id.inheritFrame:
                // SetupFamaiPage gets the raw famai JSON string and inheritType 1, and replies
                // under REQUEST_INHERIT.
                intent = new Intent(UseInfoPage.this, SetupFamaiPage.class);
                intent.putExtra("famai", famai);
                intent.putExtra("inheritType", 1);
                startActivityForResult(intent, REQUEST_INHERIT);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the camera capture and the crop output so the temp files do not pile up between
        // visits.
        super.onDestroy();
        if (cameraFile != null) {
            cameraFile.delete();
        }
        if (cacheFile != null) {
            cacheFile.delete();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            getUseInfoData();
        }

        // SetupNicknamePage reports a change through the nick extra. The new name comes from the
        // reload, not from the intent.
        if (requestCode == REQUEST_NICK && resultCode == RESULT_OK && data != null) {
            boolean nick = data.getBooleanExtra("nick", false);
            if (nick) {
                getUseInfoData();
            }
        }

        if (requestCode == REQUEST_AUTOGRAPH && resultCode == RESULT_OK && data != null) {
            boolean autograph = data.getBooleanExtra("autograph", false);
            if (autograph) {
                getUseInfoData();
            }
        }

        if (requestCode == PERSIONALNATO && resultCode == RESULT_OK && data != null) {
            boolean autograph = data.getBooleanExtra("autograph", false);
            if (autograph) {
                getUseInfoData();
            }
        }

        // SetupFamaiPage reports through the inherit extra. The famai field and inheritText are
        // refreshed by the reload.
        if (requestCode == REQUEST_INHERIT && resultCode == RESULT_OK && data != null) {
            boolean brief = data.getBooleanExtra("inherit", false);
            if (brief == true) {
                getUseInfoData();
            }
        }

        if (requestCode == REQUEST_BRIEF && resultCode == RESULT_OK && data != null) {
            boolean brief = data.getBooleanExtra("brief", false);
            if (brief == true) {
                getUseInfoData();
            }
        }

        if (requestCode == REQUEST_AUTHENTICATION && resultCode == RESULT_OK && data != null) {
            boolean authentication = data.getBooleanExtra("authentication", false);
            if (authentication) {
                getUseInfoData();
            }
        }

        // Any earlier crop output is deleted first. The crop then writes a 200x200 image to
        // crop_image.jpg in the cache, using cameraFile as the source.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {//拍照取图
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile = PictureUtil.getCacheFile(this, "crop_image.jpg");
            AppUtils.clippingPictures(this, cameraFile, cacheFile, 200, 200, REQUEST_CODE_CROP);
        }
        // The album path passes the returned intent, not a file, as the crop source. The same
        // cache target and size are used as for the camera.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {//相册取图
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile = PictureUtil.getCacheFile(this, "crop_image.jpg");
            AppUtils.clippingPictures(this, data, cacheFile, 200, 200, REQUEST_CODE_CROP);
        }
        // A crop output longer than 10 bytes counts as ready. The single image replaces whatever
        // was left in uploadimage, with path type 4, before the sign request starts.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 10) {
                uploadimage.clear();
                UploadImageObject object = new UploadImageObject();
                object.setImagePath(cacheFile.getPath());
                object.setPathType(4);
                uploadimage.add(object);
                uploadImageData();
            } else {
                // The cropped file may not be written yet; poll for it
                index = 0;
                loadDialog.setLoadingMsg("等待图片生成中...");
                loadDialog.show();
                // Starts the 10101 polling loop in handler with one check per second. index is
                // reset just above so every crop result gets a fresh 15 tries.
                handler.sendEmptyMessageDelayed(10101, 1000);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // UCrop.getError reads the Throwable from the result intent, and its message is
            // appended to the toast text.
            final Throwable cropError = UCrop.getError(data);
            String erroMsg = "剪切图片失败，错误:" + cropError.getMessage();
            doToast(erroMsg);
        }
    }


    /**
     * First step of the avatar upload. It posts Action GetCOSSign to the sign endpoint and hands
     * the success body to onUpdateResult, or null on a transport error. The loading dialog stays
     * up until onUpdateResult fails or onCosUploadResult arrives.
     */
    public void uploadImageData() {
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Action", "GetCOSSign");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.SVR_POST_COS_SIGN, jsonObj, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onUpdateResult(result);
            }

            @Override
            public void onErrorResult(String result) {
                onUpdateResult(null);
            }
        });
    }


    /**
     * Parses error_code and, when it is 0, data.sign. Any exception, including the one from a null
     * result, forces error_code -1 and picks the network message for null or the JSON message
     * otherwise. On success the dialog stays shown while cosHelper uploads uploadimage with the
     * sign and the current UserData.
     */
    public void onUpdateResult(String result) {
        int error_code = -1;
        String message = "";
        String sign = "";
        try {
            JSONObject object = new JSONObject(result);
            error_code = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
            if (error_code == 0) {
                JSONObject data = object.getJSONObject("data");
                sign = data.getString("sign");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            App appData = (App) getApplication();
            cosHelper.uploadImageData(appData.getUserData(), uploadimage, sign);
        } else {
            loadDialog.dismiss();
            doToast(message);
        }
    }

    @Override
    public void onCosUploadResult(int code, String msg, String imgLocalPath) {
        if (code == 0) {
            loadDialog.dismiss();
            for (UploadImageObject object : uploadimage) {
                if (object.getImagePath().equals(imgLocalPath)) {
                    object.setImageUrl(msg);
                    setUserInfo(0, msg);
                    break;
                }
            }
        } else {
            loadDialog.dismiss();
            doToast(msg);
        }
    }

    /**
     * Counts polling ticks for the crop file. It is reset to 0 before each polling run.
     */
    int index = 0;
    /**
     * Crop output file. It is replaced on each new pick and deleted in onDestroy.
     */
    private File cacheFile;
    /**
     * Handles only message 10101. Ticks with index 0 to 14 check the file, 15 checks in all, one
     * second apart. The 16th tick, about 16 seconds after the crop result, dismisses the dialog
     * and asks the user to retry. The ready test matches the one in onActivityResult: the file
     * exists and is longer than 10 bytes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10101:
                    if (index < 15) {
                        index++;
                        if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 10) {
                            uploadimage.clear();
                            UploadImageObject object = new UploadImageObject();
                            object.setImagePath(cacheFile.getPath());
                            object.setPathType(4);
                            uploadimage.add(object);
                            uploadImageData();
                        } else {
                            handler.sendEmptyMessageDelayed(10101, 1000);
                        }
                    } else {
                        loadDialog.dismiss();
                        doToast("等待图片生成中失败，请重试..");
                    }
                    break;
            }
        }
    };

    /**
     * cameraFile is the file the camera app writes into. imageUri is the form of it handed over in
     * EXTRA_OUTPUT.
     */
    private File cameraFile;
    private Uri imageUri;

    private void openCamera() {
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }
        String path = PictureUtil.getSaveFilePath("image", System.currentTimeMillis() + ".jpg");
        cameraFile = new File(path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(cameraFile);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(this, "com.brarador.buddhas.fileProvider", cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void openAlbum() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listener from the latest requestRuntimePermission call. A newer request replaces it, so only
     * the last caller hears the outcome.
     */
    private PermissionListener mListener;

    /**
     * Handles request code 1, the only code requestRuntimePermission uses. It collects every
     * permission whose result is not granted and calls onGranted when none are refused, or
     * onDenied with the refused names. An empty grantResults array, as the platform returns when
     * the request is interrupted, calls neither.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        if (mListener != null) {
                            mListener.onGranted();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onDenied(deniedPermissions);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks only for permissions not already held. For example, if CAMERA is held but both storage
     * permissions are not, the system prompt lists just the two storage ones. When all are held,
     * onGranted runs synchronously with no prompt.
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
     * Single-value shortcut that passes empty strings for the extra fields.
     */
    private void setUserInfo(int type, String data) {
        setUserInfo(type, data, "", "");
    }

    /**
     * Posts userid and token plus the fields for the given type: 0 picurl, 1 sex, 2 famai, 3
     * province and city, 4 guiyi year and month, 5 birth year, month and day, 6 education, 7
     * profession. Extra arguments a type does not use are ignored. Missing UserData sends empty
     * credentials. type and data are captured so onUploadResult can apply an avatar URL after
     * success.
     */
    private void setUserInfo(final int type, final String data, String data2, String data3) {
        loadDialog.setLoadingMsg("上传中...");
        loadDialog.show();
        JSONObject jsonObj = new JSONObject();
        final App appData = (App) getApplication();
        final UserData userData = appData.getUserData();
        try {
            jsonObj.put("userid", userData == null ? "" : userData.getUserid());
            jsonObj.put("token", userData == null ? "" : userData.getToken());
            switch (type) {
                case 0: {
                    jsonObj.put("picurl", data);
                }
                break;
                case 1: {
                    jsonObj.put("sex", data);
                }
                break;
                case 2: {
                    jsonObj.put("famai", data);
                }
                break;
                case 3: {
                    jsonObj.put("province", data);
                    jsonObj.put("city", data2);
                }
                break;
                case 4: {
                    jsonObj.put("guiyi_year", data);
                    jsonObj.put("guiyi_month", data2);
                }
                break;
                case 5: {
                    jsonObj.put("birth_year", data);
                    jsonObj.put("birth_month", data2);
                    jsonObj.put("birth_day", data3);
                }
                break;
                case 6: {
                    jsonObj.put("education", data);
                }
                break;
                case 7: {
                    jsonObj.put("profession", data);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The error path passes null, so onUploadResult shows the network-failure message.
        HttpRequest.getInstance().executePost(false, Constants.API_UPDATE_INFO, jsonObj, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onUploadResult(result, type, data, appData);
            }

            @Override
            public void onErrorResult(String error) {
                onUploadResult(null, type, data, appData);
            }
        });
    }


    /**
     * Dismisses the loading dialog first, then parses error_code and the optional data.percent
     * into per, which stays 0 when absent. On 0 it stores per with setInfoPercent and, for type 0,
     * the new photo URL, then saves the UserData through the App. error_code 2 clears the user
     * data and opens LoginPage, and other codes show the server message.
     */
    public void onUploadResult(String result, int type, String data, App appData) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        int per = 0;
        try {
            JSONObject object = new JSONObject(result);
            error_code = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(object, "data")) {
                    JSONObject objectdata = object.getJSONObject("data");
                    per = RegHelper.getJSONInt(objectdata, "percent");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }


        if (error_code == 0) {
            UserData userData = appData.getUserData();
            if (userData != null) {
                userData.setInfoPercent(per);
                switch (type) {
                    case 0: {
                        userData.setUserphoto(data);
                    }
                    break;
                }
            }
            appData.updateUserData(userData);
            switch (type) {
                // Only the avatar case refreshes the UI here, loading the new URL into the header
                // and passing it to TCUserInfoMgr. Other types already set their label before the
                // request was sent.
                case 0: {
                    Toast.makeText(this, "上传头像成功", Toast.LENGTH_LONG).show();
                    TCUtils.showCirclepicWithUrl(UseInfoPage.this, headImage, data, R.color.transparent);
                    TCUserInfoMgr.getInstance().setUserHeadPic(data, null);
                }
                break;
                default: {
                    doToast("修改成功");
                }
                break;
            }
        } else if (error_code == 2) {
            appData.setUserData(null);
            Intent intent = new Intent(UseInfoPage.this, LoginPage.class);
            startActivity(intent);
        } else {
            doToast(message);
        }
    }


    public void getUseInfoData() {
        // The overlay shows only when RegHelper.isNetwork is false. In that case no request is
        // sent and the rows keep their current text.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(UseInfoPage.this)) {
            // The ic_loading drawable is cast to AnimationDrawable and started explicitly, because
            // such a drawable does not animate on its own. onGetResult clears it again.
            AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();

            JSONObject jsonObj = new JSONObject();
            final App appData = (App) getApplication();
            final UserData userData = appData.getUserData();
            try {
                jsonObj.put("userid", userData == null ? "" : userData.getUserid());
                jsonObj.put("token", userData == null ? "" : userData.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success and transport errors both go to onGetResult, with null standing for the
            // error so the right message is chosen.
            HttpRequest.getInstance().executePost(true, Constants.API_PERSONAL_INFO, jsonObj, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onGetResult(result, appData);
                }

                @Override
                public void onErrorResult(String error) {
                    onGetResult(null, appData);
                }
            });
        }
    }


    /**
     * Hides the loader and parses each field through RegHelper, then on error_code 0 updates the
     * cached UserData and every row label. When data is missing, the defaults above stay, so sex
     * falls to the placeholder through its -1 default and is_auth shows the unverified text.
     */
    public void onGetResult(String result, App appData) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        int error_code = -1;
        String message = "";
        int sex = -1;
        String picurl = "";
        String nickname = "";
        String fahao = "";
        StringBuffer strfamai = null;
        String guiyi_year = "";
        String guiyi_month = "";
        String guiyi_day = "";
        String birth_year = "";
        String birth_month = "";
        String birth_day = "";
        String education = "";
        String profession = "";
        String grshuoming = "";
        String lshongyuan = "";
        String yizhi = "";
        String daochang = "";
        String zhiwu = "";
        String xqaihao = "";
        String cjyinyuan = "";
        String hfjingli = "";
        String guanchan_number = "";
        int is_auth = -1;
        try {
            JSONObject object = new JSONObject(result);
            error_code = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(object, "data")) {
                    JSONObject objectResult = object.getJSONObject("data");
                    int userid = RegHelper.getJSONInt(objectResult, "userid");
                    sex = RegHelper.getJSONInt(objectResult, "sex");
                    picurl = RegHelper.getJSONString(objectResult, "picurl");
                    nickname = RegHelper.getJSONString(objectResult, "nickname");
                    fahao = RegHelper.getJSONString(objectResult, "fahao");
                    province = RegHelper.getJSONString(objectResult, "province");
                    city = RegHelper.getJSONString(objectResult, "city");
                    guiyi_year = RegHelper.getJSONString(objectResult, "guiyi_year");
                    guiyi_month = RegHelper.getJSONString(objectResult, "guiyi_month");
                    guiyi_day = RegHelper.getJSONString(objectResult, "guiyi_day");
                    birth_year = RegHelper.getJSONString(objectResult, "birth_year");
                    birth_month = RegHelper.getJSONString(objectResult, "birth_month");
                    birth_day = RegHelper.getJSONString(objectResult, "birth_day");
                    education = RegHelper.getJSONString(objectResult, "education");
                    profession = RegHelper.getJSONString(objectResult, "profession");
                    grshuoming = RegHelper.getJSONString(objectResult, "grshuoming");
                    lshongyuan = RegHelper.getJSONString(objectResult, "lshongyuan");
                    yizhi = RegHelper.getJSONString(objectResult, "yizhi");
                    daochang = RegHelper.getJSONString(objectResult, "daochang");
                    zhiwu = RegHelper.getJSONString(objectResult, "zhiwu");
                    xqaihao = RegHelper.getJSONString(objectResult, "xqaihao");
                    cjyinyuan = RegHelper.getJSONString(objectResult, "cjyinyuan");
                    hfjingli = RegHelper.getJSONString(objectResult, "hfjingli");
                    guanchan_number = RegHelper.getJSONString(objectResult, "guanchan_number");
                    is_auth = RegHelper.getJSONInt(objectResult, "is_auth");

                    // famai is a JSON array of objects. Titles of entries with selected 1 are
                    // joined, each followed by a space, e.g.
                    // [{title:A,selected:1},{title:B,selected:0},{title:C,selected:1}] gives "A C
                    // ". The raw string is kept in the famai field for SetupFamaiPage. An empty
                    // value leaves strfamai null, so the row shows the placeholder.
                    if (!TextUtils.isEmpty(RegHelper.getJSONString(objectResult, "famai"))) {
                        famai = RegHelper.getJSONString(objectResult, "famai");
                        strfamai = new StringBuffer();
                        JSONArray arrayFamai = new JSONArray(famai);
                        for (int i = 0; i < arrayFamai.length(); i++) {
                            JSONObject argument = arrayFamai.getJSONObject(i);
                            int selected = argument.optInt("selected");
                            if (selected == 1) {
                                strfamai.append(RegHelper.getJSONString(argument, "title") + " ");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a malformed famai array, drops to the error branch.
            // error_code becomes -1 and the message names a network error for a null result or a
            // JSON error otherwise.
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            UserData userData = appData.getUserData();
            if (userData != null) {
                userData.setNickname(nickname);
                userData.setUserphoto(picurl);
                // The cached idiograph is filled from lshongyuan, the same value shown in the wish
                // row and in autographEdit, and brief is filled from grshuoming.
                userData.setUseridiograph(lshongyuan);
                userData.setBrief(grshuoming);
                userData.setAuthtype(is_auth);
            }
            appData.updateUserData(userData);

            nicknameEdit.setText(nickname);
            TCUtils.showCirclepicWithUrl(UseInfoPage.this, headImage, picurl, R.drawable.head_photo_default);
            numberText.setText(guanchan_number);
            autographEdit.setText(setDedaultContent(lshongyuan));

            // is_auth 1 and 3 each have their own label. Every other value, including the -1
            // default, shows the unverified text that onClick checks before opening
            // authentication.
            if (is_auth == 1) {
                txtRealName.setText("已实名认证");
            } else if (is_auth == 3) {
                txtRealName.setText("审核中");
            } else {
                txtRealName.setText("未认证");
            }
            txtUserSex.setText(sex == 1 ? "男" : sex == 2 ? "女" : "暂未完善");
            txtUserEducation.setText(setDedaultContent(education));
            txtUserProfession.setText(setDedaultContent(profession));
            // Year "0" means unset and gives the placeholder, otherwise the parts are joined with
            // dots. The conversion row also maps year "-1", as written by its picker, to the
            // special label, and shows only year.month.
            txtUserBirthday.setText(birth_year.equals("0") ? "暂未完善" : birth_year + "." + birth_month + "." + birth_day);
            txtUserLocation.setText(TextUtils.isEmpty(province) ? "暂未完善" : province + city);
            txtConversionDay.setText(guiyi_year.equals("0") ? "暂未完善" : guiyi_year.equals("-1") ? "未皈依" : guiyi_year + "." + guiyi_month);
            txtPersonalNote.setText(setDedaultContent(grshuoming));
            fahaoEdit.setText(fahao);
            inheritText.setText(strfamai == null ? "暂未完善" : setDedaultContent(strfamai.toString()));
            wishEdit.setText(setDedaultContent(lshongyuan));
            txtYiZhi.setText(setDedaultContent(yizhi));
            txtAnchorTemple.setText(setDedaultContent(daochang));
            txtAnchorDuties.setText(setDedaultContent(zhiwu));
            txtAnchorHobby.setText(setDedaultContent(xqaihao));
            txtAchorReason.setText(setDedaultContent(cjyinyuan));
            txtAnchorExperience.setText(setDedaultContent(hfjingli));
        } else {
            // error_code 2 clears the user data and opens LoginPage under REQUEST_LOGIN, whose OK
            // result with data reloads the profile. The message is shown as a toast for every
            // failing code.
            if (error_code == 2) {
                appData.setUserData(null);
                Intent intent = new Intent(UseInfoPage.this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * Returns content, or the placeholder label when content is null or empty. The birthday picker
     * and the sex mapping use the same placeholder text.
     */
    public String setDedaultContent(String content) {
        return !TextUtils.isEmpty(content) ? content : "暂未完善";
    }
}
