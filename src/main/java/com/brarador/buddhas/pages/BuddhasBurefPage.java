/*
 * Shows a brief passed in through the Intent as a square cover image, a name and a text body, with
 * nothing loaded from the network apart from the cover image URL. The cover is sized to the screen
 * width and a spacer to half of it, and a scroll listener switches the header from transparent to
 * solid once the view scrolls past a fifth of the width. A share action, shown when pageType is
 * above 0, passes an id parsed from the "ancthorid" extra to setShareViewShow. Both the back arrow
 * and the back key finish with RESULT_OK.
 */
package com.brarador.buddhas.pages;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.MonitorScrollView;

public class BuddhasBurefPage extends BaseActivity {

    MonitorScrollView monitorScrollview = null;
    ImageView coverImage = null;
    View marginView = null;
    TextView nameText = null;
    TextView contentText = null;

    LinearLayout titleLayout = null;
    TextView appTitle = null;

    TextView shareTxet = null;

    /**
     * 0 hides the share action; 1 and 2 choose which id the "ancthorid" extra fills when sharing;
     * other positive values show the action but share with both ids left at zero.
     */
    int pageType = 0;
    String brife = "";
    String briefCover = "";
    String ancthorid = "";
    String nickName = "";
    /**
     * Overwritten in onCreate with the display width; the cover size, the spacer and the scroll
     * threshold all derive from it.
     */
    int widthPixels = 1080;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddhas_brief_page);
        RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));

        widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        pageType = getIntent().getExtras().getInt("pageType", 0);
        brife = getIntent().getExtras().getString("brife");
        briefCover = getIntent().getExtras().getString("briefCover");
        ancthorid = getIntent().getExtras().getString("ancthorid");
        nickName = getIntent().getExtras().getString("nickname");

        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        // 0xffffff has a zero alpha byte, so the header starts fully transparent over the cover.
        titleLayout.setBackgroundColor(0xffffff);
        final ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setImageResource(R.drawable.headbar_white_back);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuddhasBurefPage.this.setResult(RESULT_OK);
                BuddhasBurefPage.this.finish();
            }
        });
        appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setVisibility(View.GONE);

        shareTxet = (TextView) findViewById(R.id.appRightText);

        monitorScrollview = (MonitorScrollView) findViewById(R.id.monitorScrollview);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        marginView = findViewById(R.id.marginView);
        nameText = (TextView) findViewById(R.id.nameText);
        contentText = (TextView) findViewById(R.id.contentText);

        RequestManager req = Glide.with(this);
        req.load(briefCover).into(coverImage);
        nameText.setText(nickName);
        contentText.setText(brife);

        appTitle.setText(nickName+"简介");

        // The height equals the screen width, so the cover is square, e.g. 1080 by 1080.
        FrameLayout.LayoutParams Param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, widthPixels);
        coverImage.setLayoutParams(Param);

        // The spacer height is half the width, e.g. 540 px on a 1080 px screen, so the content
        // starts partway down the cover.
        LinearLayout.LayoutParams MarginParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (widthPixels*5)/10);
        marginView.setLayoutParams(MarginParam);

        shareTxet.setVisibility(pageType>0 ? View.VISIBLE:View.GONE);

        shareTxet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids stay 0 unless the matching pageType sets them; Integer.valueOf throws on
                // a missing or non-numeric "ancthorid".
                int type = 0, ancthorids = 0, liveid = 0;
                if(pageType==1) {
                    type = 1;
                    ancthorids = Integer.valueOf(ancthorid);
                }else if(pageType==2) {
                    type = 18;
                    liveid = Integer.valueOf(ancthorid);
                }

                App app = (App)getApplication();
                UserData userData = app.getUserData();
                setShareViewShow(userData, ancthorids, type, liveid, "", 0, 0, 4);
            }
        });

        monitorScrollview.setOnScrollListener(new MonitorScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The switch point is a fifth of the width: on a 1080 px screen, scrollY above 216
                // gives the solid header, the base back icon, font_high_black share text and a
                // visible title, and 216 or less restores the transparent look.
                titleLayout.setBackgroundResource(scrollY>widthPixels*1/5?R.drawable.head_base_bg:R.drawable.item_base_transparent);
                appBack.setImageResource(scrollY>widthPixels*1/5?R.drawable.headbar_base_back:R.drawable.headbar_white_back);
                shareTxet.setTextColor(getResources().getColor(scrollY>widthPixels*1/5?R.color.font_high_black:R.color.headbar_base_color));
                appTitle.setVisibility(scrollY>widthPixels*1/5 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back arrow, so the caller gets RESULT_OK either way.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    long lastClick;

}
