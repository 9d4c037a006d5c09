package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 供养管理
 */
public class SupportManagePage extends BaseActivity {

    public View vToReceive, vToBack; // 有待接收的供养 / 待回向时显示，否则隐藏
    public boolean isChange;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.appBack:   //返回
                    finish();
                    break;
                case R.id.rlToReceive:   //收到的供养
                    ToStartActivity(SupportToReceivePage.class);
                    break;
                case R.id.rlToBack:   //回向
                    ToStartActivity(SupportToBackPage.class);
                    break;
                case R.id.flTributePriceManage:   //供品设置
                    ToStartActivity(TributeManagePage.class);
                    break;
                case R.id.flTributeDefaultManage:  //供品默认设置
                    ToStartActivity(TributeParameterGoodsPage.class);
                    break;
                case R.id.flParameterSet:  //供养表法设置
                    ToStartActivity(TributeParameterPage.class);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_manage_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        initView();
    }

    public void initView() {
        vToReceive = findViewById(R.id.vToReceive);
        vToBack = findViewById(R.id.vToBack);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("供养管理");

        View rlToReceive = findViewById(R.id.rlToReceive);
        View rlToBack = findViewById(R.id.rlToBack);
        View flTributePriceManage = findViewById(R.id.flTributePriceManage);
        View flTributeDefaultManage = findViewById(R.id.flTributeDefaultManage);
        View flParameterSet = findViewById(R.id.flParameterSet);
        View appBack = findViewById(R.id.appBack);

        rlToReceive.setOnClickListener(onClickListener);
        rlToBack.setOnClickListener(onClickListener);
        flTributePriceManage.setOnClickListener(onClickListener);
        flTributeDefaultManage.setOnClickListener(onClickListener);
        flParameterSet.setOnClickListener(onClickListener);
        appBack.setOnClickListener(onClickListener);
    }

    public void ToStartActivity(Class<?> classes) {
        Intent intent = new Intent(SupportManagePage.this, classes);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获得未读
        getUnReadData();
    }

    /**
     * 获得待回向，供品待接收
     */
    public void getUnReadData() {
        if (RegHelper.isNetwork(this)) {
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            final UserData data = app.getUserData();
            try {
                json.put("userid", data == null ? "" : data.getUserid());
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(true, Constants.API_FIND_SUPPORT_NUMS, json, new HttpRequest.ResultListener() {

                @Override
                public void onRightResult(String response) {
                    onUnReadDataResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onUnReadDataResult(null);
                }
            });
        }
    }

    /**
     * 获取未读回向数，待接受数
     */
    public void onUnReadDataResult(String response) {
        int error_code = 0;
        int gongyang_jieshou_nums = 0;
        int gongyang_huixiang_nums = 0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            String message = RegHelper.getJSONString(json, "message");
            if (error_code == 0){         //获取成功
                JSONObject jsonObject = json.optJSONObject("data");
                if (jsonObject != null){
                    gongyang_jieshou_nums = jsonObject.optInt("gongyang_jieshou_nums");
                    gongyang_huixiang_nums = jsonObject.optInt("gongyang_huixiang_nums");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            String message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            vToReceive.setVisibility(gongyang_jieshou_nums>0?View.VISIBLE:View.GONE);
            vToBack.setVisibility(gongyang_huixiang_nums>0?View.VISIBLE:View.GONE);
        }
    }


}
