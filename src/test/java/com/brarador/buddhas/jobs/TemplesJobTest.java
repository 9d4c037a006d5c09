/*
 * Walks the temple pages under Robolectric's location shadows: setUp grants location permissions
 * and a user, and temples() builds a fresh TempleListPage. The first test gives a network fix,
 * checks that its coordinates are sent with Faxian&templeList, then follows the list into the
 * temple page and its introduction page to follow the temple and return isAttention. The second
 * runs with no provider, then drives the sort menu, the city page and a session expiry. It counts
 * templeList calls through loaded, so each refresh is tied to one user action.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.BuddhismAreaPage;
import com.brarador.buddhas.pages.BuddhismDeatilsPage;
import com.brarador.buddhas.pages.IntroduceTemplePage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.TempleListPage;
import com.brarador.buddhas.tools.CityObject;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "我的" → 寺院: temples near the location fix, sort and filter, city, temple page, follow. */
@RunWith(AppTestRunner.class)
public class TemplesJobTest {
    App app;
    LocationManager lm;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        app.setUserData(new UserData(7, "u7", "tk7", 0, 0, 1, 1, 0, 0, 0, "", "阿难", "", "", "", "", "13800000000", "g7"));
        // Granted up front, so only the provider state each test sets decides whether a location
        // is found.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private TempleListPage temples() {
        return Robolectric.buildActivity(TempleListPage.class, new Intent(app, TempleListPage.class)).setup().get();
    }

    @Test
    public void findANearbyTempleAndFollowIt() throws Exception {
        // A network fix at 30.24, 120.1 is set as the last known location, and the list request
        // must carry both numbers within 1e-6.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.24);
        fix.setLongitude(120.1);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // One temple with tid 12: a list count of 1 shows the reply was bound, and the tid is
        // passed on to the temple page.
        Backend.reply("Faxian&templeList", 0, "ok", new JSONArray().put(new JSONObject()
                .put("tid", 12).put("name", "灵隐寺").put("introduction", " 千年古刹 ").put("distance", "2km")));
        // is_attention 0 means the temple is not followed yet, so following sends flag 0 and the
        // button changes to 取消关注.
        Backend.reply("Faxian&templeDetail", 0, "ok", new JSONObject().put("name", "灵隐寺").put("introduction", "千年古刹").put("is_attention", 0));
        Backend.reply("Faxian&templeAttention", 0, "关注成功", null);

        TempleListPage list = temples();
        ListView listView = list.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1));
        JSONObject asked = Backend.calls("Faxian&templeList").get(0).params;
        assertEquals(30.24, asked.getDouble("latitude"), 1e-6);
        assertEquals(120.1, asked.getDouble("longitude"), 1e-6);
        // The view for row 0 is built from the adapter and clicked, which starts
        // BuddhismDeatilsPage with tid 12.
        listView.getAdapter().getView(0, null, listView).performClick();
        Intent toTemple = shadowOf(list).getNextStartedActivity();
        assertEquals(12, toTemple.getIntExtra("tid", 0));

        BuddhismDeatilsPage temple = Robolectric.buildActivity(BuddhismDeatilsPage.class, toTemple).setup().get();
        assertTrue(Backend.await(() -> "灵隐寺".equals(((TextView) temple.findViewById(R.id.nameText)).getText().toString())));
        assertEquals("寺院介绍", ((TextView) temple.findViewById(R.id.introduceBttn)).getText().toString());
        temple.findViewById(R.id.introduceBttn).performClick();
        Intent toIntroduce = shadowOf(temple).getNextStartedActivity();
        IntroduceTemplePage introduce = Robolectric.buildActivity(IntroduceTemplePage.class, toIntroduce).setup().get();
        TextView follow = introduce.findViewById(R.id.followText);
        follow.performClick();
        assertTrue(Backend.await(() -> "取消关注".equals(follow.getText().toString())));
        JSONObject sent = Backend.calls("Faxian&templeAttention").get(0).params;
        assertEquals(12, sent.getInt("tid"));
        assertEquals(0, sent.getInt("flag"));
        // Going back from the introduction page returns isAttention 1 after the follow.
        introduce.findViewById(R.id.appBack).performClick();
        assertEquals(1, shadowOf(introduce).getResultIntent().getIntExtra("isAttention", 0));
    }

    /**
     * It waits until exactly `calls` list requests were recorded and the empty-result panel starts
     * with 很遗憾. Every reply in that test is an empty list, so the panel shows after each load: 1
     * call on open, 2 after the sort, 3 after the filter, 4 after the city pick.
     */
    private static boolean loaded(TempleListPage list, int calls) {
        TextView panel = list.findViewById(R.id.networkText);
        return Backend.await(() -> Backend.calls("Faxian&templeList").size() == calls && panel.getText().toString().startsWith("很遗憾"));
    }

    @Test
    public void noLocationThenSortFilterCityAndExpiredSession() throws Exception {
        // With both providers off, the page still loads, asks by toast for location to be turned
        // on, and shows 全部 as its place.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Backend.reply("Faxian&templeList", 0, "ok", new JSONArray());
        TempleListPage list = temples();
        assertTrue(loaded(list, 1));
        assertEquals("开启定位\n可获得更精确的附近寺院", ShadowToast.getTextOfLatestToast());
        assertEquals("全部", ((TextView) list.findViewById(R.id.locationText)).getText().toString());
        // the menu: 按距离 (order 1), then 可接受供养 (join_hands 1)
        list.findViewById(R.id.followLayout).performClick();
        // The menu is the content of the latest popup window, and each item click must cause
        // exactly one new request; the third request carries both choices, so the filter keeps the
        // sort.
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menuListview);
        menu.performItemClick(null, 2, 2);
        assertTrue(loaded(list, 2));
        menu.performItemClick(null, 4, 4);
        assertTrue(loaded(list, 3));
        JSONObject sorted = Backend.calls("Faxian&templeList").get(2).params;
        assertEquals(1, sorted.getInt("order"));
        assertEquals(1, sorted.getInt("join_hands"));
        // a city picked on the city page resets the filters
        List<CityObject> none = Collections.emptyList();
        // A city list holding only 杭州 with id 33 under H, and an empty second list, gives the city
        // page one row to pick.
        app.saveCityListData("1", Collections.singletonList(new CityObject(33, "杭州", "H")), none);
        list.findViewById(R.id.locationLayout).performClick();
        Activity area = Robolectric.buildActivity(BuddhismAreaPage.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView cities = area.findViewById(R.id.listview);
        // A height above zero shows the list was laid out, and the row just after the header views
        // is the single city.
        assertTrue(cities.getHeight() > 0);
        cities.getAdapter().getView(cities.getHeaderViewsCount(), null, cities).findViewById(R.id.itemText).performClick();
        assertTrue(loaded(list, 4));
        // The fourth request carries city 33 with order back to 0 and join_hands -1, and the
        // location text now shows 杭州.
        JSONObject city = Backend.calls("Faxian&templeList").get(3).params;
        assertEquals(33, city.getInt("city"));
        assertEquals(0, city.getInt("order"));
        assertEquals(-1, city.getInt("join_hands"));
        assertEquals("杭州", ((TextView) list.findViewById(R.id.locationText)).getText().toString());
        // 2: session expired
        Backend.reply("Faxian&templeList", 2, "请登录", null);
        // networkBttn retries the load, and the code-2 answer clears the user and starts
        // LoginPage.
        list.findViewById(R.id.networkBttn).performClick();
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
