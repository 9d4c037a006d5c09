/*
 * Builds a tabbed page whose tabs come from a category list fetched from the server, each tab
 * hosting a FragmentFindAllDynamic for one category id. onCreateView wires the views and
 * listeners, then calls getMenuData, which checks the network, starts a loading animation and
 * posts the request; onMenuResult parses the reply, stores datalist and attaches the pager
 * adapter. initVisibleData either lazy-loads the current tab or, when no menu is held yet,
 * requests it again. A header text starts a certification flow chosen by the user's auth type, and
 * that same auth type decides whether the text is shown at all.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseFragment;
import com.brarador.buddhas.MenuSmartAdapter;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AuthenticationDialog;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.InheritDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.SmartTabLayout;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFourthView1 extends BaseFragment {
    /**
     * Set in onCreateView; every method and listener below reads these fields, so they assume
     * onCreateView has already run.
     */
    Activity baseActivity = null;
    App appDefault = null;

    SmartTabLayout menuTabLayout = null;
    ImageView searchImage = null;
    TextView authenticationText = null;
    ViewPager menuPager = null;

    /* 加载图标 */
    ImageView loadImage = null;

    /* 没数据 */
    LinearLayout dataLayout = null;
    TextView dataText = null;

    /* 没网络 */
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /* 菜单数据 */
    List<TabMenu> datalist =  null;
    MenuSmartAdapter menuAdapter = null;

    /* 收听广播的广播接收者 */
    BaseBroadcastReceiver mReceiver = null;

    /* 我要认证 */
    AuthenticationDialog authenticationDialog = null;
    /* 炮灰对话框 */
    CurrencyDialog currencyDialog = null;
    InheritDialog inheritDialog = null;

    /**
     * The 1080 default holds only until onCreateView replaces it with the real screen width in
     * pixels.
     */
    int widthPixels = 1080;
    /**
     * Holds the JSON text of the "famai" array from the certification reply; it stays empty until
     * a successful reply carries a data object.
     */
    String famai = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fourth_view1, container, false);
        baseActivity = getActivity();
        // The cast requires the application object to be an App, which also serves getUserData
        // below.
        appDefault = (App) baseActivity.getApplication();
        RegHelper.setStatuBarPage(baseActivity, view.findViewById(R.id.statusBarView));
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        /* 注册广播接收者 */
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_STRIP_TAB_CHANGED);
        // Registered on the activity rather than the view, so onDestroy must unregister this same
        // instance.
        baseActivity.registerReceiver(mReceiver, filter);

        authenticationDialog = new AuthenticationDialog(baseActivity);
        currencyDialog = new CurrencyDialog(baseActivity);
        inheritDialog = new InheritDialog(baseActivity);

        /* 获取控件 */
        searchImage = (ImageView)view.findViewById(R.id.appBack);
        searchImage.setImageResource(R.drawable.ic_first_search);
        ((TextView)view.findViewById(R.id.appTitle)).setText("");
        authenticationText = (TextView)view.findViewById(R.id.appRightText);
        authenticationText.setText("我要认证");

        menuTabLayout = (SmartTabLayout) view.findViewById(R.id.menuTabLayout);
        menuPager = (ViewPager) view.findViewById(R.id.menuPager);

        /* 加载图标 */
        loadImage = (ImageView)view.findViewById(R.id.loadImage);

        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        dataText = (TextView)view.findViewById(R.id.dataText);

        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkBttn = (TextView)view.findViewById(R.id.networkBttn);


        /* 查找按钮 */
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, DynamicSearchPage.class);
                startActivity(intent);
            }
        });
        menuTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes datalist, so the logged event carries the title of the tab just
                // selected.
                AppUtils.onUmengEvent(baseActivity, "buddhist_exchange", "title", datalist.get(position).menuTitle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        authenticationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "buddhist_exchange_certification");
                final UserData userData = appDefault.getUserData();
                // A signed-out user is sent to the login page and sees no dialog.
                if (userData == null) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    // Both kinds of certification need a bound phone, so an empty phone number
                    // opens a two-button dialog whose positive action opens the phone-binding page
                    // with typeid 7.
                    if (TextUtils.isEmpty(userData.getUserphone())) {
                        currencyDialog.setSingleButton(false);
                        currencyDialog.setMessage("实名认证或僧侣认证需要绑定手机");
                        currencyDialog.setNegativeClick("取消", null);
                        currencyDialog.setPositiveClick("立即绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(baseActivity, BindingPhonePage.class);
                                intent.putExtra("typeid", 7);
                                startActivity(intent);
                            }
                        });
                        currencyDialog.show();
                    } else {
                        // Auth types 0 and 4 open type selection, 1 offers only the monk
                        // certification through AnchorTypePage with type 1, and 3 shows an
                        // under-review toast; other values do nothing here, and for 2 the text is
                        // hidden anyway.
                        if (userData.getAuthtype() == 0 || userData.getAuthtype() == 4) {
                            Intent intent = new Intent(baseActivity, SelectAuthenticationType.class);
                            startActivity(intent);
                        } else if (userData.getAuthtype() == 1) {
                            // Configured as a single-button dialog, so its positive action is the
                            // only button shown.
                            inheritDialog.setSingleButton(true);
                            inheritDialog.setCloseButton(false);
                            inheritDialog.setMessage("您已是实名认证用户!\n可申请僧侣认证");
                            inheritDialog.setPositiveClick("认证僧侣", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(baseActivity, AnchorTypePage.class);
                                    intent.putExtra("type", 1);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            inheritDialog.show();
                        } else if (userData.getAuthtype() == 3) {
                            Toast.makeText(baseActivity, "认证审核中", Toast.LENGTH_LONG).show();
                        }

                    }

                }

            }
        });

            /* 没网络按钮 */
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path from the no-network panel; it reruns the full load, including the
                // network check.
                getMenuData();
            }
        });
        // The first menu request is made when the view is created, whether or not the page is
        // visible yet.
        getMenuData();
        return view;
    }

    @Override
    protected void initVisibleData() {
        // All four must hold: a non-empty datalist means a menu has loaded, and adapter and pager
        // exist only after onCreateView and a successful onMenuResult. If the first request
        // failed, datalist is still null, so each time the page becomes visible getMenuData runs
        // again.
        if (datalist != null && datalist.size() > 0 && menuPager != null && menuAdapter != null) {
            // Only a current page that is a ScrollAbleFragment is told to lazy-load; any other
            // fragment is left alone.
            Fragment fragment1 = menuAdapter.getItem(menuPager.getCurrentItem());
            if (fragment1 instanceof ScrollAbleFragment) {
                ((ScrollAbleFragment)fragment1).lazyLoad();
            }
            //僧侣认证按钮控制
            UserData userData = appDefault.getUserData();
            if (userData == null) {
                authenticationText.setVisibility(View.GONE);
            }
            else
                authenticationText.setVisibility(userData.getAuthtype() == 2? View.GONE:View.VISIBLE);

        } else {
            getMenuData();
        }

    }

    /** 获取菜单数据 */
    public void getMenuData() {
        // Guards against calls after the fragment is detached, where getResources would throw an
        // IllegalStateException.
        if (!isAdded() || getActivity() == null) return;

        /* 刷新没网络 */
        networkLayout.setVisibility(RegHelper.isNetwork(baseActivity)? View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        // Offline, no request is sent and the loading animation is never started.
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        /* 设置加载图标 */
        AnimationDrawable drawable = (AnimationDrawable) baseActivity.getResources()
                .getDrawable(R.drawable.ic_loading);
        loadImage.setImageDrawable(drawable);
        loadImage.setVisibility(View.VISIBLE);
        drawable.start();

        /* 获取网络数据 */
        JSONObject json = new JSONObject();
        App app = (App) baseActivity.getApplication();
        // The error callback passes null so that onMenuResult can tell a network failure apart
        // from a bad reply.
        HttpRequest.getInstance().executePost(app, 600, false, Constants.API_FIND_DYNAMIC_CATE_GORY, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onMenuResult(result);
            }
            @Override
            public void onErrorResult(String error) {
                onMenuResult(null);
            }
        });

    }

    /**
     * 获取菜单数据结果
     * @param result String
     */
    public void onMenuResult(String result) {
        // Same guard as in getMenuData, because the reply can arrive after the fragment has been
        // detached.
        if (!isAdded() || getActivity() == null) return;
        /* 设置加载图标 */
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        // The list is replaced only on a successful response, so an error keeps the pages already
        // shown; until a menu loads, the next visible call of initVisibleData requests it again.
        List<TabMenu> list =  new ArrayList<TabMenu>();
        int error_code = -1;
        String message = "";
        try {
            // A null result from the error callback fails to parse here and reaches the catch,
            // which picks network_exception; any other parse failure picks json_exception.
            // error_code is reset to -1 there, so the toast branch shows that message.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");
            if (error_code == 0) {
                // Each entry's position and id build its page, so data [{id:5},{id:9}] yields
                // fragments newInstance(0,5) and newInstance(1,9), with isdefault kept in the
                // TabMenu.
                JSONArray arrayN = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i=0; i<arrayN.length(); i++) {
                    JSONObject object = arrayN.getJSONObject(i);
                    int id = RegHelper.getJSONInt(object, "id");
                    String name = RegHelper.getJSONString(object, "name");
                    int isdefault = RegHelper.getJSONInt(object,"isdefault");

                    /* 添加到数组 */
                    TabMenu menu = new TabMenu(id, name, isdefault, FragmentFindAllDynamic.newInstance(i, id));
                    list.add(menu);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null? R.string.network_exception:R.string.json_exception);
        }
        // Code 0 stores the list even when the data array is empty; code 2 opens the login page;
        // any other code toasts the server or exception message.
        if (error_code == 0) {
            datalist = list;
            // The adapter is made once per pager view and keeps the list it was given; later
            // successful loads replace datalist but are not pushed to the adapter, so the
            // page-change listener and initVisibleData then index a list the pager is not showing.
            if (menuAdapter == null || menuPager.getAdapter() == null) {
                menuAdapter = new MenuSmartAdapter(getChildFragmentManager(), datalist);
                menuPager.setAdapter(menuAdapter);
                menuTabLayout.setViewPager(menuPager);
            }
            // Repeats the rule from initVisibleData so the text is correct as soon as the first
            // menu arrives.
            UserData userData = appDefault.getUserData();
            if (userData == null) {
                authenticationText.setVisibility(View.GONE);
            }
            else {
                authenticationText.setVisibility(userData.getAuthtype() == 2? View.GONE : View.VISIBLE);
                // Logs the auth type at error level on every successful load.
                Log.e("Authtype", "getAuthtype" + userData.getAuthtype());
            }
        } else if (error_code == 2) {
            /* 身份过期，跳转到登陆页面 */
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
        }
        /* 没数据 */
        else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** 获取认证申请数据 */
    public void getApplicationForCertification() {


        // Unlike getMenuData, this returns silently when offline, with no toast or panel.
        if (!RegHelper.isNetwork(baseActivity)) {
            return;
        }

        /* 获取网络数据 */
        JSONObject json = new JSONObject();
        App app = (App) baseActivity.getApplication();
        UserData user = app.getUserData();
        try {
            // Without a signed-in user, empty strings are sent for userid and token rather than
            // leaving the keys out.
            json.put("userid", user == null? "":user.getUserid());
            json.put("token", user == null? "":user.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Uses the shorter executePost overload without the app and numeric arguments; null again
        // marks the error path.
        HttpRequest.getInstance().executePost(true, Constants.API_MORE_APPLICATION_FOR_CERTIFICATION, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onCertificationResult(result);
            }

            @Override
            public void onErrorResult(String error) {
                onCertificationResult(null);
            }
        });

    }

    public void onCertificationResult(String result) {

        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");
            if (error_code == 0) {
                // The data object is read only when getJSONObjectText accepts the "data" field, so
                // a success reply without it leaves famai unchanged.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    JSONObject object = json.getJSONObject("data");
                    JSONArray arrayN = new JSONArray(RegHelper.getJSONArrayText(object, "famai"));
                    // The array is parsed and written back out as text, so famai holds the
                    // re-serialized JSON array.
                    famai = arrayN.toString();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null? R.string.network_exception:R.string.json_exception);
        }
        // A success needs no further handling; its only effect is the famai value stored above.
        if (error_code == 0) {

        } else if (error_code == 2) {
            /* 身份过期，跳转到登陆页面 */
            Intent intent = new Intent(baseActivity, LoginPage.class);
            // Code 2 sends the user to the login page, just as onMenuResult does.
            startActivity(intent);
        }
        /* 没数据 */
        else {
            // Any other code, including -1 from the catch, toasts the message.
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /* 广播接收者 */
    class BaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches only the action that the filter in onCreateView registered.
            if (intent.getAction().equals(App.MESSAGE_STRIP_TAB_CHANGED)){
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreateView registered on baseActivity.
        super.onDestroy();
        /* 销毁广播接收者 */
        baseActivity.unregisterReceiver(mReceiver);
    }

    /* 把返回结果交给友盟分享处理 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every activity result to UMShareAPI so that share and login flows started from
        // this page can complete their callbacks.
        UMShareAPI.get( baseActivity ).onActivityResult( requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result", "onActivityResult");
    }
}
