/*
 * Shows the security center screen with a back arrow that finishes the page and a row,
 * modifyPwdFrame, that opens ModifyPwdPage. The status bar is styled through RegHelper.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.utils.RegHelper;

public class SecurityPage extends BaseActivity {

	LoadingDialog loadDialog = null;

	FrameLayout modifyPwdFrame = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_page);

		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		loadDialog = new LoadingDialog(this);

		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("安全中心");

		modifyPwdFrame = (FrameLayout)findViewById(R.id.modifyPwdFrame);
		modifyPwdFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Started with startActivity rather than for a result, so this page gets no
				// callback when ModifyPwdPage returns.
				Intent intent = new Intent(SecurityPage.this, ModifyPwdPage.class);
				startActivity(intent);
			}
		});
	}

}
