/*
 * Fetches a server list of records grouped under titles and shows it in an expandable list where
 * only the newest expanded group stays open. onCreate binds the views and calls
 * getPresentationRecord. That method either shows the no-network panel or starts a loading
 * animation and posts userid, token and a pagetab flag derived from the "venerate" extra. Both the
 * success and error callbacks go to onPresentationResult. It parses the reply into RecordObject
 * groups of RecordSon rows, sets a new CPAswerAdapter and expands the first group; on failure it
 * shows a toast, and for error_code 2 it clears the user and opens LoginPage.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 *
 */
public class WithRecordPage extends BaseActivity {

    /**
     * Groups built by the latest onPresentationResult call; each response replaces this with a
     * fresh list, so earlier groups are dropped rather than merged.
     */
    List<RecordObject> datalist = null;
    ExpandableListView listView = null;
    CPAswerAdapter sonAdapter = null;
    /**
     * Index of the group last expanded; it starts at 0, matching the group onPresentationResult
     * expands first.
     */
    private int lastPoint;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Read from the "venerate" extra; the value 4 sends pagetab 1 in the request, and any other
     * value sends pagetab 0.
     */
    int venerate = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.with_record_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a missing extra behaves like any
        // non-4 value and sends pagetab 0.
        venerate = bundle.getInt("venerate");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands RESULT_OK with "withdrawals" set to true back to the caller that started
                // this page for a result, then closes the page.
                Intent intent = new Intent();
                intent.putExtra("withdrawals", true);
                WithRecordPage.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("提现记录");

        //加载
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        // The retry button in the no-network panel re-runs the whole fetch, including the network
        // check.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresentationRecord();
            }
        });

        listView = (ExpandableListView) findViewById(R.id.listView);
        // Passing null removes the default group arrow; getGroupView draws its own arrow in
        // statuImage instead.
        listView.setGroupIndicator(null);
        listView.setOnGroupExpandListener(new GroupExpandListener());
        listView.setOnGroupCollapseListener(new GroupCollapseListener());
        listView.setOnChildClickListener(new ChildClickListener());
        // The first fetch comes last because getPresentationRecord and onPresentationResult use
        // the views bound above.
        getPresentationRecord();
    }

    //获取提现记录
    public void getPresentationRecord() {
        // Without a network connection, only networkLayout is shown and no request is sent, so the
        // loader stays hidden until a retry.
        Boolean isnet = RegHelper.isNetwork(this);
        networkLayout.setVisibility(isnet ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (isnet) {
            // The cast requires ic_loading to be an animation drawable; the animation is started
            // here and cleared at the top of onPresentationResult.
            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(anim);
            loadImage.setVisibility(View.VISIBLE);
            anim.start();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {

                // A missing user still sends the request, with empty strings for userid and token,
                // and the server's error_code decides the outcome.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                if (venerate == 4) {
                    json.put("pagetab", 1);
                } else {
                    json.put("pagetab", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks funnel into onPresentationResult; the error path passes null so that
            // the parse there fails and the network-exception message is chosen.
            HttpRequest.getInstance().executePost(true, Constants.API_BINDINGS_APPLY_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String restul) {
                    onPresentationResult(restul);
                }

                @Override
                public void onErrorResult(String error) {
                    onPresentationResult(null);
                }
            });
        }
    }

    /**
     * Runs once per response and hides the loader first, so the loader stops on success and on
     * failure alike.
     */
    public void onPresentationResult(String result) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int flag = -1;
        String message = null;
        datalist = new ArrayList<>();
        try {
            // A null or malformed result throws here or below; the catch then picks the network
            // message when result is null and the JSON message otherwise, and it forces flag to
            // -1.
            JSONObject json = new JSONObject(result);
            flag = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (flag == 0) {
                // The expected shape is a "data" array of groups, each with a "title" and a "list"
                // array of rows; for example, one group holding two items becomes one RecordObject
                // with two RecordSon.
                JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject grouptemp = jsonArray.getJSONObject(i);
                    String month = RegHelper.getJSONString(grouptemp, "title");
                    JSONArray sonarray = new JSONArray(RegHelper.getJSONArrayText(grouptemp, "list"));

                    List<RecordSon> childlist = new ArrayList<>();
                    for (int j = 0; j < sonarray.length(); j++) {
                        JSONObject sonsom = sonarray.getJSONObject(j);
                        RecordSon recordson = new RecordSon(RegHelper.getJSONInt(sonsom, "id"), RegHelper.getJSONString(sonsom, "amount"),
                                RegHelper.getJSONString(sonsom, "paytype"), RegHelper.getJSONString(sonsom, "addtime"),
                                RegHelper.getJSONInt(sonsom, "status"), RegHelper.getJSONString(sonsom, "status_format"),
                                RegHelper.getJSONString(sonsom, "audittime"));
                        childlist.add(recordson);
                    }
                    RecordObject record = new RecordObject(month, childlist);
                    datalist.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = result == null ? getResources().getString(R.string.network_exception):getResources().getString(R.string.json_exception);
            flag = -1;
        }

        // Only error_code 0 fills the list; any other code, including a parse failure, shows the
        // message instead.
        if (flag == 0) {

            // A new adapter over this response's datalist is set on every success, so the list
            // never shows rows from an earlier response.
            if (sonAdapter != null) {
                sonAdapter = new CPAswerAdapter(LayoutInflater.from(this), datalist);
                listView.setAdapter(sonAdapter);
            } else {
                sonAdapter = new CPAswerAdapter(LayoutInflater.from(this), datalist);
                listView.setAdapter(sonAdapter);
            }
            // Opens the first group, in step with lastPoint starting at 0; with no groups the list
            // stays empty.
            if (datalist.size() > 0) {
                listView.expandGroup(0);
            }
        } else {
            // error_code 2 clears the stored user and opens LoginPage, and the server message is
            // still shown as a toast; this page stays open underneath.
            if (flag == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * Collapses the previously expanded group whenever a different one opens; for example, with
     * group 0 open, expanding group 2 collapses 0 and sets lastPoint to 2.
     */
    public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

        @Override
        public void onGroupExpand(int groupPosition) {
            if (lastPoint != groupPosition) {
                listView.collapseGroup(lastPoint);
                lastPoint = groupPosition;
            }
        }
    }

    public class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
        @Override
        public void onGroupCollapse(int groupPosition) {

        }
    }

    /**
     * Returning false leaves child clicks unhandled, so the list's default click handling applies.
     */
    public class ChildClickListener implements ExpandableListView.OnChildClickListener {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            return false;
        }
    }

    /**
     * Groups come from grouplist and use item_record_one; their childlist rows use
     * item_record_two. Ids are plain positions, which is why hasStableIds returns false.
     */
    class CPAswerAdapter extends BaseExpandableListAdapter {
        public List<RecordObject> grouplist;
        LayoutInflater mInflater;

        public CPAswerAdapter(LayoutInflater inflater, List<RecordObject> grouplist) {
            this.grouplist = grouplist;
            mInflater = inflater;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return grouplist.get(groupPosition).childlist.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return grouplist.get(groupPosition).childlist.size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getView(groupPosition, childPosition, convertView, parent);
        }

        /**
         * convertView may be a recycled row, so every field is set on each call; each status
         * branch sets both the text and the color, so no stale color carries over.
         */
        public View getView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_record_two, null);
            }
            FrameLayout childFrame = (FrameLayout) convertView.findViewById(R.id.childFrame);

            TextView recordText = (TextView) convertView.findViewById(R.id.recordText);
            TextView channelText = (TextView) convertView.findViewById(R.id.channelText);
            TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
            TextView statusText = (TextView) convertView.findViewById(R.id.statusText);
            TextView rechargeText = (TextView) convertView.findViewById(R.id.rechargeText);

            RecordSon temp = grouplist.get(groupPosition).childlist.get(childPosition);

            // The amount is inserted as-is into HTML markup and rendered doubly enlarged after the
            // currency sign.
            recordText.setText(Html.fromHtml("¥<big><big>" + temp.amount + "</big></big>"));
            channelText.setText(temp.paytype);
            timeText.setText(temp.addtime);
            // Status codes 0, 1 and -1 map to fixed labels and colors for in progress, success and
            // failure; any other code shows the server's status_format text in a fourth color.
            if (temp.status == 0) {
                statusText.setText("提现中");
                statusText.setTextColor(getResources().getColor(R.color.colorfc9153));
            } else if (temp.status == 1) {
                statusText.setText("提现成功");
                statusText.setTextColor(getResources().getColor(R.color.color42a4ff));
            } else if (temp.status == -1) {
                statusText.setText("提现失败");
                statusText.setTextColor(getResources().getColor(R.color.colorff525d));
            } else {
                statusText.setText(temp.status_format);
                statusText.setTextColor(getResources().getColor(R.color.color88252a));
            }

            rechargeText.setText(temp.audittime);
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return grouplist.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_record_one, null);
            }

            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            RecordObject temp = grouplist.get(groupPosition);
            titleText.setText(temp.month);
            ImageView statuImage = (ImageView) convertView.findViewById(R.id.statuImage);
            // The arrow follows isExpanded, replacing the default indicator that onCreate turned
            // off.
            statuImage.setBackgroundResource(isExpanded ? R.drawable.ic_down_img : R.drawable.ic_up_img);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true makes children selectable, so clicks on them reach
            // ChildClickListener.
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

    /**
     * One header group: the group's "title" from the response, stored as month, together with its
     * rows.
     */
    class RecordObject {
        String month;
        List<RecordSon> childlist;

        public RecordObject(String month, List<RecordSon> childlist) {
            this.month = month;
            this.childlist = childlist;
        }
    }

    /**
     * One row parsed from an item in a group's "list"; id is stored, but the adapter does not
     * display it.
     */
    class RecordSon {
        int id;
        String amount;
        String paytype;
        String addtime;
        int status;
        String status_format;
        String audittime;

        public RecordSon(int id, String amount, String paytype, String addtime, int status, String status_format, String audittime) {
            this.id = id;
            this.amount = amount;
            this.paytype = paytype;
            this.addtime = addtime;
            this.status = status;
            this.status_format = status_format;
            this.audittime = audittime;
        }

    }
}
