/*
 * Edits an audio item's title and cover image and returns them to the caller with RESULT_OK. The
 * page reads the audio fields from the launching Intent's extras. When audio_type is 1, it
 * prefills the title and shows the existing cover. A cover comes from the camera or an album
 * through SelectPictureDialog. Each source first passes requestRuntimePermission, which either
 * calls the listener at once or waits for onRequestPermissionsResult. onActivityResult then chains
 * capture or pick, then a 200x200 crop into cacheFile, whose path becomes pic_url and is
 * previewed. The confirm button returns pic_url, the audio URL and time, and the trimmed title.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SelectPictureDialog;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  编辑音频
 */
public class EdiAudioPage extends BaseActivity{

    TextView comitBtn = null;
    EditText audioEdit = null;
    FrameLayout coverFrame  = null;
    ImageView coverImage = null;
    SelectPictureDialog pictureDialog = null;
    LoadingDialog loadDialog = null;

    String audio_url = null;            //音频地址
    /**
     * Set only after a crop succeeds, so the result carries null here unless a new cover was
     * chosen during this visit.
     */
    String pic_url = null;              //图片地址
    /**
     * The incoming cover URL, used only for the preview when audio_type is 1.
     */
    String audio_pic = null;              //图片地址
    String audio_text = null;              //音频名称
    String audio_time = null;          //音频时间
    /**
     * 1 means an existing audio is being edited and the fields are prefilled; a missing extra
     * reads as 0 through getInt's default.
     */
    int audio_type = -1;                //音频类型是否为修改

    public static final int REQUEST_CODE_CAMERA = 17;           //!<　打开相机
    public static final int REQUEST_CODE_ALBUM = 18;            //!< 打开相册
    public static final int REQUEST_CODE_CROP = 19;             //!< 裁剪图片

    /**
     * Target that the camera app writes the full-size photo to; the crop reads it from here.
     */
    private File cameraFile;        //!< 相机拍图
    /**
     * Output of the latest crop; it is deleted and replaced with a new timestamped file before
     * each new crop.
     */
    private File cacheFile;          //!< 裁剪图片

    private Uri imageUri;
    /**
     * Callback for the one pending permission request; each call to requestRuntimePermission
     * overwrites it.
     */
    private PermissionListener mListener;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edi_audio_page);
        RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));
        pictureDialog = new SelectPictureDialog(this);
        loadDialog = new LoadingDialog(this);

        // Requires the launching Intent to carry extras, since getExtras() is dereferenced
        // directly.
        audio_pic = getIntent().getExtras().getString("pic_url");
        audio_text = getIntent().getExtras().getString("audio_text");
        audio_url = getIntent().getExtras().getString("audio_url");
        audio_time = getIntent().getExtras().getString("audio_time");
        audio_type = getIntent().getExtras().getInt("audio_type",0);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.appTitle);
        titleText.setText("编辑音频");
        comitBtn = (TextView) findViewById(R.id.appRightText);
        comitBtn.setVisibility(View.VISIBLE);
        comitBtn.setTextColor(getResources().getColor(R.color.font_high_black));
        comitBtn.setText("确定");
        audioEdit = (EditText) findViewById(R.id.audioEdit);
        coverFrame = (FrameLayout) findViewById(R.id.coverFrame);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        //设置限定文字
        RegHelper.filterLength(this,audioEdit,20,"编辑标题不能超过10个字符",true,true,true,true);
        if(audio_type ==1){
            audioEdit.setText(audio_text);
            TCUtils.showSquarepicWithUrl(this,coverImage,audio_pic,R.drawable.tencent_video_base_picture);
        }
        // Moves the cursor to the end of any prefilled title.
        audioEdit.setSelection(audioEdit.getText().length());
        comitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // The title is trimmed, and a blank or whitespace-only title stops the submit with
                // a toast.
                String audio = audioEdit.getText().toString().trim();
                if(TextUtils.isEmpty(audio)){
                    doToast("请设置音频标题");
                    return ;
                }
                Intent intent = new Intent();
                intent.putExtra("pic_url", pic_url);
                intent.putExtra("audio_url", audio_url);
                intent.putExtra("audio_text", audio);
                intent.putExtra("audio_time", audio_time);
                // Flag sent with the result alongside the audio fields.
                intent.putExtra("audio_setting", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        coverFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureDialog.setSelectTitle("选择音频封面");
                pictureDialog.show();
            }
        });
        pictureDialog.setOnPictureListener(new SelectPictureDialog.OnPictureListener() {

            @Override
            public void onCameraListener() {
                // The camera path needs camera and both storage permissions, because the photo is
                // written to a file.
                String [] list = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestRuntimePermission(list ,new PermissionListener() {
                    @Override
                    public void onGranted() {
                        openCamera();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        // Picks the toast by whether CAMERA is among the denied permissions;
                        // otherwise the missing permission is storage.
                        boolean isCamera = false;
                        for (String input : deniedPermission){
                            if(input.equals(Manifest.permission.CAMERA)){
                                isCamera =true;
                            }
                        }
                        doToast(isCamera?"无法打开摄像头，需要摄像头权限":"请打开读写权限");
                    }
                });
            }

            @Override
            public void onAlbumListener() {
                String [] list = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                requestRuntimePermission(list ,new PermissionListener() {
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

    // 打开相机
    private void  openCamera(){
        // Uses a fixed file name, so each capture overwrites the previous one.
        cameraFile = PictureUtil.getCacheFile(this,"output_image.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(Build.VERSION.SDK_INT < 24){
            imageUri = Uri.fromFile(cameraFile);
        }else {

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(this, "com.brarador.buddhas.fileProvider", cameraFile);
        }

        // With EXTRA_OUTPUT set, the camera saves the full image to imageUri rather than returning
        // a thumbnail in the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA );
    }


    // 选择图片权限
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the code requestRuntimePermission uses. An empty grantResults array, as on a
        // cancelled request, calls neither callback.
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

    // 打开相册
    private void openAlbum(){
        // The picked image's Uri comes back in the result data, and onActivityResult passes it to
        // the crop.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }


    /***
     * 按返回键关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with no repeat finishes the page without setting a result; super still
        // receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks only for permissions not yet granted. If all of them are already held, onGranted runs
     * at once, before this method returns.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList
                    .size()]), 1);
        } else {
            mListener.onGranted();
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * The three request codes form a chain: camera or album starts a crop, and the crop result
     * sets the cover.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 通过相机Intent
        if(requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK ){
            // Deletes the earlier crop file before making a new one; the timestamp gives each crop
            // a new file name.
            if(cacheFile != null && cacheFile.exists()){
                cacheFile.delete();
            }
            cacheFile = PictureUtil.getCacheFile(this,"crop_image"+System.currentTimeMillis()+".jpg");
            // Crops the captured photo to 200x200 into cacheFile and reports back under
            // REQUEST_CODE_CROP.
            AppUtils.clippingPictures(this,cameraFile,cacheFile,200,200,REQUEST_CODE_CROP);

        }

        // 相册选择
        if(requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK ){
            if(cacheFile != null && cacheFile.exists()){
                cacheFile.delete();
            }
            cacheFile = PictureUtil.getCacheFile(this,"crop_image"+System.currentTimeMillis()+".jpg");
            // The album path passes the returned Intent, which holds the picked Uri, instead of a
            // file.
            AppUtils.clippingPictures(this,data,cacheFile,200,200,REQUEST_CODE_CROP);
        }
        // 裁剪图片
        if(requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK){
            // cacheFile was set by the camera or album step; the path is used only if the crop
            // actually wrote the file.
            if(cacheFile.exists()){
                pic_url = cacheFile.getAbsolutePath();
                TCUtils.showSquarepicWithUrl(this,coverImage, pic_url,R.drawable.tencent_video_base_picture);
                Log.e("cachPath", "pic_url:"+pic_url);
            }
        }
    }

}
