/*
 * Searches practice resources by keyword and opens the chosen hit. The search button checks the
 * trimmed words, then search posts them with the signed-in user's id and token to searchUrl().
 * Both reply paths end in onSearchResult, which refills results and the adapter together, so a
 * list position indexes the same JSON item in each. A tap hands that item to openItem, which picks
 * a page or the music player by its attribute. searchUrl, itemTitle and openItem are protected, so
 * a subclass can change the endpoint, the row text or the tap action.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 修行资源搜索：按关键词搜索法师、视频、音频、经文（attribute 1~4），点击打开对应详情。
 */
public class SearchResourcesPage extends BaseActivity {

    EditText wordsText;
    /**
     * Raw search hits, kept in the same order as the adapter's titles; the item click reads
     * results.get(position), so the two must always be cleared and filled together.
     */
    List<JSONObject> results = new ArrayList<>();
    ArrayAdapter<String> mAdapter;
    LoadingDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anchor_search_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        // Shown by search and dismissed first thing in onSearchResult, on success and failure
        // alike.
        loadDialog = new LoadingDialog(this);
        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                finish();
            }
        });
        findViewById(R.id.appTitle).setVisibility(View.GONE);
        wordsText = (EditText) findViewById(R.id.wordsText);
        ListView listView = (ListView) findViewById(R.id.listView);
        // Starts empty; only onSearchResult fills it.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(results.get(position));
            }
        });
        findViewById(R.id.searchText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and gets the prompt toast
                // without any request.
                String words = wordsText.getText().toString().trim();
                if (TextUtils.isEmpty(words)) {
                    doToast("请输入搜索内容");
                } else {
                    hideInputMethod();
                    search(words);
                }
            }
        });
    }

    protected String searchUrl() {
        return Constants.API_THIRD_SEARCH;
    }

    /**
     * Row text for one hit, read from its title field.
     */
    protected String itemTitle(JSONObject item) {
        return RegHelper.getJSONString(item, "title");
    }

    protected void openItem(JSONObject item) {
        // The id goes into a different extra per target: id for a figure (1), vid for a video (2),
        // jingwen_id for a scripture (4). Attribute 3 starts playback directly with a one-track
        // list instead of an Intent, and any other attribute leaves intent null, so the tap does
        // nothing.
        int id = RegHelper.getJSONInt(item, "id");
        Intent intent = null;
        switch (RegHelper.getJSONInt(item, "attribute")) {
            case 1: intent = new Intent(this, DetailsFigurePage.class); intent.putExtra("id", id); break;
            case 2: intent = new Intent(this, DetailsVideoPage.class); intent.putExtra("vid", id); break;
            case 3:
                ASDownBean bean = new ASDownBean();
                bean.file_id = String.valueOf(id);
                bean.file_name = RegHelper.getJSONString(item, "title");
                List<ASDownBean> list = new ArrayList<>();
                list.add(bean);
                // The one-track list is played, with the track's id passed again as a string.
                AppUtils.MusicPlayTo(this, list, "" + id, 0, 2);
                break;
            case 4: intent = new Intent(this, ScriptureArticlePage.class); intent.putExtra("jingwen_id", id); break;
            default: break;
        }
        if (intent != null) startActivity(intent);
    }

    private void search(String words) {
        // The offline check comes before loadDialog.show(), so no dialog is left open when there
        // is no network.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            // A signed-out user sends empty userid and token rather than leaving the fields out.
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("keyword", words);
            // Only the first page is requested; there is no paging on this page.
            json.put("page", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, searchUrl(), json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onSearchResult(result);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                // Passing null lets onSearchResult choose the network-error text over the
                // JSON-error text.
                onSearchResult(null);
            }
        });
    }

    private void onSearchResult(String result) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // A non-zero code skips the list update, so earlier results stay on screen and the
            // server's message is toasted at the end.
            if (error_code == 0) {
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                // Replaces rather than appends: both lists are cleared before the new hits go in.
                results.clear();
                mAdapter.clear();
                for (int i = 0; i < array.length(); i++) {
                    results.add(array.getJSONObject(i));
                    mAdapter.add(itemTitle(array.getJSONObject(i)));
                }
                // The empty-state layout shows only when the reply held no hits: data [] shows it,
                // a single hit hides it.
                findViewById(R.id.dataLayout).setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                ((TextView) findViewById(R.id.dataText)).setText("没有找到相关内容");
            }
        } catch (Exception e) {
            // Any parse or read failure lands here; error_code -1 forces the toast below, and the
            // text depends on whether a reply arrived at all (null result means the request itself
            // failed).
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code != 0) doToast(message);
    }
}
