/*
 * Activity screen where the signed-in user manages offering items and their prices. It loads the
 * category list into the tab strip, then fetches the items of the selected category into a list.
 * Tapping an item with a price toggles its in-use flag on the server. Tapping an unpriced item
 * first asks for a price and then toggles it, while tapping the price text only changes the price.
 * The item list, adapter and the `gongpin_id` field are shared state: the tab listener sets
 * `gongpin_id` before each fetch, and each server reply is applied to the rows in place.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.IWillRejoiceDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tools.TabPagesMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagesTabStrip;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供品价格管理
 */
public class TributeManagePage extends BaseActivity {
    /**
     * Filled from `menulist` once categories arrive; its tab-change callback is the only place
     * that sets `gongpin_id`.
     */
    PagesTabStrip menuTabstrip = null;

    /**
     * Pull-to-refresh only; load-more is turned off in `initView`, so each refresh refetches the
     * whole category through `getReceiveData`.
     */
    TwinklingRefreshLayout refreshLayout = null;
    /**
     * Latest in-flight item-list request; `getReceiveData` replaces it under `syncObject` after
     * calling `cancle` on the old one, so at most one list fetch is outstanding at a time.
     */
    HttpSubtask mRequest;
    /**
     * Lock shared by `getReceiveData` and its result callbacks, so replacing `mRequest` and
     * applying a result never run at the same time.
     */
    Object syncObject;

    ListView listView = null;
    ReceiveAdapter receiveAdapter = null;
    /**
     * Created once in `initView` and never reassigned; the adapter holds the same list object, so
     * clearing and refilling it in `onConcernResult` changes what the adapter shows.
     */
    List<TributeObject> datalist = null;

    LoadingDialog loadDialog = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;

    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    IWillRejoiceDialog rejoiceDialog;

    /**
     * Stays null until the first successful category response, so tab changes before that are
     * ignored by the null check in the tab listener.
     */
    List<TabPagesMenu> menulist;
    /**
     * True only until the first category result arrives, whether it succeeded or not. It limits
     * the full-screen loading animation to the initial load, so retries do not show it.
     */
    boolean isFirst = true;
    /**
     * Category id sent with each item-list request; it keeps its default of 0 until a tab is
     * chosen, so an early pull-to-refresh asks for category 0.
     */
    public int gongpin_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `initView` must run before `getCategoryData` because the fetch uses `networkLayout`,
        // `loadImage` and the tab strip that it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tribute_manage_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        initView();
        getCategoryData();
    }

    /**
     * 初始化界面
     */
    public void initView() {
        datalist = new ArrayList<>();

        loadDialog = new LoadingDialog(this);

        // One shared price-entry dialog. Each opener resets its text and installs a new listener
        // before showing it, so the last opener decides which row gets the entered amount.
        rejoiceDialog = new IWillRejoiceDialog(this);
        rejoiceDialog.setNameEdit(false);
        rejoiceDialog.setToastMsg("供品");
        syncObject = new Object();

        // 应用标题
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(onClickListener);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("供养价格管理");

        menuTabstrip = (PagesTabStrip) findViewById(R.id.menuTabstrip);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);

        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getReceiveData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from `datalist` by position. This works because the adapter shows
                // this same list in the same order.
                final TributeObject object = datalist.get(position);
                // A price of 0 means no price is set yet. Priced rows go straight to the in-use
                // toggle. Unpriced rows first ask for a price and submit it with `isSelect` true,
                // so a successful price update is followed by the toggle. For example, a row with
                // price 0 where the user types "30" is saved with price 30 and then switched on.
                if (object.price != 0) {
                    updateTributeSelect(object);
                } else {
                    try {
                        rejoiceDialog.setAmountEdit("");
                        rejoiceDialog.setMessageLeft("价格请设置为整数!");
                        rejoiceDialog.setOnRejoiceListener(new IWillRejoiceDialog.OnRejoiceListener() {
                            @Override
                            public void onRejoiceListener(int rejoice_id, String name, String amount, int dynamic_id) {
                                //提交供品价格
                                updateTributePrice(object, amount, true);
                            }
                        });
                        rejoiceDialog.show();
                    } catch (Exception e) {
                        doToast("数据解析异常");
                        e.printStackTrace();
                    }
                }
            }
        });

        //加载失败点击监听
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only refetches the categories; the items are loaded again only when the
                // tab strip reports a tab change.
                getCategoryData();
            }
        });

        //监听选项卡菜单点击监听
        menuTabstrip.setOnPagesTabChangedListener(new PagesTabStrip.OnPagesTabChangedListener() {
            @Override
            public void onPageTabChanged(int position) {
                if (menulist != null) {
                    // Keeps the chosen category's id so that `getReceiveData`, and later
                    // pull-to-refreshes, request that category.
                    gongpin_id = menulist.get(position).cateid;
                    getReceiveData();
                }
            }
        });
    }

    /**
     * 监听按钮点击事件
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.appBack:
                    //退出当前界面
                    finish();
                    break;
            }
        }
    };

    /**
     * 获取供品分类
     */
    public void getCategoryData() {
        //判断网络是否正常
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        //网络正常的情况下执行
        if (RegHelper.isNetwork(this)) {
            // The animation is attached and started here and stopped in `onCategoryResult` by
            // clearing the drawable, so the two must stay paired on `isFirst`.
            if (isFirst == true) {
                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(animationDrawable);
                loadImage.setVisibility(View.VISIBLE);
                animationDrawable.start();
            }

            //构造请求体参数json{}
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                // With no user data, empty strings are sent for both credentials instead of
                // skipping the request.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //提交http请求数据
            HttpRequest.getInstance().executePost(true,
                    Constants.API_SUPPORT_SAMBO_CATEGORY, json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            // Both outcomes go through one handler. An error is passed as a null
                            // response, so the handler's catch block reports it as a network
                            // problem.
                            onCategoryResult(response);
                        }

                        @Override
                        public void onErrorResult(String error_msg) {
                            onCategoryResult(null);
                        }
                    });
        }
    }

    public void onCategoryResult(String response) {
        // The loading image is cleared on the first result, success or failure. After that
        // `isFirst` stays false and later retries show no animation.
        if (isFirst == true) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }

        int error_code;
        String message;
        // A new list is built on every response. On failure it may be empty or only partly filled,
        // so it replaces `menulist` and is passed to the tab strip only when `error_code` is 0.
        List<TabPagesMenu> newMenulist = new ArrayList<TabPagesMenu>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (error_code == 0) {
                String data = RegHelper.getJSONArrayText(jsonObject, "data");
                JSONArray dataArray = new JSONArray(data);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    // Only the first category gets flag 1; any other entry gets 0.
                    int flag = i == 0 ? 1 : 0;
                    newMenulist.add(new TabPagesMenu(obj.optInt("gongpin_id"), obj.optString("name"), flag));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response means the request itself failed and shows the network message. A
            // non-null response that cannot be parsed shows the JSON message. A server-side
            // `error_code` other than 0 toasts the server's own `message`.
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            menulist = newMenulist;
            menuTabstrip.setTabMenuData(menulist);
        } else {
            doToast(message);
        }
    }

    /**
     * Fetches the items of the category in `gongpin_id`; it is called on tab change and on
     * pull-to-refresh.
     */
    public void getReceiveData() {
        //判断网络是否正常
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        //网络正常的情况下执行
        if (RegHelper.isNetwork(this)) {
            //判断提交对话框是否存在
            if (loadDialog != null) {
                loadDialog.setLoadingMsg("加载中,请稍等...");
                loadDialog.show();
            }

            synchronized (syncObject) {
                // Cancels the previous list request before starting a new one, so switching tabs
                // quickly does not leave an older category's results pending.
                if (mRequest != null) mRequest.cancle();

                //构造请求体参数json{}
                JSONObject json = new JSONObject();
                App app = (App) getApplication();
                UserData user = app.getUserData();
                try {
                    json.put("userid", user == null ? "" : user.getUserid());
                    json.put("token", user == null ? "" : user.getToken());
                    json.put("gongpin_id", gongpin_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //提交http请求数据
                mRequest = HttpRequest.getInstance().executePost(true,
                        Constants.API_FIND_TRIBUTE_LIST, json, new HttpRequest.ResultListener() {
                            @Override
                            public void onRightResult(String response) {
                                // Taking the same lock as the request setup means a result cannot
                                // be applied while `mRequest` is being replaced.
                                synchronized (syncObject) {
                                    onConcernResult(response);
                                }
                            }

                            @Override
                            public void onErrorResult(String error_msg) {
                                synchronized (syncObject) {
                                    onConcernResult(null);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 请求结果回调
     */
    public void onConcernResult(String response) {
        //隐藏加载对话框
        if (loadDialog != null) {
            loadDialog.dismiss();
        }

        int error_code;
        String message;
        try {
            JSONObject jsonObject = new JSONObject(response);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (error_code == 0) {
                // The list is cleared only on success, so a failed refresh keeps the rows already
                // on screen.
                datalist.clear();
                String data = RegHelper.getJSONArrayText(jsonObject, "data");
                JSONArray dataArray = new JSONArray(data);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    // Each row keeps `size_id` as its key. The price and in-use handlers later
                    // find and update rows by it.
                    datalist.add(new TributeObject(RegHelper.getJSONInt(obj, "gongpin_id"),
                            RegHelper.getJSONInt(obj, "size_id"),
                            RegHelper.getJSONString(obj, "name"),
                            RegHelper.getJSONString(obj, "price_min"),
                            RegHelper.getJSONString(obj, "price_max"),
                            RegHelper.getJSONLong(obj, "price"),
                            RegHelper.getJSONInt(obj, "isuseing")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        //控制刷新控件停止刷新
        refreshLayout.finishRefreshing();

        if (error_code == 0) {
            // The empty-state layout is shown only when the request succeeded and returned no
            // rows; failures keep the previous view and just toast.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无内容");
            // The adapter is created on the first success and reused after that; `updateListData`
            // gets the same list object and only triggers a redraw.
            if (receiveAdapter == null) {
                receiveAdapter = new ReceiveAdapter(this, datalist);
                listView.setAdapter(receiveAdapter);
            } else {
                receiveAdapter.updateListData(datalist);
            }
        } else {
            doToast(message);
        }
    }

    /**
     * 修改价格
     */
    public void updateTributePrice(TributeObject data, String tributePrice, boolean isSelect) {
        //判断网络是否正常
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            //构造请求体参数json{}
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                // Unlike the fetch methods, this reads the user directly, so it expects a
                // signed-in user to be present.
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                json.put("size_id", data.size_id);
                json.put("price", tributePrice);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //提交http请求数据
            HttpRequest.getInstance().executePost(true,
                    Constants.API_FIND_TRIBUTE_PRICE, json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            // The row, the typed price and the `isSelect` flag are captured so the
                            // handler can update the right row without looking it up again.
                            onUpdateResult(response, data, tributePrice, isSelect);
                        }

                        @Override
                        public void onErrorResult(String error_msg) {
                            onUpdateResult(null, data, tributePrice, isSelect);
                        }
                    });
        }
    }

    public void onUpdateResult(String response, TributeObject data, String tributePrice, boolean isSelect) {
        //隐藏加载对话框
        loadDialog.dismiss();

        int error_code;
        String message;
        try {
            JSONObject jsonObject = new JSONObject(response);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            doToast(message);
            // Every row with the same `size_id` gets the new price, parsed from the typed text;
            // for example "30" becomes 30, and the adapter then shows "价格:30福币".
            for (TributeObject obj : datalist) {
                if (data.size_id == obj.size_id) {
                    obj.price = Long.parseLong(tributePrice);
                }
            }
            receiveAdapter.notifyDataSetChanged();
            // Only set when the price was entered from an unpriced row tap, so saving a price then
            // flips the row's in-use state in a second request.
            if (isSelect) {
                updateTributeSelect(data);
            }
        } else {
            doToast(message);
        }
    }

    /**
     * 修改选中状态
     */
    public void updateTributeSelect(TributeObject data) {
        //判断网络是否正常
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            //构造请求体参数json{}
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                json.put("size_id", data.size_id);
                // Sends the opposite of the current flag: 0 becomes 1 and any other value becomes
                // 0. The local row is not changed until the server confirms.
                json.put("isuseing", data.isuseing == 0 ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //提交http请求数据
            HttpRequest.getInstance().executePost(true,
                    Constants.API_FIND_TRIBUTE_USING, json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            onUpdateSelectResult(response, data);
                        }

                        @Override
                        public void onErrorResult(String error_msg) {
                            onUpdateSelectResult(null, data);
                        }
                    });
        }
    }

    public void onUpdateSelectResult(String response, TributeObject data) {
        //隐藏加载对话框
        loadDialog.dismiss();

        int error_code;
        String message;
        try {
            JSONObject jsonObject = new JSONObject(response);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ?
                    R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            doToast(message);
            for (TributeObject obj : datalist) {
                if (data.size_id == obj.size_id) {
                    // Applies the same flip that was sent, for rows with a matching `size_id`, so
                    // the checkbox matches the confirmed server state.
                    obj.isuseing = data.isuseing == 0 ? 1 : 0;
                }
            }
            receiveAdapter.notifyDataSetChanged();
        } else {
            doToast(message);
        }
    }

    /**
     * 供品列表适配器
     */
    class ReceiveAdapter extends BaseAdapter {
        Context context = null;
        List<TributeObject> datalist = null;

        public ReceiveAdapter(Context context, List<TributeObject> datalist) {
            this.context = context;
            // Keeps a reference, not a copy, so changes made to the activity's list show after
            // `notifyDataSetChanged`.
            this.datalist = datalist;
        }

        /**
         * 更新数据列表
         */
        public void updateListData(List<TributeObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list stays empty instead of failing.
            return datalist != null ? datalist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, so the child views are
            // looked up only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tribute_manage, null);
                holder.vContent = convertView.findViewById(R.id.vContent);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
                holder.txtTributePrice = (TextView) convertView.findViewById(R.id.txtTributePrice);
                holder.txtTributeName = (TextView) convertView.findViewById(R.id.txtTributeName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TributeObject concern = datalist.get(position);
            //供品信息
            holder.txtTributeName.setText(concern.name);

            //供品单价
            holder.txtTributePrice.setText(concern.price > 0 ? "价格:" + concern.price + "福币" : "请设置价格");

            //供品勾选项
            holder.selectImage.setSelected(concern.isuseing == 1);
            holder.vContent.setTag(holder.selectImage);

            // The listener is set again on every bind, so a recycled view always acts on the row
            // it now shows. It submits with `isSelect` false, so only the price is changed.
            holder.txtTributePrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        rejoiceDialog.setAmountEdit("");
                        rejoiceDialog.setMessageLeft("价格请设置为整数!");
                        rejoiceDialog.setOnRejoiceListener(new IWillRejoiceDialog.OnRejoiceListener() {
                            @Override
                            public void onRejoiceListener(int rejoice_id, String name, String amount, int dynamic_id) {
                                //提交供品价格
                                updateTributePrice(concern, amount, false);
                            }
                        });
                        rejoiceDialog.show();
                    } catch (Exception e) {
                        doToast("数据解析异常");
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            View vContent;
            ImageView selectImage;
            TextView txtTributePrice;
            TextView txtTributeName;
        }
    }

    /**
     * 供品选择项
     */
    class TributeObject {
        int gongpin_id;
        int size_id;
        String name;
        String price_min;
        String price_max;
        /**
         * 0 marks an item with no price yet; the row-tap handler and the adapter's price text both
         * branch on it.
         */
        long price;
        /**
         * 1 means the item is in use and shown selected. The toggle writes 1 when it was 0 and 0
         * otherwise.
         */
        int isuseing;

        public TributeObject(int gongpin_id, int size_id, String name, String price_min, String price_max, long price, int isuseing) {

            this.gongpin_id = gongpin_id;
            this.size_id = size_id;
            this.name = name;
            this.price_min = price_min;
            this.price_max = price_max;
            this.price = price;
            this.isuseing = isuseing;
        }
    }
}
