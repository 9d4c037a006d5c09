/*
 * Shows one dynamic post with its comments and lets the signed-in user add comments or delete
 * their own. Every request goes through postRequest, which always adds the three ids taken from
 * the intent, and every reply goes to onRequestResult. A successful add or delete clears the input
 * and re-requests the detail, so the comment list is always rebuilt from the server rather than
 * edited locally. Error code 2 clears the stored user and opens LoginPage.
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
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情（extras faxian_dynamic_id、templeType、dynamic_type）：正文和评论列表，
 * 可发表评论、长按删除自己的评论、举报（ReportPage）。
 */
public class DiscoverDynamicDetails extends BaseActivity {

    /**
     * Taken from intent extras, with 0 when absent, and sent unchanged in every request body.
     */
    int dynamic_id = 0, templeType = 0, dynamic_type = 0;
    TextView nameText, contentText;
    EditText commentEdit;
    /**
     * Mirrors the adapter rows index for index. The long-click handler reads the author's userid
     * and the comment_id from here.
     */
    List<JSONObject> comments = new ArrayList<>();
    ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover_dynamic_details);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        dynamic_id = getIntent().getIntExtra("faxian_dynamic_id", 0);
        templeType = getIntent().getIntExtra("templeType", 0);
        dynamic_type = getIntent().getIntExtra("dynamic_type", 0);

        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText("动态详情");
        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("举报");
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoverDynamicDetails.this, ReportPage.class);
                intent.putExtra("faxian_dynamic_id", dynamic_id);
                startActivity(intent);
            }
        });
        nameText = (TextView) findViewById(R.id.nameText);
        contentText = (TextView) findViewById(R.id.contentText);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                UserData user = ((App) getApplication()).getUserData();
                JSONObject comment = comments.get(position);
                // Returns false when no one is signed in or the comment's author differs, which
                // leaves the long press unhandled and deletes nothing. For example, signed-in user
                // 7 pressing a comment by userid 9 gets false.
                if (user == null || RegHelper.getJSONInt(comment, "userid") != user.getUserid()) return false;
                // The delete request adds comment_id. Its success triggers a full reload in
                // onRequestResult.
                postRequest(Constants.API_FIND_DYNAMIC_COMMENT_DEL, "comment_id", RegHelper.getJSONInt(comment, "comment_id"));
                return true;
            }
        });
        findViewById(R.id.sendText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty.
                String content = commentEdit.getText().toString().trim();
                // The sign-in check comes first, so a signed-out user is sent to LoginPage even
                // when text has been typed.
                if (((App) getApplication()).getUserData() == null) {
                    startActivity(new Intent(DiscoverDynamicDetails.this, LoginPage.class));
                } else if (TextUtils.isEmpty(content)) {
                    doToast("请输入评论内容");
                } else {
                    // The keyboard is hidden before the post is sent. The text stays in the box
                    // until a successful reply clears it.
                    hideInputMethod();
                    postRequest(Constants.API_FIND_DYNAMIC_COMMENT_DATA, "content", content);
                }
            }
        });
        // The initial load adds no extra key, only the base fields.
        postRequest(Constants.API_FIND_GET_DYNAMIC, null, null);
    }

    /** 详情、发表评论、删除评论都带上 dynamic_id，key/value 为各自附加的参数。 */
    private void postRequest(final String url, String key, Object value) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("dynamic_id", dynamic_id);
            json.put("templeType", templeType);
            json.put("dynamic_type", dynamic_type);
            // key is null only for the detail request. Add sends content and delete sends
            // comment_id.
            if (key != null) json.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // Only the detail reply fills views. Replies from add and delete carry nothing used
            // here and are handled after the try block.
            if (error_code == 0 && url.equals(Constants.API_FIND_GET_DYNAMIC) && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                // The nickname and create_time share one line, separated by two spaces.
                nameText.setText(RegHelper.getJSONString(json, "nickname") + "  " + RegHelper.getJSONString(json, "create_time"));
                contentText.setText(RegHelper.getJSONString(json, "content"));
                // Both lists are cleared before the loop, so a reload replaces the old comments
                // and keeps the two indexes aligned.
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "commentlist"));
                comments.clear();
                mAdapter.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject comment = array.getJSONObject(i);
                    String to_name = RegHelper.getJSONString(comment, "to_name");
                    comments.add(comment);
                    // With nickname A, to_name B and content hi, the row reads A 回复 B：hi. An empty
                    // to_name drops the middle part, giving A：hi.
                    mAdapter.add(RegHelper.getJSONString(comment, "nickname")
                            + (TextUtils.isEmpty(to_name) ? "" : " 回复 " + to_name) + "：" + RegHelper.getJSONString(comment, "content"));
                }
            }
        } catch (Exception e) {
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // Only add or delete reach this branch, and they trigger a reload. A successful detail
            // load does nothing more, which keeps the reload from repeating itself.
            if (!url.equals(Constants.API_FIND_GET_DYNAMIC)) {
                commentEdit.setText("");
                postRequest(Constants.API_FIND_GET_DYNAMIC, null, null);
            }
        } else {
            // Code 2 clears the stored user and opens LoginPage. The toast is still shown
            // afterwards.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
                startActivity(new Intent(this, LoginPage.class));
            }
            doToast(message);
        }
    }
}
