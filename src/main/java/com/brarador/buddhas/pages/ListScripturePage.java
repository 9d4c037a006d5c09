/*
 * Lists one scripture category. It first asks the server for the category's sort orders and
 * sub-categories, then builds one ViewPager tab per sub-category with a PagerTabStrip. Each tab's
 * fragment gets cateid, its own sub-category id and the full order list. Nothing appears until
 * that reply arrives. On failure only a toast is shown and the pager keeps no adapter.
 */
package com.brarador.buddhas.pages;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.MenuSmartAdapter;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.PracticeScripture;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 某一经文分类的列表（extras title、cateid）：先取排序方式和子分类，每个子分类一个
 * FragmentScriptureView 标签页，由它加载和打开列表。
 */
public class ListScripturePage extends BaseActivity {

    PagerTabStrip pagerTabstrip = null;
    ViewPager scripturePagerview = null;
    /**
     * Taken from the intent and sent as both type_id and gid_two. It is also passed to every tab's
     * fragment.
     */
    int cateid = 0;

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
        cateid = getIntent().getIntExtra("cateid", 0);
        pagerTabstrip = (PagerTabStrip) findViewById(R.id.pagerTabstrip);
        scripturePagerview = (ViewPager) findViewById(R.id.scripturePagerview);
        // Called after the views are found, because onMenuResult sets the adapter on them.
        getMenuData();
    }

    public void getMenuData() {
        if (!RegHelper.isNetwork(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        UserData userData = ((App) getApplication()).getUserData();
        JSONObject json = new JSONObject();
        try {
            // type is always 2 for this request.
            json.put("type", 2);
            json.put("type_id", cateid);
            json.put("gid_two", cateid);
            json.put("userid", userData == null ? "" : userData.getUserid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_SCRIPTURE_LIST, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onMenuResult(result);
            }
            @Override
            public void onErrorResult(String message) {
                onMenuResult(null);
            }
        });
    }

    /** orderList 是排序方式，categoryList 是标签页；每页的列表由它自己的 fragment 按排序分页取。 */
    public void onMenuResult(String result) {
        // The order loop finishes before the category loop starts. That makes this list complete
        // by the time each fragment receives it, and all tabs share the same list.
        ArrayList<StatuMenu> statulist = new ArrayList<>();
        List<TabMenu> menulist = new ArrayList<>();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                JSONArray orderlist = new JSONArray(RegHelper.getJSONArrayText(json, "orderList"));
                for (int i = 0; i < orderlist.length(); i++) {
                    JSONObject statuItem = orderlist.getJSONObject(i);
                    statulist.add(new StatuMenu(RegHelper.getJSONInt(statuItem, "order_id"), RegHelper.getJSONString(statuItem, "name")));
                }
                JSONArray categorylist = new JSONArray(RegHelper.getJSONArrayText(json, "categoryList"));
                for (int i = 0; i < categorylist.length(); i++) {
                    JSONObject menuItem = categorylist.getJSONObject(i);
                    int id = RegHelper.getJSONInt(menuItem, "id");
                    // The third argument is 1 for the first category (i == 0) and 0 for every
                    // other one.
                    menulist.add(new TabMenu(id, RegHelper.getJSONString(menuItem, "title"), i == 0 ? 1 : 0,
                            FragmentScriptureView.newInstance(cateid, id, statulist, new ArrayList<PracticeScripture>())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null result, meaning the request failed, picks network_exception. Any parse error
            // picks json_exception.
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // The adapter is set only on code 0. A success with no data object gives an adapter
            // with no pages.
            scripturePagerview.setAdapter(new MenuSmartAdapter(getSupportFragmentManager(), menulist));
            pagerTabstrip.setViewPager(scripturePagerview);
        } else {
            // Code 2 clears the stored user but, unlike the other pages, opens no LoginPage here.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
