/*
 * Lists a temple's offerings for the user to pick from and returns the chosen size id.
 * getTributeData posts temple_id with the user's credentials. onTributeResult rebuilds the adapter
 * and sizeIds together, skipping entries not marked in use. A row tap returns the id at the same
 * position.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
 * 更换供品：列出寺院（extra temple_id）在用的供品，选中后以 request_ok 和 id（size_id）返回。
 */
public class ChangedTributePage extends BaseActivity {

    int temple_id = 0;
    /**
     * Parallel to the adapter rows: index i holds the size id of row i, so both lists must always
     * be cleared and appended together.
     */
    List<Integer> sizeIds = new ArrayList<>();
    ArrayAdapter<String> mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the voucher record layout for its list, empty-state block and title.
        setContentView(R.layout.voucher_record_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        temple_id = getIntent().getIntExtra("temple_id", 0);
        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText("更换供品");
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("request_ok", true);
                // Rows exist only after a successful load, and each is added in the same step as
                // its id, so a tapped position always has a matching entry.
                intent.putExtra("id", sizeIds.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        getTributeData();
    }

    private void getTributeData() {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("temple_id", temple_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_FIND_TRIBUTE_LIST, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onTributeResult(result);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                // Null marks a failed request. onTributeResult then shows the network message and
                // leaves the list as it was.
                onTributeResult(null);
            }
        });
    }

    private void onTributeResult(String result) {
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // Clears only after the array has been built, so a bad data field leaves the
                // current list in place.
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                mAdapter.clear();
                sizeIds.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Entries whose isuseing is not 1 are skipped entirely, so they neither appear
                    // nor take an index.
                    if (RegHelper.getJSONInt(obj, "isuseing") != 1) continue;
                    sizeIds.add(RegHelper.getJSONInt(obj, "size_id"));
                    // Row text is the name, two spaces, the price and the 福币 suffix; for example,
                    // a name X priced 30 shows as "X  30福币".
                    mAdapter.add(RegHelper.getJSONString(obj, "name") + "  " + RegHelper.getJSONLong(obj, "price") + "福币");
                }
                // The empty-state block shows only when no in-use entry remains, though its text
                // is set either way.
                findViewById(R.id.dataLayout).setVisibility(sizeIds.isEmpty() ? View.VISIBLE : View.GONE);
                ((TextView) findViewById(R.id.dataText)).setText("暂无可选供品");
            }
        } catch (Exception e) {
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // Nonzero codes, and -1 from a failed parse, only show a toast; the page stays open with
        // whatever list it had.
        if (error_code != 0) doToast(message);
    }
}
