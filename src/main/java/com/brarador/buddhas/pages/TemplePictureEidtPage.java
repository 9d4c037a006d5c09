/*
 * Lets the user pick a picture by camera or album, crop it, add a title and description, and save
 * the entry to the server. A picture travels from the dialog through a runtime permission check,
 * the camera or album, and a crop; a finished crop is recorded in cachPath. Saving checks the text
 * fields, then takes one of two routes. With a new crop it fetches a COS signature, uploads the
 * image through cosHelper, and sends the returned URL in the update request. An existing entry
 * (pid > 0) with no new crop sends its current url straight away. The loading dialog stays up
 * across these asynchronous steps until one of them fails or the update answers.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.PermissionListener;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SelectPictureDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.COSUploadHelper;
import com.brarador.buddhas.tools.UploadImageObject;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the COS listener so that cosHelper reports each finished upload back to
 * onCosUploadResult.
 */
public class TemplePictureEidtPage extends BaseActivity implements COSUploadHelper.OnCosUploadListener {
	
	/**
	 * onActivityResult tells results apart by these codes: camera and album results both start a
	 * crop, and only a crop result changes the picture. Permission requests use the separate code
	 * 1.
	 */
	public static final int REQUEST_CODE_CAMERA = 17;		// 打开照相
    public static final int REQUEST_CODE_ALBUM = 18;		// 相册
    public static final int REQUEST_CODE_CROP = 19;			// 裁剪图片

	/**
	 * Holds the listener of the latest permission request, so a newer request replaces an older
	 * one that is still pending.
	 */
	private PermissionListener 		mListener;
	private Uri 					imageUri;
	/**
	 * Always the same cache file name, so each capture overwrites the previous photo.
	 */
	private File 					cameraFile;
	private File 					cacheFile;
	/**
	 * Path of the last finished crop; while null or empty no new image has been chosen, which
	 * decides how a save proceeds.
	 */
	private String 					cachPath;
	
	SelectPictureDialog				pictureDialog = null;
	LoadingDialog 					loadDialog = null;
	COSUploadHelper					cosHelper = null;		// 上传封装
	/**
	 * Rebuilt on each save with a single entry; onCosUploadResult finds that entry by its local
	 * path.
	 */
	List<UploadImageObject> 		uploadimage = null;
	
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.appBack:
					finish();
					break;
				case R.id.imgPicture:
					pictureDialog.show();
					break;
				case R.id.appRightText:
					// Saving reads the edit boxes into title and description, replacing the values
					// that came in with the intent.
					title = etPicTitle.getText().toString().trim();
					description = etPicContent.getText().toString().trim();
					// The list is rebuilt before validation, so it holds the current cachPath even
					// when validation then fails.
					uploadimage.clear();
					UploadImageObject obj = new UploadImageObject();
					obj.setImagePath(cachPath);
					obj.setImageUrl("");
					uploadimage.add(obj);
					// Title is checked before description; each break leaves the switch without
					// sending any request.
					if (TextUtils.isEmpty(title) ) {
						doToast("主题不能为空");
						break;
					} else if (TextUtils.isEmpty(description)) {
						doToast("内容不能为空");
						break;
					}
                    // For an existing entry with no new crop, the intent's url is resent with the
                    // edited text and COS is skipped; for example, pid 5 with no crop goes
                    // straight to uploadCoverPhoto. A new entry (pid 0) needs an image.
                    if (pid > 0) {
                        if (TextUtils.isEmpty(cachPath)) {
                            uploadCoverPhoto(url);
                        }else {
                            uploadImageData();
                        }
                    }else {
                        if(TextUtils.isEmpty(cachPath)){
                            doToast("图片不能为空");
                        }else {
                            // 上传图片 
                            uploadImageData();
                        }
                    }
					break;
			}
		}
	};

	public EditText etPicTitle;
	public EditText etPicContent;
	public ImageView imgPicture;
	public String title;
	public String description;
	public String url;
	public int pid;
	public boolean isChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_picture_edit_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        
        // A missing pid defaults to 0, which marks a new entry; the string extras can then be
        // null.
        pid = getIntent().getIntExtra("pid",0);
        description = getIntent().getStringExtra("description");
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        initView();
        // Only an existing entry is prefilled; a new entry starts with empty fields.
        if (pid > 0){
            initData();
        }   

		// 创建封装类
		cosHelper = new COSUploadHelper(this, this);
		uploadimage = new ArrayList<>();
		// 创建上传进度条
		loadDialog = new LoadingDialog(this);
    }

    public void initView(){
    	View appBack = findViewById(R.id.appBack);
    	TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("编辑寺院图片");
    	TextView appRightText = (TextView)findViewById(R.id.appRightText);
		appRightText.setVisibility(View.VISIBLE);
		appRightText.setTextColor(getResources().getColor(R.color.font_high_black));
		appRightText.setText("保存");
        etPicTitle = findViewById(R.id.etPicTitle);
        etPicContent = findViewById(R.id.etPicContent);
        imgPicture = findViewById(R.id.imgPicture);
        
		// 创建选择图片对话框
		pictureDialog = new SelectPictureDialog(this);
		pictureDialog.setOnPictureListener(new SelectPictureDialog.OnPictureListener() {

			@Override
			public void onCameraListener() {
				String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				requestRuntimePermission(permissions, new PermissionListener() {
					@Override
					public void onGranted() {
						openCamera();
					}

					@Override
					public void onDenied(List<String> deniedPermission) {
						// If the camera is among the denied permissions the toast names the
						// camera; any other denial is reported as read/write storage.
						boolean isCarama = false;
						for(String permission : deniedPermission)
						{
							if (permission.equals(Manifest.permission.CAMERA))
							{
								isCarama = true;
							}
						}
						doToast( isCarama ? "无法打开摄像头，需要摄像头权限" : "请打开读写权限");
					}
				});
			}

			@Override
			public void onAlbumListener() {
				String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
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
		

		appBack.setOnClickListener(onClickListener);	
		appRightText.setOnClickListener(onClickListener);
        imgPicture.setOnClickListener(onClickListener);

    }

    public void initData(){
        TCUtils.showSquarepicWithUrl(getApplication(), imgPicture, url, R.drawable.head_photo_default);
        etPicTitle.setText(title);
        etPicContent.setText(description);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera wrote its photo to cameraFile through EXTRA_OUTPUT, so data is not read on
		// this path.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) { // 照相

			// Each new crop writes to a new time-stamped file, cacheFile. cachPath keeps naming the
			// previous crop until this one finishes, so a cancelled crop leaves it to be saved.
            String imagename = "crop_idcard_image" + System.currentTimeMillis() + ".jpg";
            cacheFile = PictureUtil.getCacheFile(this, imagename);
			// The crop result returns as REQUEST_CODE_CROP.
			AppUtils.clippingPictures(this, cameraFile, cacheFile, 750, 751, REQUEST_CODE_CROP);
		}

		if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {  // 相册

            String imagename = "crop_idcard_image" + System.currentTimeMillis() + ".jpg";
            cacheFile = PictureUtil.getCacheFile(this, imagename);

			// The album result returns the chosen image as data's Uri, which is handed to the crop
			// in place of a file.
			AppUtils.clippingPictures(this, data, cacheFile, 750, 751, REQUEST_CODE_CROP);
		}

		// 显示剪切后得图片
		if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
			// Only a finished crop updates the preview and cachPath, the path used for the upload.
			// The camera and album results just start the crop. The previous crop is removed
			// here to avoid leaving stale files in the cache. cacheFile is unset only on a page
			// recreated since the crop started.
			if (cacheFile != null) {
				if (cachPath != null) {
					new File(cachPath).delete();
				}
				cachPath = cacheFile.getAbsolutePath();
			}
			TCUtils.showSquarepicNotAnimWithUrl(this, imgPicture, cachPath, R.drawable.ic_live_cover_image);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// File.delete simply returns false for a missing file, so deleting a file twice, as when
		// cacheFile and cachPath name the same crop, is harmless.
		if (cameraFile != null) {
			cameraFile.delete();
		}
		if (cacheFile != null) {
			cacheFile.delete();
		}
		if (cachPath != null) {
			new File(cachPath).delete();
		}
	}

    // 1. 从应用服务器上获取签名
    public void uploadImageData() {
		// 显示提交中...
		loadDialog.setLoadingMsg("提交中...");
		loadDialog.show();
		JSONObject object = new JSONObject();
		try {
			// The request body is just {"Action":"GetCOSSign"}; the response is handled by
			// onUpdateResult(String).
			object.put("Action", "GetCOSSign");
		}catch (Exception e) {
			e.printStackTrace();
		}
		// 执行POST网络请求
		HttpRequest.getInstance().executePost(false, Constants.SVR_POST_COS_SIGN, object, new HttpRequest.ResultListener() 
		{
			@Override
			public void onRightResult(String result) {
				onUpdateResult(result);
			}	
			@Override
			public void onErrorResult (String result) {
				// Passing null makes the handler report a network exception instead of a JSON
				// error.
				onUpdateResult(null);
			}	
		});
	}
	
	public void onUpdateResult(String result) {
		// 拿到签名后...
		int error_code = -1;
		String sign = "";
		String message = "";
		try {
			// A null result fails to parse and the catch picks the network message; a malformed
			// body picks the JSON message instead.
			JSONObject object = new JSONObject(result);
			error_code = object.getInt("error_code");
			message = RegHelper.getJSONString(object, "message");
			if (error_code == 0) {
				// The sign is read only when error_code is 0; if data.sign is missing this throws,
				// and a success turns into the JSON-error path.
				sign = object.getJSONObject("data").getString("sign");
			}
		}catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if (error_code == 0) {
			// 上传到腾讯云服务器上
			App app = (App)getApplication();
			// The loading dialog stays shown, because onCosUploadResult carries the flow on.
			cosHelper.uploadImageData(app.getUserData(), uploadimage, sign);
		} else {
			loadDialog.dismiss();
			doToast(message);
		}
	}
	
	@Override
	public void onCosUploadResult(final int code, final String url, final String path) {
		// The url parameter shadows the field, so the new COS URL, not the intent's URL, is sent
		// on. Entries are matched by the local path the upload reports.
		if(code == 0) {
			 // 回调上来的Cos图片的连接
			for(UploadImageObject obj : uploadimage){
				if(obj.getImagePath().equals(path)) {
					obj.setImageUrl(url);
                    uploadCoverPhoto(url);
					break;
				}
			}		
		} else {
			loadDialog.dismiss();
			doToast(R.string.network_exception);
		}
	}

    // 2. 更新寺院图片
    private void uploadCoverPhoto (final String url) {
        loadDialog.setLoadingMsg("上传中...");
		loadDialog.show();
		JSONObject object = new JSONObject();
        
		App app = (App)getApplication();
		UserData userData = app.getUserData();
		try {
			object.put("userid", userData.getUserid());
			object.put("token", userData.getToken());
			object.put("pid", pid);
			object.put("flag", 0);
			object.put("title", title);
			object.put("url", url);
			object.put("description", description);
		}catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_PICUPDATE, object, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onUpdateResult(result, url);
			}

			@Override
			public void onErrorResult(String result) {
				onUpdateResult(null, url);
			}
		});
    }

    /**
     * The dialog is dismissed first, so every outcome closes it. On success the crop file is
     * deleted, RESULT_OK is returned with isChange set, and the page finishes; on failure only a
     * toast shows, so the user can save again.
     */
    public void onUpdateResult (String result, String url) {
        loadDialog.dismiss();
		int error_code = -1;
		String message = "";
		try {
			JSONObject object = new JSONObject(result);
			error_code = object.getInt("error_code");
			message = RegHelper.getJSONString(object, "message");
		}catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if (error_code == 0) {
            if (!TextUtils.isEmpty(cachPath)) {
                File file = new File(cachPath);
                if(file.exists()){
                    file.delete();
                }
            }
            isChange = true;
            doToast(message);
            TCUtils.showSquarepicWithUrl(this, imgPicture, url, R.color.transparent);
            setResult(RESULT_OK, new Intent().putExtra("isChange", isChange));
            finish();
		} else {
			doToast(message);
		}
    }

	// 打开相机
	private void openCamera() {
		cameraFile = PictureUtil.getCacheFile(this, "output_image.jpg");
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 为了适配Android7.0
		if (Build.VERSION.SDK_INT < 24) {
			imageUri = Uri.fromFile(cameraFile);
		} else {
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			imageUri = FileProvider.getUriForFile(this, "com.brarador.buddhas.fileProvider", cameraFile);
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
	}

	// 打开相册
	private void openAlbum() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		startActivityForResult(openAlbumIntent, REQUEST_CODE_ALBUM);
	}

	// 权限请求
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1 && mListener != null) {
			List<String> deniedPermission = new ArrayList<>();
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					deniedPermission.add(permissions[i]);
				}
			}
			// Empty grantResults, as when the request is interrupted, counts as a denial with an
			// empty list. For example, camera denied with storage granted gives
			// onDenied([CAMERA]).
			if (grantResults.length > 0 && deniedPermission.isEmpty()) {
				mListener.onGranted();
			} else {
				mListener.onDenied(deniedPermission);
			}
		}
	}

}
