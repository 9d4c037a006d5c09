/*
 * Fetches a dedication text from the server for the htype/rtype pair passed in the launching
 * intent, lets the user edit it in RepairBackModifyPage, and submits it as a repair record.
 * getBackData posts to the content endpoint and onItemResult fills contentText; setSaveRecordData
 * posts the record and onRecordResult handles the reply. Committing sends flag 1, shows a loading
 * dialog and, on success, opens the scripting or image page. Leaving by the back arrow or back key
 * sends flag 0 unless a commit already succeeded. Error code 2 from either call clears the stored
 * user and opens LoginPage.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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

public class RepairBackPage extends BaseActivity {
	TextView contentText = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	LoadingDialog loadDialog = null;
	/**
	 * Set only after a flag-1 save succeeds; setNotBack checks it so that leaving after a commit
	 * does not post a second, flag-0 record.
	 */
	boolean recordUpdate = false;

	/**
	 * These values are copied from the intent in onCreate and passed unchanged into every save
	 * request.
	 */
	int rid = 0;
	int htype = 0;
	int rtype = 0;
	String rname = "";
	int total_stat = 0;
	int taskplan = 0;
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_BACK_MODIFY = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.repair_back_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		loadDialog = new LoadingDialog(this);
		htype = getIntent().getIntExtra("htype", 0);
		rtype = getIntent().getIntExtra("rtype", 0);
		rid = getIntent().getIntExtra("rid", 0);
		// getStringExtra gives null when the extra is absent, so rname can be null here.
		rname = getIntent().getStringExtra("rname");
		total_stat = getIntent().getIntExtra("total_stat", 0);
		taskplan = getIntent().getIntExtra("taskplan", 0);

		ImageView appBack = findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag-0 save is posted before finish runs, without waiting for its reply.
				setNotBack();
				finish();
			}
		});

		TextView appTitle = findViewById(R.id.appTitle);
		appTitle.setText("回向文");

		contentText = findViewById(R.id.contentText);
		TextView rewriteText = findViewById(R.id.rewriteText);
		TextView commitText = findViewById(R.id.commitText);

		loadImage = findViewById(R.id.loadImage);

		dataLayout = findViewById(R.id.dataLayout);
		dataImage = findViewById(R.id.dataImage);
		dataText = findViewById(R.id.dataText);

		networkLayout = findViewById(R.id.networkLayout);
		networkBttn = findViewById(R.id.networkBttn);

		rewriteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepairBackPage.this, RepairBackModifyPage.class);
				intent.putExtra("backWords", contentText.getText().toString().trim());
				// onActivityResult handles the result and replaces contentText with the returned
				// "backWords".
				startActivityForResult(intent, REQUEST_BACK_MODIFY);
			}
		});

		commitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentText.getText().toString().trim();
				// Flag 1 marks a commit: the dialog is shown, and a successful reply moves on to
				// the next page.
				setSaveRecordData(rid, htype, rtype, rname, total_stat, taskplan, 1, content);
			}
		});

		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBackData();
			}
		});

		getBackData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same save-then-finish path as the appBack arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setNotBack();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void setNotBack() {
		// When there is no network, setSaveRecordData only shows a toast, so nothing is saved on
		// the way out.
		if (recordUpdate == false) {
			String content = contentText.getText().toString().trim();
			setSaveRecordData(rid, htype, rtype, rname, total_stat, taskplan, 0, content);
		}
	}

	public void getBackData() {
		// The offline banner shows when there is no network, and its retry button calls this
		// method again. When offline, no request is made.
		networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

		if (RegHelper.isNetwork(this)) {
			AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(drawable);
			loadImage.setVisibility(View.VISIBLE);
			drawable.start();

			JSONObject json = new JSONObject();
			App app = (App) getApplication();
			UserData userData = app.getUserData();
			try {
				// With no logged-in user, empty strings are sent for userid and token.
				json.put("userid", userData == null?"":userData.getUserid());
				json.put("token", userData == null?"":userData.getToken());
				json.put("htype", htype);
				json.put("rtype", rtype);
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_HUIXIANG_CONTENT, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					onItemResult(response);
				}

				@Override
				public void onErrorResult(String errorMsg) {
					// A null response makes the JSON parse throw, and the catch then picks the
					// network-exception text because response is null.
					onItemResult(null);
				}
			});
		}
	}

	public void onItemResult(String response) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		String content = "";

		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0) {
				// If data is missing, content stays "", so a successful reply clears contentText.
				if (RegHelper.getJSONObjectText(json, "data")) {
					JSONObject data = json.getJSONObject("data");
					content = RegHelper.getJSONString(data, "content");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			error_code = -1;
			// For example, a null response gives network_exception, while a non-JSON body such as
			// "abc" gives json_exception.
			message = getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
		}

		if (error_code == 0) {
			contentText.setText(content);
		} else {
			// After LoginPage returns RESULT_OK with data, onActivityResult calls getBackData
			// again.
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);

				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}

	public void setSaveRecordData(final int rid, final int htype, final int rtype, final String rname, final int total_stat, final int taskplan, final int flag, final String content) {
		if (RegHelper.isNetwork(this) == false) {
			doToast(R.string.no_network);
		} else {
			if (flag == 1) {
				// Only commits show the dialog, and onRecordResult dismisses it under the same
				// flag test.
				loadDialog.show();
			}

			JSONObject json = new JSONObject();
			final App app = (App) getApplication();
			UserData userData = app.getUserData();
			try {
				json.put("userid", userData == null?"":userData.getUserid());
				json.put("token", userData == null?"":userData.getToken());
				// A rid of 0 or less, such as the default when the extra is missing, leaves the
				// key out of the request.
				if (rid > 0) {
					json.put("rid", rid);
				}
				json.put("htype", htype);
				json.put("rtype", rtype);
				json.put("rname", rname);
				json.put("total_stat", total_stat);
				json.put("taskplan", taskplan);
				json.put("flag", flag);
				json.put("content", content);
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_RECORD_ADD, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					onRecordResult(response, flag, content, app);
				}

				@Override
				public void onErrorResult(String errorMsg) {
					onRecordResult(null, flag, content, app);
				}
			});
		}
	}

	public void onRecordResult(String response, int flag, String content, App app) {
		if (flag == 1) {
			loadDialog.dismiss();
		}

		int error_code = -1;
		// This local rid hides the field. It holds the id from the reply, which goes to the next
		// page, and stays 0 if data is absent.
		int rid = 0;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0) {
				if (RegHelper.getJSONObjectText(json, "data")) {
					JSONObject data = json.getJSONObject("data");
					rid = RegHelper.getJSONInt(data, "rid");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			error_code = -1;
			message = getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
		}

		if (error_code == 0) {
			// A successful flag-0 save has no visible effect.
			if (flag == 1) {
				app.updateRepairData();

				recordUpdate = true;

				// htype 2 opens the scripting page, and any other htype opens the image page.
				Intent intent = new Intent(this, htype == 2 ? RepairBackScriptingPage.class:RepairBackImagePage.class);
				intent.putExtra("rid", rid);
				intent.putExtra("htype", htype);
				intent.putExtra("backWords", content);
				startActivity(intent);
				finish();
			}
		} else {
			if (error_code == 2) {
				app.setUserData(null);

				Intent intent = new Intent(this, LoginPage.class);
				// Unlike onItemResult, this starts LoginPage without asking for a result, so
				// nothing is retried after login.
				startActivity(intent);
			}
			doToast(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both checks require data to be non-null, so a RESULT_OK that carries no intent is
		// ignored.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
			getBackData();
		}
		if (requestCode == REQUEST_BACK_MODIFY && resultCode == Activity.RESULT_OK && data != null) {
			contentText.setText(data.getStringExtra("backWords"));
		}
	}
}
