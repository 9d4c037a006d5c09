/*
 * Shows a temple's management hub. It reads the temple id and type from the launching intent,
 * shows or hides entries according to that type, and sends each tapped entry to another page
 * through one shared click listener. Each time the page resumes, it posts the current user id to
 * fetch support counts. It then shows a dot view when either count is positive, or toasts a
 * message on failure. The temple id is passed on to the temple home page and the sign-up
 * management page. The settlement, edit-info and manager-setting pages open with no extras.
 */
package com.brarador.buddhas.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.TempleReleaseDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class TempleManagePage extends BaseActivity {

	/**
	 * Defaults to 0 when the launching intent carries no "templeid" extra.
	 */
	private int templeid;
	/**
	 * Only the value 1 shows the settlement, edit-info and manager-setting entries; any other
	 * value, including the default 0, hides them.
	 */
	private int templetype;

	TempleReleaseDialog templeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temple_manage_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		templeid = getIntent().getIntExtra("templeid", 0);
		templetype = getIntent().getIntExtra("templetype", 0);
		
		((TextView)findViewById(R.id.appTitle)).setText("寺院管理");
		
		initView();
	}
	
	
	/**
	 * Assigned in initView during onCreate and read in onUnReadDataResult, which is reached only
	 * from the request that onResume starts, so the view is looked up before any count arrives.
	 */
	View vSupportManageDot;
	
	
	
	public void initView() {
		View appBack			=	findViewById(R.id.appBack);
		TextView appRightText	=	(TextView) findViewById(R.id.appRightText);
		appRightText.setVisibility(View.VISIBLE);
		appRightText.setText("进入寺院主页");
		
		vSupportManageDot	=	findViewById(R.id.vSupportManageDot);
		
		View rlSupportManage = findViewById(R.id.rlSupportManage);
		
		View flReleaseSee    = findViewById(R.id.flReleaseSee);
		
		View flSettlement    = findViewById(R.id.flSettlement);

		View flEditInformation = findViewById(R.id.flEditInformation);

		View flManagerSet    = findViewById(R.id.flManagerSet);

		View flSignMange     = findViewById(R.id.flSignMange);
		
		// For example, templetype 2 hides these three entries and leaves the support, release and
		// sign-up entries; listeners are still attached below, but gone views cannot be tapped.
		flSettlement.setVisibility(TempleManagePage.this.templetype == 1 ? View.VISIBLE : View.GONE);

		flEditInformation.setVisibility(TempleManagePage.this.templetype == 1 ? View.VISIBLE : View.GONE);
		
		flManagerSet.setVisibility(TempleManagePage.this.templetype == 1 ? View.VISIBLE : View.GONE);
		
		appBack.setOnClickListener(onClickListener);
		appRightText.setOnClickListener(onClickListener);
		rlSupportManage.setOnClickListener(onClickListener);
		flReleaseSee.setOnClickListener(onClickListener);
		flSettlement.setOnClickListener(onClickListener);
		flEditInformation.setOnClickListener(onClickListener);
		flManagerSet.setOnClickListener(onClickListener);
		flSignMange.setOnClickListener(onClickListener);
	}
	
	

	/**
	 * A single listener serves every entry and dispatches on the tapped view's id; ids not listed
	 * fall through the switch and do nothing.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.appBack: // 返回
				finish();
				break;
			case R.id.rlSupportManage:
				intent	=	new Intent(TempleManagePage.this, SupportManagePage.class);
				startActivity(intent);
				break;
			case R.id.appRightText: // 进入寺院主页
				intent = new Intent(TempleManagePage.this, BuddhismDeatilsPage.class);
				// The home page receives the temple id under the key "tid", not "templeid".
				intent.putExtra("tid", templeid);
				startActivity(intent);
				break;
			case R.id.flReleaseSee:
				intent	=	new Intent(TempleManagePage.this, FindReleaseDynamicPage1.class);
				// Same "typid" 0 and "category" 1 extras that releaseSee sends, but without an
				// "id" or "name".
				intent.putExtra("typid", 0);
				intent.putExtra("category", 1);
				startActivity(intent);
				break;
			case R.id.flSettlement:
				ToStartActivity(TempleSettlementPage.class);
				break;
			case R.id.flEditInformation:
				ToStartActivity(TempleEditInfoPage.class);
				break;
			case R.id.flManagerSet:
				ToStartActivity(TempleManagerSetPage.class);
				break;
			case R.id.flSignMange:
				intent = new Intent(TempleManagePage.this, TempleApplyManagePage.class);
				intent.putExtra("templeid", templeid);
				startActivity(intent);
				break;
			}
		}
	};


	/**
	 * Opens the target page with no extras, so that page gets no temple id or type from here.
	 */
	public void ToStartActivity(Class<?> cls) {
		Intent intent = new Intent(TempleManagePage.this, cls);
		startActivity(intent);
	}

	/**
	 * The dialog is built once and kept in templeDialog; its user data and listeners are set only
	 * on that first call, and later calls just show the same instance again.
	 */
	public void releaseSee() {
		if (templeDialog == null) {
			templeDialog = new TempleReleaseDialog(this);
			templeDialog.setTempleTeleaseData(((App) getApplication()).getUserData());
			templeDialog.setOnTempleReleaseListener(new TempleReleaseDialog.OnTempleReleaseListener() {
				@Override
				public void onItemListener(int id, String name) {
					Intent intent	=	new Intent(TempleManagePage.this, FindReleaseDynamicPage1.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("typid", 0);
					intent.putExtra("category", 1);
					startActivity(intent);
				}
			});
			templeDialog.setCloseButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only dismisses; the instance stays in templeDialog for the next releaseSee
					// call.
					dialog.dismiss();
				}
			});
		}
		templeDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume lets the dot reflect counts changed on pages opened from
		// here, such as the support management page.
		getUnReadData();
	}
	
	/**
	 * Returns silently with no network, leaving the dot as it was; a null user sends an empty
	 * string as the user id.
	 */
	public void getUnReadData() {
		if (!RegHelper.isNetwork(TempleManagePage.this)) {
			return ;
		}
		JSONObject joData = new JSONObject();
		App app	=	(App) getApplication();
		UserData user	=	app.getUserData();
		
		try {
			joData.put("userid", user == null ? "" : user.getUserid());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		HttpRequest.getInstance().executePost(true, Constants.API_FIND_SUPPORT_NUMS, joData, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onUnReadDataResult(result);
			}
			@Override
			public void onErrorResult(String result) {
				// Passing null sends the failure into the parser's catch block, where the null
				// check picks the network-exception message.
				onUnReadDataResult(null);
			}
		});
	}
	
	/**
	 * For {"error_code":0,"data":{"gongyang_jieshou_nums":0,"gongyang_huixiang_nums":3}} the
	 * counts become 0 and 3; a nonzero code toasts the server message, and a parse failure toasts
	 * a network or JSON message depending on whether result was null.
	 */
	public void onUnReadDataResult(String result) {
		int error_code	=	-1;
		String message	=	"";
		
		int gongyang_jieshou_nums	=	0;
		int gongyang_huixiang_nums	=	0;
		
		try {
			JSONObject joResult	=	new JSONObject(result);
			error_code		=	joResult.getInt("error_code");
			message			=	RegHelper.getJSONString(joResult, "message");
			if (error_code == 0) {
				JSONObject joData	=	joResult.getJSONObject("data");
				gongyang_jieshou_nums	=	RegHelper.getJSONInt(joData, "gongyang_jieshou_nums");
				gongyang_huixiang_nums	=	RegHelper.getJSONInt(joData, "gongyang_huixiang_nums");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code	=	-1;
			message		=	getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if (error_code == 0) {
			// With counts 0 and 3 the dot shows, and with 0 and 0 it hides; on failure this line
			// is skipped, so the dot keeps its previous state.
			vSupportManageDot.setVisibility(gongyang_jieshou_nums > 0 | gongyang_huixiang_nums > 0 ? View.VISIBLE : View.GONE);
		} else {
			doToast(message);
		}
	}

}
