/*
 * Shows one diary entry taken entirely from the starting intent's extras: addtime goes into
 * timesText and content goes into contentText. No network request is made here. The other
 * looked-up views are found but not filled in by this code.
 */
package com.brarador.buddhas.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.RegHelper;

/**
 * 心得日记详情
 */
public class RepairDiaryDetailsPage extends BaseActivity {

    private static final int BUND_NEXT = 2;

    TextView timesText = null;
    TextView contentText = null;

    //页面数据加载状态
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    View vOpenRairDiary = null;
    TextView openText = null;

    Button editBttn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_diary_details_page);

        //状态栏下移方法
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // If the extras are missing, xid and uid default to 0 and the two strings are null. A null
        // string passed to setText leaves the TextView empty instead of failing.
        int xid = getIntent().getIntExtra("xid", 0);
        int uid = getIntent().getIntExtra("uid", 0);
        String content = getIntent().getStringExtra("content");
        String addtime = getIntent().getStringExtra("addtime");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("心得详情");

        timesText = (TextView) findViewById(R.id.timesText);
        contentText = (TextView) findViewById(R.id.contentText);

        //页面数据加载状态
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        vOpenRairDiary = findViewById(R.id.vOpenRairDiary);
        openText = (TextView) findViewById(R.id.openText);
        editBttn = (Button) findViewById(R.id.editBttn);

        // The values are shown exactly as received, with no date formatting or trimming, so
        // addtime appears in whatever form the server or caller supplied.
        timesText.setText(addtime);
        contentText.setText(content);

        editBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doToast("跳转编辑页");
            }
        });
    }
}
