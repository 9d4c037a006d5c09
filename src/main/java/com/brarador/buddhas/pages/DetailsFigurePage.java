/*
 * Shows one figure's detail screen for the int extra id by sending two posts with the same body,
 * one for the header and one for the video list. Both replies go to onRequestResult, which tells
 * them apart by the url passed along. The header reply fills the title, name, intro text and
 * square cover image. The list reply rebuilds mAdapter and vids together, so a row position maps
 * straight to a video id. Tapping the intro or a row starts another page with the matching id.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 法师详情（extra id）：头部是法师照片、名字和简介（点击看 FigureIntroducePage），
 * 下面是法师的视频列表（点击打开 DetailsVideoPage）。
 */
public class DetailsFigurePage extends BaseActivity {

    /**
     * Read from the intent in onCreate before either request is built. It stays 0 when the extra
     * is absent, and 0 is then sent to the server as is.
     */
    int id = 0;
    ImageView coverImage;
    TextView appTitle, nameText, contentText;
    /**
     * Holds the vid of each row in the same order as mAdapter's titles. onItemClick indexes it by
     * list position, so it must always be cleared and filled together with the adapter.
     */
    List<Integer> vids = new ArrayList<>();
    ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_figure_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        // Must be set before postRequest at the end of onCreate, because both request bodies and
        // both click handlers read this field.
        id = getIntent().getIntExtra("id", 0);
        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appTitle = (TextView) findViewById(R.id.appTitle);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        nameText = (TextView) findViewById(R.id.nameText);
        contentText = (TextView) findViewById(R.id.contentText);
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsFigurePage.this, FigureIntroducePage.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                Intent intent = new Intent(DetailsFigurePage.this, DetailsVideoPage.class);
                // position is the row index. vids was filled in the same loop as the adapter, so
                // for example row 2 opens the third vid received.
                intent.putExtra("vid", vids.get(position));
                startActivity(intent);
            }
        });
        // Both requests go out back to back without waiting on each other. Replies may arrive in
        // either order, which is harmless because each branch touches only its own views.
        postRequest(Constants.API_FIGURE_DETAIL);
        postRequest(Constants.API_FIGURE_DETAIL_LIST);
    }

    private void postRequest(final String url) {
        // Without a network there is a toast and no request, so no callback runs and the views
        // keep their layout defaults.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            // A signed-out user sends an empty string as userid instead of a number.
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("id", id);
            // Only page 1 is requested; there is no paging on this screen.
            json.put("page", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success and failure both end in onRequestResult. Failure passes null, which makes the
        // JSON parse throw and selects the network message.
        HttpRequest.getInstance().executePost(true, url, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onRequestResult(result, url);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onRequestResult(null, url);
            }
        });
    }

    private void onRequestResult(String result, String url) {
        int error_code;
        String message;
        try {
            // A null result throws here and the catch shows network_exception. A reply that is not
            // valid JSON or lacks error_code shows json_exception.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // The header is filled only when the code is 0 and RegHelper reports a data object.
            // Code 0 without data changes nothing and shows no toast.
            if (error_code == 0 && url.equals(Constants.API_FIGURE_DETAIL) && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                appTitle.setText(RegHelper.getJSONString(json, "name"));
                nameText.setText(RegHelper.getJSONString(json, "name"));
                contentText.setText(RegHelper.getJSONString(json, "content"));
                TCUtils.showSquarepicWithUrl(this, coverImage, RegHelper.getJSONString(json, "picurl"), R.drawable.item_base_transparent);
            } else if (error_code == 0 && url.equals(Constants.API_FIGURE_DETAIL_LIST)) {
                // The adapter and vids are cleared before refilling, so a repeated reply replaces
                // the rows instead of appending to them.
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                mAdapter.clear();
                vids.clear();
                for (int i = 0; i < array.length(); i++) {
                    vids.add(RegHelper.getJSONInt(array.getJSONObject(i), "vid"));
                    mAdapter.add(RegHelper.getJSONString(array.getJSONObject(i), "title"));
                }
            }
        } catch (Exception e) {
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // Only a non-zero code shows a toast, using the server's message or the local string
        // chosen in the catch. A success is silent.
        if (error_code != 0) doToast(message);
    }
}
