package com.brarador.buddhas.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.tools.PracticeScripture;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;

/**
 * 某一经文分类的列表（extras title、cateid），列表本身由 FragmentScriptureView 加载和打开。
 */
public class ListScripturePage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_scripture_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText(getIntent().getStringExtra("title"));
        if (savedInstanceState == null) {
            int cateid = getIntent().getIntExtra("cateid", 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contentFrame, FragmentScriptureView.newInstance(cateid, 0,
                            new ArrayList<StatuMenu>(), new ArrayList<PracticeScripture>()))
                    .commit();
        }
    }
}
