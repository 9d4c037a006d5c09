/*
 * Shows a paged list of people tied to one user (serverUserId from the intent) and fetched from
 * the server, with pull-to-refresh reloading page one and load-more appending the next page.
 * getConcern posts the page request and onConcernResult parses the reply into datalist. The
 * adapter holds that same list, so edits to datalist show up once notifyDataSetChanged runs. When
 * intimityType is 1, a header shows the available value qinjinzhi and each row has an add button.
 * The button runs getIntimityAmount, then IntimityAddDialog, then setIntimityData, and
 * onIntimityResult finally updates the row and qinjinzhi locally.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.IntimityAddDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.AutoTextView;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntimityAnchorMemberPage extends BaseActivity {
    /**
     * Request code for LoginPage launched from the list load; onActivityResult reloads when it
     * comes back with the login extra set.
     */
    private final static int REQUEST_LOGIN = 1;
    /**
     * Request code for the profile pages opened from a row; a RESULT_OK return reloads the list
     * from page one.
     */
    private final static int REQUEST_BACK_FRESH = 2;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    IntimityAdapter mAdapter = null;
    /**
     * Created once in onCreate and never replaced, so the adapter and this activity always share
     * one list instance.
     */
    List<IntimityObject> datalist = null;

    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    IntimityAddDialog intimityDialog = null;

    /**
     * First page number sent to the server; load_page and curr_page start one below it, meaning no
     * page has been loaded yet.
     */
    int PAGE_FROM = 1;
    /**
     * Page number of the request in flight; it is written before each request and restored from
     * the callback's captured page before the reply is checked.
     */
    int load_page = PAGE_FROM - 1;
    /**
     * Last page applied to the list; load-more asks for curr_page + 1, so with PAGE_FROM 1 the
     * first load-more after a refresh asks for page 2.
     */
    int curr_page = PAGE_FROM - 1;

    /**
     * Read from the intent; 2 picks the rank column and HomeMemberPage for row clicks, 1 picks the
     * header, the add button and HomeAnchorPage.
     */
    int intimityType = 0;
    int serverUserId = 0;
    /**
     * Not used here except to pass along to the profile pages opened from rows.
     */
    int startType = 0;

    View headerView = null;
    TextView intimityText = null;
    /**
     * Available value shown in the header; set from each list reply and reduced locally after a
     * successful add.
     */
    int qinjinzhi = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intimity_anchor_member_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        datalist = new ArrayList<IntimityObject>();
        loadDialog = new LoadingDialog(this);
        intimityDialog = new IntimityAddDialog(this);
        intimityType = getIntent().getIntExtra("intimityType", 0);
        serverUserId = getIntent().getIntExtra("serverUserId", 0);
        startType = getIntent().getIntExtra("startType", 0);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_OK so the calling page can react, matching the hardware back key
                // in onKeyDown.
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(intimityType == 2 ? "亲近弟子" : "亲近法师");

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry goes through the refresh layout, so its onRefresh listener runs
                // getConcern(true) and the spinner state stays consistent.
                refreshLayout.startRefresh();
            }
        });

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.startRefresh();

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down always reloads from PAGE_FROM and clears the list on success.
                getConcern(true);
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Pull-up appends the page after curr_page.
                getConcern(false);
            }
        });

        intimityDialog.setOnAddIntimityListener(new IntimityAddDialog.OnAddIntimityListener() {
            @Override
            public void onIntimityListener(int id, String amount) {
                // The dialog hands back the amount as a string; it is converted with 0 as the
                // fallback before being sent.
                setIntimityData(id, ConvertUtil.convertToInt(amount, 0));
            }
        });
    }

    /**
     * Inflates and attaches the header only on the first call, so repeated successful loads never
     * stack extra headers; later calls only refresh its text.
     */
    private void addHeaderView(){
        if(headerView == null){
            headerView = LayoutInflater.from(this).inflate(R.layout.header_anchor_member_view, null);
            intimityText = (TextView) headerView.findViewById(R.id.intimityText);
            listView.addHeaderView(headerView);
        }
        setHasIntimity();
    }

    private void setHasIntimity(){
        // intimityText stays null until the header exists, so calls made before the first
        // successful load are skipped.
        if(intimityText != null){
            intimityText.setText("可用亲近值" + qinjinzhi);
        }
    }

    private void getConcern(final boolean refresh){
        // The no-network panel is shown only when offline, and the refresh or load-more animation
        // is ended before returning so the layout does not keep spinning with no request sent.
        networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(!RegHelper.isNetwork(this)){
            if(refresh)
                refreshLayout.finishRefreshing();
            else  refreshLayout.finishLoadmore();
            return;
        }

        JSONObject json = new JSONObject();
        // Refresh always asks for PAGE_FROM; load-more asks for the page after the last applied
        // one. Example: curr_page 3 gives load_page 4.
        load_page = refresh ? PAGE_FROM : curr_page + 1;
        // Captures this request's page, because load_page may be overwritten by a later getConcern
        // call before this reply arrives.
        final int page = load_page;
        try {
            json.put("userid", serverUserId);
            json.put("type", intimityType);
            json.put("page", load_page);
        } catch(Exception e){ e.printStackTrace(); }
        HttpRequest.getInstance().executePost(false, Constants.API_INTIMITY_ANCHOR_MEMBER, json,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        // Restores load_page to this reply's own page so the staleness check in
                        // onConcernResult judges the right request.
                        load_page = page;
                        onConcernResult(result, refresh);
                    }
                    @Override
                    public void onErrorResult(String error) {
                        load_page = page;
                        // A failed request is passed on as null, so parsing throws and the catch
                        // turns it into the network-exception message.
                        onConcernResult(null, refresh);
                    }
                });
    }

    private void onConcernResult(String result, boolean refresh) {
        // Drops a reply that no longer matches the page in flight: only a reload of the first page
        // or the page right after the last loaded one is applied. load_page is set to the page this
        // reply was requested for, so a reply that no longer fits returns here without touching the
        // list, after finishing its load-more animation.
        if((load_page != PAGE_FROM) && (load_page != (curr_page + 1))) {
            if(!refresh) refreshLayout.finishLoadmore();
            return;
        }
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // With error_code 0 but no data object, the list is left as it was, yet the success
            // branch below still runs and advances curr_page.
            if((error_code == 0) && RegHelper.getJSONObjectText(json, "data")){
                json = json.getJSONObject("data");
                qinjinzhi = RegHelper.getJSONInt(json, "qinjinzhi");
                // Clearing happens only after a good reply, so a failed refresh keeps the old rows
                // on screen.
                if(refresh) datalist.clear();
                // Every row gets the page's intimityType, which getView uses to pick the layout
                // and the click target.
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "qinjinList"));
                for(int i = 0; i < array.length(); i++){
                    json = array.getJSONObject(i);
                    int avatarLight = RegHelper.getJSONInt(json, "avatarLight");
                    datalist.add(new IntimityObject(
                            RegHelper.getJSONInt(json, "id"),
                            RegHelper.getJSONString(json, "username"),
                            RegHelper.getJSONString(json, "nickname"),
                            RegHelper.getJSONInt(json, "usertype"),
                            RegHelper.getJSONString(json, "picurl"),
                            RegHelper.getJSONInt(json, "amount"),
                            RegHelper.getJSONString(json, "guanchan_number"),
                            intimityType,
                            avatarLight));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null result means the request itself failed; any other result that fails to parse
            // gets the JSON-exception message.
            message = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }
        // The animation is ended on every path past the staleness check, success or error, so the
        // layout is never left in a loading state.
        if(refresh)
            refreshLayout.finishRefreshing();
        else refreshLayout.finishLoadmore();
        if(error_code == 0){
            // The empty view depends on the whole list, so a load-more that adds nothing to a
            // non-empty list keeps it hidden.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无" + (intimityType == 2 ? "亲近弟子" : "亲近法师"));
            if(intimityType == 1) addHeaderView();
            if(mAdapter == null){
                // The adapter is given datalist itself, so updateListData below passes the same
                // list back and mainly triggers notifyDataSetChanged.
                mAdapter = new IntimityAdapter(LayoutInflater.from(this), datalist);
                listView.setAdapter(mAdapter);
            }else mAdapter.updateListData(datalist);
            // The page counter moves only on success, so after an error the next load-more retries
            // the same page.
            curr_page = load_page;
        } else {
            // Error code 2 clears the stored user and opens LoginPage for a result; a successful
            // login then reloads the list through onActivityResult.
            if(error_code == 2){
                ((App)getApplication()).setUserData(null);
                Intent intent = new Intent(IntimityAnchorMemberPage.this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * Binds IntimityObject rows to item_intimity_anchor views, reusing recycled rows through a
     * ViewHolder stored in the view's tag.
     */
    private class IntimityAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<IntimityObject> datalist = null;
        public IntimityAdapter(LayoutInflater inflater, List<IntimityObject> datalist){
            this.inflater = inflater;
            this.datalist = datalist;
        }
        public void updateListData(List<IntimityObject> datalist){
            this.datalist = datalist;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Reports zero rows when no list is set.
            return datalist == null ? 0 : datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is returned.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Finds each child view once per inflated row and keeps it in the tag, so rebinding a
            // recycled row skips findViewById.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_intimity_anchor, null);
                holder.rankText = (AutoTextView) convertView.findViewById(R.id.rankText);
                holder.line1View = convertView.findViewById(R.id.line1View);
                holder.line2View = convertView.findViewById(R.id.line2View);
                holder.headPortraitView = (HeadPortraitView) convertView.findViewById(R.id.headPortraitView);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.guanchanNumText = (TextView) convertView.findViewById(R.id.guanchanNumText);
                holder.qinjinText = (TextView) convertView.findViewById(R.id.qinjinText);
                holder.addIntimityText = (TextView) convertView.findViewById(R.id.addIntimityText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final IntimityObject data = datalist.get(position);

            // Rank and line2View appear only for type 2 and line1View only otherwise; all three
            // are set on every bind because a recycled row may carry the other state.
            holder.rankText.setVisibility(data.intimityType == 2 ? View.VISIBLE : View.GONE);
            holder.line2View.setVisibility(data.intimityType == 2 ? View.VISIBLE : View.GONE);
            holder.line1View.setVisibility(data.intimityType == 2 ? View.GONE : View.VISIBLE);
            if(data.intimityType == 2){
                // Ranks are 1-based and padded to two digits. Example: position 0 shows "01",
                // position 9 shows "10".
                holder.rankText.setText(position < 9 ? "0" + (position + 1) : "" + (position+1));
            }
            holder.headPortraitView.setBackdropShow(false);

            holder.headPortraitView.setImageCover(data.avatarLight == 1);

            TCUtils.showCirclepicWithUrl(getApplication(), holder.headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
            holder.nameText.setText(data.nickname);
            holder.guanchanNumText.setText("观禅号：" + data.guanchan_number);
            holder.qinjinText.setText("亲近值：" + data.amount);

            // The add button shows only for type 1 rows; its listener is still set on every row
            // but is reachable only when visible.
            holder.addIntimityText.setVisibility(data.intimityType == 1 ? View.VISIBLE : View.GONE);
            // Listeners are replaced on each bind so a recycled view acts on the data at its
            // current position, not the one it showed before.
            holder.addIntimityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getIntimityAmount(data.id);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.intimityType == 1){
                        // A row for the user this page already shows just closes the page instead
                        // of opening that profile again.
                        if(data.id == serverUserId) finish();
                        else {
                            Intent intent = new Intent(IntimityAnchorMemberPage.this, HomeAnchorPage.class);
                            intent.putExtra("serverUserId", data.id);
                            intent.putExtra("startType", startType);
                            // Opened for a result so a RESULT_OK return reloads this list.
                            startActivityForResult(intent, REQUEST_BACK_FRESH);
                        }
                    } else if(data.intimityType == 2){
                        if(data.id == serverUserId) finish();
                        else{
                            Intent intent = new Intent(IntimityAnchorMemberPage.this, HomeMemberPage.class);
                            intent.putExtra("serverUserId", data.id);
                            intent.putExtra("startType", startType);
                            startActivityForResult(intent, REQUEST_BACK_FRESH);
                        }
                    }
                }
            });
            return convertView;
        }
        class ViewHolder{
            AutoTextView rankText;
            View line1View;
            View line2View;
            HeadPortraitView headPortraitView;
            TextView nameText;
            TextView guanchanNumText;
            TextView qinjinText;
            TextView addIntimityText;
        }
    }

    /**
     * Fetches the caller's current available amount before opening the add dialog. Without a
     * logged-in user, userid and token are sent as empty strings.
     */
    private void getIntimityAmount(final int id){
        if(!RegHelper.isNetwork(this)){
            doToast(R.string.no_network);
            return;
        }
        loadDialog.show();
        JSONObject json = new JSONObject();
        App app = (App)getApplication();
        UserData userData = app.getUserData();
        try {
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
        } catch (Exception e){ e.printStackTrace(); }
        HttpRequest.getInstance().executePost(false, Constants.API_INTIMITY_VALUES, json,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        onIntimityGetResult(result, id);
                    }
                    @Override
                    public void onErrorResult(String error) {
                        onIntimityGetResult(null, id);
                    }
                });
    }
    private void onIntimityGetResult(String result, final int id) {
        // The loading dialog shown in getIntimityAmount is dismissed first, on success and failure
        // alike.
        loadDialog.dismiss();
        int error_code = -1;
        int amount = 0;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if((error_code == 0) && RegHelper.getJSONObjectText(json, "data")){
                json = json.getJSONObject("data");
                // The fetched amount goes only into the dialog; the header's qinjinzhi is not
                // changed here.
                amount = RegHelper.getJSONInt(json, "qinjinzhi");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
            intimityDialog.setAddIntimityData(id, amount);
            intimityDialog.show();
        }else {
            if(error_code == 2){
                ((App)getApplication()).setUserData(null);
                Intent intent = new Intent(IntimityAnchorMemberPage.this, LoginPage.class);
                // Unlike the list load, this login page is started without a result, so logging in
                // does not reload the list by itself.
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * Posts the chosen amount for the row's id using the current user's userid and token. The
     * caller checks nothing first, so an amount of 0 from a failed conversion is sent as it is.
     */
    private void setIntimityData(final int id, final int amount) {
        if(!RegHelper.isNetwork(this)){
            doToast(R.string.no_network);
            return;
        }
        loadDialog.show();
        JSONObject json = new JSONObject();
        App app = (App)getApplication();
        UserData userData = app.getUserData();
        try {
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("anchorid", id);
            json.put("amount", amount);
        } catch (Exception e){ e.printStackTrace(); }
        HttpRequest.getInstance().executePost(false, Constants.API_INTIMITY_ADD, json,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        onIntimityResult(result, id, amount);
                    }
                    @Override
                    public void onErrorResult(String error) {
                        onIntimityResult(null, id, amount);
                    }
                });
    }
    private void onIntimityResult(String result, int id, int amount) {
        loadDialog.dismiss();
        int error_code = -1;
        int status = 0;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if((error_code == 0) && RegHelper.getJSONObjectText(json, "data")){
                json = json.getJSONObject("data");
                status = RegHelper.getJSONInt(json, "status");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
            doToast(message);
            // Each row whose id matches gets the amount added. Example: a row showing 30 after
            // adding 5 shows 35 without reloading.
            for(IntimityObject data: datalist){
                if(data.id == id) data.amount += amount;
            }
            // A successful add lowers the available count by the amount sent. The next refresh
            // replaces it with the server's qinjinzhi.
            qinjinzhi -= amount;
            setHasIntimity();
            // The adapter is null until the first successful load, so this is skipped if no list
            // was ever shown.
            if(mAdapter != null)mAdapter.updateListData(datalist);
        } else {
            if(error_code == 2){
                ((App)getApplication()).setUserData(null);
                Intent intent = new Intent(IntimityAnchorMemberPage.this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * Plain row record built from one qinjinList entry; amount is the only field changed after
     * creation, by onIntimityResult.
     */
    private class IntimityObject{
        int id;
        String username;
        String nickname;
        int usertype;
        String picurl;
        int amount;
        String guanchan_number;
        int intimityType;
        int avatarLight;
        public IntimityObject(int id, String username, String nickname, int usertype, String picurl, int amount, String guanchan_number, int type, int avatarLight){
            this.id = id;
            this.username = username;
            this.nickname = nickname;
            this.usertype = usertype;
            this.picurl = picurl;
            this.amount = amount;
            this.guanchan_number = guanchan_number;
            // The page-level type is copied into every row so the adapter needs no reference back
            // to the activity field.
            this.intimityType = type;
            this.avatarLight = avatarLight;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when LoginPage returned OK with its login extra true; a cancelled login
        // leaves the list as it was.
        if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null){
            if(data.getBooleanExtra("login", false)) refreshLayout.startRefresh();
        }
        // A RESULT_OK return from a profile opened from a row reloads from page one.
        if(requestCode == REQUEST_BACK_FRESH && resultCode == RESULT_OK){
            refreshLayout.startRefresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reports RESULT_OK like the on-screen back button and consumes the
            // event; any other key goes to the default handling.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
