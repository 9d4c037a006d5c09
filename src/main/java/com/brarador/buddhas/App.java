/*
 * Sets itself as a static singleton in onCreate and acts as the hub for app-wide state. Persisted
 * settings and caches all go through one private SharedPreferences file: each setter writes its
 * key, mostly with apply, so the write is asynchronous, and each getter supplies a default. The
 * logged-in user is held in memory and mirrored to prefs as JSON; it is read once at startup, and
 * every change is followed by a broadcast. HTTP responses are cached only in memory, gift lists
 * are stored as Base64 parcels, and city and search lists are stored as JSON arrays. The remaining
 * methods send app-internal broadcasts with extras.
 */
package com.brarador.buddhas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.tencent.logic.TCIMInitMgr;
import com.brarador.buddhas.tools.CityObject;
import com.brarador.buddhas.tools.CrashReporter;
import com.brarador.buddhas.tools.DeviceUuidFactory;
import com.brarador.buddhas.tools.GiftGroupData;
import com.brarador.buddhas.utils.RegHelper;
import com.liulishuo.filedownloader.FileDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口: 登录用户, 设置与缓存 (SharedPreferences), 应用内广播
 */
public class App extends Application {

    // 服务器地址, 测试时用系统属性 buddhas.domain 指向本地
    public static final String DOMAIN_PUBLIC = System.getProperty("buddhas.domain", "http://127.0.0.1:8080");
    public static final String URL_YOUZAN_HOME = "https://h5.youzan.com/";

    /**
     * Name of the private SharedPreferences file opened in onCreate; every key used below lives in
     * it.
     */
    public static final String APP_SHARENAME = "buddhas_share";
    /**
     * Key read by getJPushToken; when its value is empty, the SDK's registration id is used
     * instead.
     */
    public static final String KEY_JPUSH_TOKENID = "jpush_tokenid";
    /**
     * Flag keys written by setAppRuningView and setScreenStatu; this class has no getters for
     * them.
     */
    public static final String IS_APP_RUN = "is_app_run";
    public static final String IS_SCREEN_STATU = "is_screen_statu";

    /**
     * Payment result actions; they are only declared here.
     */
    public static final String INDEX_WEIXIN_PAY = "com.brarador.buddhas.INDEX_WEIXIN_PAY";
    public static final String INDEX_PAY_BACK = "com.brarador.buddhas.INDEX_PAY_BACK";

    /**
     * Actions for the broadcasts this class sends, each prefixed with the package name, which
     * keeps them distinct from other apps' actions. Receivers read the extras named in the sending
     * methods below.
     */
    public static final String MESSAGE_PAGESDATA_CHANGED = "com.brarador.buddhas.MESSAGE_PAGESDATA_CHANGED";
    public static final String MESSAGE_JPUSH_RECEIVE = "com.brarador.buddhas.MESSAGE_JPUSH_RECEIVE";
    public static final String MESSAGE_JPUSH_DIALOG = "com.brarador.buddhas.MESSAGE_JPUSH_DIALOG";
    public static final String MESSAGE_JPUSH_NOTIFICATION = "com.brarador.buddhas.MESSAGE_JPUSH_NOTIFICATION";
    public static final String MESSAGE_TOKEN_CHANGED = "com.brarador.buddhas.MESSAGE_TOKEN_CHANGED";
    public static final String MESSAGE_UDERDATA_CHANGED = "com.brarador.buddhas.MESSAGE_UDERDATA_CHANGED";
    public static final String MESSAGE_UDERDATA_FRAGMENT_DATA = "com.brarador.buddhas.MESSAGE_UDERDATA_FRAGMENT_DATA";
    public static final String MESSAGE_UDERDATA_DYNAMIC_DATA = "com.brarador.buddhas.MESSAGE_UDERDATA_DYNAMIC_DATA";
    public static final String MESSAGE_UDERDATA_VIDEO_CLOSE = "com.brarador.buddhas.MESSAGE_UDERDATA_VIDEO_CLOSE";
    public static final String MESSAGE_UPDATE_LIVE_DATA = "com.brarador.buddhas.MESSAGE_UPDATE_LIVE_DATA";
    public static final String MESSAGE_UPDATE_FOLLOW_DATA = "com.brarador.buddhas.MESSAGE_UPDATE_FOLLOW_DATA";
    public static final String MESSAGE_UPDATE_BESPEAK_DATA = "com.brarador.buddhas.MESSAGE_UPDATE_BESPEAK_DATA";
    public static final String MESSAGE_UPDATE_REPAIR_DATA = "com.brarador.buddhas.MESSAGE_UPDATE_REPAIR_DATA";
    public static final String MESSAGE_SPECIAL_DATA = "com.brarador.buddhas.MESSAGE_SPECIAL_DATA";
    public static final String MESSAGE_SPECIAL_NEWS_DATA = "com.brarador.buddhas.MESSAGE_SPECIAL_NEWS_DATA";
    public static final String MESSAGE_NEW_DYNAMIC_DATA = "com.brarador.buddhas.MESSAGE_NEW_DYNAMIC_DATA";
    public static final String MESSAGE_NEW_DYNAMIC_COMMENT_DATA = "com.brarador.buddhas.MESSAGE_NEW_DYNAMIC_COMMENT_DATA";
    public static final String MESSAGE_STRIP_TAB_CHANGED = "com.brarador.buddhas.MESSAGE_STRIP_TAB_CHANGED";
    public static final String MESSAGE_PAGE_BACKGROUND = "com.brarador.buddhas.MESSAGE_PAGE_BACKGROUND";
    public static final String MESSAGE_NET_BROADCAST = "com.brarador.buddhas.MESSAGE_NET_BROADCAST";

    /**
     * Assigned in onCreate; until then getApplication returns null.
     */
    private static App instance;

    /**
     * Opened in onCreate; every settings method assumes onCreate has already run.
     */
    private SharedPreferences sp;
    /**
     * In-memory copy of the stored user; null means no one is logged in. It is changed only
     * through saveUserData.
     */
    private UserData userData;
    /**
     * Last activity passed to setCurrentActivity; nothing in this class clears it.
     */
    private Activity currentActivity;
    // 接口缓存: url -> {url+params, 时间, 结果}
    private final Map<String, Object[]> httpCache = Collections.synchronizedMap(new HashMap<String, Object[]>());

    public static App getApplication() {
        return instance;
    }

    /**
     * Throws NullPointerException if called before onCreate has set instance.
     */
    public static Context getGlobalContext() {
        return instance.getApplicationContext();
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Builds a new DeviceUuidFactory on each call and returns its id as text via String.valueOf.
     */
    public static String getDeviceUuidFactory() {
        return String.valueOf(new DeviceUuidFactory(instance).getDeviceUuid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything reached from the steps below that calls getApplication or
        // getGlobalContext already sees this instance.
        instance = this;
        // Must come before readUserData, which reads from sp.
        sp = getSharedPreferences(APP_SHARENAME, Context.MODE_PRIVATE);
        userData = readUserData();
        // Installed before initSDK, so an uncaught exception during SDK setup is still written to
        // CRASH_DIR.
        initCrashLog();
        initSDK();
        // Gets the same directory the crash handler writes to, plus the version name.
        new CrashReporter(Constants.CRASH_DIR, getVersionName()).start();
    }

    /**
     * Initialises the push, IM and download libraries with this application; it is public, so a
     * caller may run it again after onCreate.
     */
    public void initSDK() {
        JPushInterface.init(this);
        TCIMInitMgr.init(getApplicationContext());
        FileDownloader.setup(this);
    }

    // 未捕获的异常写入 CRASH_DIR, 下次启动由 CrashReporter 上传
    private static boolean crashLogSet;

    /**
     * The static flag makes a second call a no-op; without it the handler would be wrapped again
     * and every crash would be written twice.
     */
    private static void initCrashLog() {
        if (crashLogSet) return;
        crashLogSet = true;
        // The previous default handler is captured before it is replaced, so it can still run
        // afterwards.
        final Thread.UncaughtExceptionHandler def = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    // One file per crash, named by epoch milliseconds plus .txt. A write failure
                    // is swallowed so it cannot replace the crash being reported.
                    PrintWriter pw = new PrintWriter(new FileWriter(new File(Constants.CRASH_DIR, System.currentTimeMillis() + ".txt")));
                    e.printStackTrace(pw);
                    pw.close();
                } catch (Exception ignored) {
                }
                // Hands the crash on to the earlier handler so the normal crash behaviour still
                // happens; if none was set, nothing more is done here.
                if (def != null) def.uncaughtException(t, e);
            }
        });
    }

    /**
     * Shown through the application context, so no activity is needed, but Toast still needs a
     * thread with a Looper.
     */
    public void showToastMsg(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastMsg(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /********** 用户 **********/
    public UserData getUserData() {
        return userData;
    }

    // 登录或退出
    public void setUserData(UserData data) {
        // Memory and prefs are updated before the broadcast, so receivers that call getUserData
        // see the new user. Passing null stores empty text, which reads back as logged out.
        saveUserData(data);
        sendBroadcast(new Intent(MESSAGE_TOKEN_CHANGED));
    }

    // 用户资料更新
    public void updateUserData(UserData data) {
        // Same storage as setUserData, but it announces a profile change instead of a token
        // change.
        saveUserData(data);
        sendBroadcast(new Intent(MESSAGE_UDERDATA_CHANGED));
    }

    private void saveUserData(UserData data) {
        userData = data;
        // Stores data.toString(). readUserData parses that text as a JSON object with the keys it
        // reads, so the two must stay in step.
        sp.edit().putString("user_data", data == null ? "" : data.toString()).apply();
    }

    private UserData readUserData() {
        try {
            String s = sp.getString("user_data", "");
            // Empty text means nothing was stored or the user was cleared.
            if (TextUtils.isEmpty(s)) return null;
            JSONObject j = new JSONObject(s);
            // The opt getters turn missing keys into 0 or empty strings. Any parse error is caught
            // below and also yields null, so corrupt data behaves like a logout.
            return new UserData(j.optInt("userid"), j.optString("username"), j.optString("token"), j.optInt("usertype"),
                    j.optInt("accounttype"), j.optInt("userlevel"), j.optInt("grade"), j.optInt("gradeicon"), j.optInt("templetype"),
                    j.optInt("authtype"), j.optString("userphoto"), j.optString("nickname"), j.optString("anchorname"),
                    j.optString("anchorcover"), j.optString("useridiograph"), j.optString("brief"), j.optString("userphone"),
                    j.optString("guanNumber"));
        } catch (Exception e) {
            return null;
        }
    }

    public void saveLoginId(String loginId, String password) {
        // Both values go in one edit, so they are applied together.
        sp.edit().putString("login_id", loginId).putString("login_password", password).apply();
    }

    public String getLoginId() {
        return sp.getString("login_id", "");
    }

    public String getLoginPassword() {
        return sp.getString("login_password", "");
    }

    public void setWhetherKeep(boolean keep) {
        sp.edit().putBoolean("whether_keep", keep).apply();
    }

    public boolean getWhetherKeep() {
        // Stays false until setWhetherKeep(true) has been stored.
        return sp.getBoolean("whether_keep", false);
    }

    public String getJPushToken() {
        String id = sp.getString(KEY_JPUSH_TOKENID, "");
        // A stored id wins; when it is empty, the SDK is asked on every call.
        return TextUtils.isEmpty(id) ? JPushInterface.getRegistrationID(this) : id;
    }

    /********** 运行状态 **********/
    public void setAppRuningView(boolean run) {
        sp.edit().putBoolean(IS_APP_RUN, run).apply();
    }

    public void setScreenStatu(boolean on) {
        sp.edit().putBoolean(IS_SCREEN_STATU, on).apply();
    }

    public void setUserLive(boolean live) {
        sp.edit().putBoolean("user_live", live).apply();
    }

    public boolean getUserLive() {
        return sp.getBoolean("user_live", false);
    }

    public boolean getFirstStart() {
        // Defaults to true, so it reads true until setFirstStart(false) is stored.
        return sp.getBoolean("first_start", true);
    }

    public void setFirstStart(boolean first) {
        sp.edit().putBoolean("first_start", first).apply();
    }

    public void setFirstFindStart(boolean first) {
        sp.edit().putBoolean("first_find_start", first).apply();
    }

    public String getAppVersionName() {
        return sp.getString("app_version_name", "");
    }

    public void saveAppVersionName(String version) {
        sp.edit().putString("app_version_name", version).apply();
    }

    public boolean geAppConfig() {
        return sp.getBoolean("app_config", false);
    }

    public void setAppConfig(boolean config) {
        // Unlike the other setters, this uses commit, which writes synchronously on the calling
        // thread; its success flag is discarded.
        sp.edit().putBoolean("app_config", config).commit();
    }

    public String getFirstBannerPopup() {
        return sp.getString("first_banner_popup", "");
    }

    public void setFirstBannerPopup(String idno) {
        sp.edit().putString("first_banner_popup", idno).apply();
    }

    private String today() {
        // Produces eight digits (year, month, day) in the device time zone. Locale.US keeps the
        // digits ASCII whatever the device language is.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // 今天是否已经提示过
    public boolean getFirstDayLive() {
        // True only if setFirstDayLive ran on the same calendar day; on the next day the string
        // differs and this returns false again.
        return today().equals(sp.getString("first_day_live", ""));
    }

    public void setFirstDayLive() {
        sp.edit().putString("first_day_live", today()).apply();
    }

    public boolean getFirstJoinLive() {
        return sp.getBoolean("first_join_live", true);
    }

    public void setFirstJoinLive(boolean first) {
        sp.edit().putBoolean("first_join_live", first).apply();
    }

    public int getHotLiveTag() {
        // Returns -1 when no tag has ever been stored.
        return sp.getInt("hot_live_tag", -1);
    }

    public void setHotLiveTag(int tag) {
        sp.edit().putInt("hot_live_tag", tag).apply();
    }

    /********** 统计 **********/
    public int getCensusData(int type) {
        // Each type has its own key, so type 3 reads census_3; the result is 0 when unset.
        return sp.getInt("census_" + type, 0);
    }

    public void saveCensusData(int type, int value) {
        sp.edit().putInt("census_" + type, value).apply();
    }

    /********** 接口缓存 (HttpSubtask) **********/
    public String getHttpSubtaskUrl(String url, JSONObject params) {
        // Each cache entry is {url concatenated with params text, times, response}, looked up by
        // url alone. The three getters read slots 0, 1 and 2 of that entry.
        Object[] c = httpCache.get(url);
        return c == null ? "" : (String) c[0];
    }

    public long getHttpSubtaskTimes(String url, JSONObject params) {
        Object[] c = httpCache.get(url);
        // Slot 1 is unboxed from Long; the result is 0 when no entry exists.
        return c == null ? 0 : (Long) c[1];
    }

    public String getHttpSubtaskResponse(String url, JSONObject params) {
        Object[] c = httpCache.get(url);
        // null, not an empty string, means no cached response.
        return c == null ? null : (String) c[2];
    }

    public void saveHttpSubtaskData(String url, JSONObject params, long times, String response) {
        // Overwrites any entry for the same url. Slot 0 is the url followed by the params' JSON
        // text, for example url + {"page":1}; a null params appends the word null.
        httpCache.put(url, new Object[]{url + params, times, response});
    }

    /********** 礼物 / 背包 **********/
    public void saveGiftListData(String version, List<GiftGroupData> list) {
        // Version and list are written in one edit, so they cannot be applied separately.
        sp.edit().putString("gift_version", version).putString("gift_list", marshall(list)).apply();
    }

    public String getGiftVersionData() {
        return sp.getString("gift_version", "");
    }

    public List<GiftGroupData> getGiftListData() {
        // Returns an empty list when nothing has been saved.
        return unmarshall(sp.getString("gift_list", ""));
    }

    public void savePackageListData(List<GiftGroupData> list) {
        sp.edit().putString("package_list", marshall(list)).apply();
    }

    public List<GiftGroupData> getPackageListData() {
        return unmarshall(sp.getString("package_list", ""));
    }

    private String marshall(List<GiftGroupData> list) {
        // Writes the list into a pooled Parcel, takes its raw bytes and Base64-encodes them
        // without line breaks so they fit in one string value. recycle then returns the Parcel to
        // the pool.
        Parcel p = Parcel.obtain();
        p.writeTypedList(list);
        String s = Base64.encodeToString(p.marshall(), Base64.NO_WRAP);
        p.recycle();
        return s;
    }

    private List<GiftGroupData> unmarshall(String s) {
        List<GiftGroupData> list = new ArrayList<>();
        // Empty text returns an empty list before any Parcel is obtained.
        if (TextUtils.isEmpty(s)) return list;
        byte[] b = Base64.decode(s, Base64.NO_WRAP);
        Parcel p = Parcel.obtain();
        p.unmarshall(b, 0, b.length);
        // unmarshall leaves the read position at the end of the data; rewinding to 0 is needed, or
        // readTypedList would find nothing.
        p.setDataPosition(0);
        // CREATOR has to read each element the way writeTypedList wrote it in marshall.
        p.readTypedList(list, GiftGroupData.CREATOR);
        p.recycle();
        return list;
    }

    /********** 城市 / 省份 / 定位 **********/
    public void saveCityListData(String version, List<CityObject> citylist, List<CityObject> hotlist) {
        // Version and both lists go in one edit.
        sp.edit().putString("city_version", version).putString("city_list", cityJson(citylist))
                .putString("city_hot_list", cityJson(hotlist)).apply();
    }

    public String getCityListVersion() {
        return sp.getString("city_version", "");
    }

    public List<CityObject> getCityListData() {
        // The default [] parses to an empty list.
        return cityList(sp.getString("city_list", "[]"));
    }

    public List<CityObject> getCityHotListData() {
        return cityList(sp.getString("city_hot_list", "[]"));
    }

    private String cityJson(List<CityObject> list) {
        JSONArray arr = new JSONArray();
        try {
            // Each city becomes {cid, name, firstChar}. An exception stops the loop and returns
            // the array built so far, and a null list gives [].
            for (CityObject c : list) {
                arr.put(new JSONObject().put("cid", c.cid).put("name", c.name).put("firstChar", c.firstChar));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr.toString();
    }

    private List<CityObject> cityList(String s) {
        List<CityObject> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(s);
            // Missing fields become 0 or empty text. A bad element ends the loop but keeps the
            // cities read before it, and text that cannot be parsed gives an empty list.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                list.add(new CityObject(o.optInt("cid"), o.optString("name"), o.optString("firstChar")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveProvinceData(String data, String version) {
        sp.edit().putString("province_data", data).putString("province_version", version).apply();
    }

    public String getProvinceData() {
        return sp.getString("province_data", "");
    }

    public String getProvinceVersion() {
        return sp.getString("province_version", "");
    }

    public void setSelectCityData(int cid, String name) {
        sp.edit().putInt("select_city_cid", cid).putString("select_city_name", name).apply();
    }

    public int getSelectCityCidData() {
        // Returns 0 when no city has been selected.
        return sp.getInt("select_city_cid", 0);
    }

    public String getSelectCityNameData() {
        return sp.getString("select_city_name", "");
    }

    public void setLocationData(double latitude, double longitude) {
        // Doubles are stored as text because SharedPreferences has no double type; String.valueOf
        // and Double.parseDouble round-trip the exact value.
        sp.edit().putString("latitude", String.valueOf(latitude)).putString("longitude", String.valueOf(longitude)).apply();
    }

    public double getLatitudeData() {
        // Defaults to 0.0 when no location has been saved.
        return Double.parseDouble(sp.getString("latitude", "0"));
    }

    public double getLongitudeData() {
        return Double.parseDouble(sp.getString("longitude", "0"));
    }

    /********** 搜索历史 **********/
    public void saveSearchHistiryListData(List<String> list) {
        // Stored as one JSON array of strings.
        sp.edit().putString("search_history", new JSONArray(list).toString()).apply();
    }

    public List<String> getSearchHistiryListData() {
        List<String> list = new ArrayList<>();
        try {
            // On a parse error, the strings read so far are returned.
            JSONArray arr = new JSONArray(sp.getString("search_history", "[]"));
            for (int i = 0; i < arr.length(); i++) list.add(arr.getString(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /********** 直播 **********/
    public void savePublisherData(String roomId, String title, String cover, int screenMode, long times) {
        // Writes room, title, cover, screen mode and time together.
        sp.edit().putString("publisher_roomid", roomId).putString("publisher_title", title)
                .putString("publisher_cover", cover).putInt("publisher_screen", screenMode).putLong("publisher_times", times).apply();
    }

    public void savePublisherData(String roomId, long times) {
        // Only room and time are replaced; title, cover and screen mode keep their earlier values.
        sp.edit().putString("publisher_roomid", roomId).putLong("publisher_times", times).apply();
    }

    public String getPublisherRoomId() {
        return sp.getString("publisher_roomid", "");
    }

    public String getPublisherTitle() {
        return sp.getString("publisher_title", "");
    }

    public long getPublisherTimes() {
        return sp.getLong("publisher_times", 0);
    }

    public void saveReplayProgress(String fileId, int progress) {
        // Uses one key per fileId, replay_ followed by the id; getReplayProgress returns 0 for a
        // file never saved.
        sp.edit().putInt("replay_" + fileId, progress).apply();
    }

    public int getReplayProgress(String fileId) {
        return sp.getInt("replay_" + fileId, 0);
    }

    public void setLiveMessageList(String json, String version) {
        // Raw JSON and its version are stored together; getLiveMessageList parses the JSON again
        // on each call.
        sp.edit().putString("live_message_list", json).putString("live_message_version", version).apply();
    }

    public String getLiveMessageListVersion() {
        return sp.getString("live_message_version", "");
    }

    public List<String> getLiveMessageList() {
        List<String> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(sp.getString("live_message_list", "[]"));
            // Each element is read as an object, and only its content field is kept.
            for (int i = 0; i < arr.length(); i++) list.add(RegHelper.getJSONString(arr.optJSONObject(i), "content"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /********** 禅修设置 **********/
    public void setMeditationTiming(String timing) {
        sp.edit().putString("meditation_timing", timing).apply();
    }

    public String getMeditationTiming() {
        // When unset, the placeholder text is returned so callers can show the value directly;
        // getMeditationBackMusic does the same.
        return sp.getString("meditation_timing", "请选择");
    }

    public void setMeditationBackMusic(String music) {
        sp.edit().putString("meditation_music", music).apply();
    }

    public String getMeditationBackMusic() {
        return sp.getString("meditation_music", "请选择");
    }

    public void setMeditationBackMusicId(int id) {
        sp.edit().putInt("meditation_music_id", id).apply();
    }

    public int getMeditationBackMusicId() {
        // Returns 0 when no music id is stored.
        return sp.getInt("meditation_music_id", 0);
    }

    /********** 广播 **********/
    public void changedFragemtData(String fragmentId, String pageId) {
        // fragmentId and pageId travel as strings here, unlike the int pageId sent by
        // setPageChanged.
        sendBroadcast(new Intent(MESSAGE_UDERDATA_FRAGMENT_DATA).putExtra("fragmentId", fragmentId).putExtra("pageId", pageId));
    }

    public void setPageChanged(int pageId) {
        sendBroadcast(new Intent(MESSAGE_PAGESDATA_CHANGED).putExtra("pageId", pageId));
    }

    public void sendAppBroadcast(String action, int actionType) {
        // Generic sender: any action with an int actionType extra.
        sendBroadcast(new Intent(action).putExtra("actionType", actionType));
    }

    public void setLiveVideoClose(int liveType) {
        sendBroadcast(new Intent(MESSAGE_UDERDATA_VIDEO_CLOSE).putExtra("liveType", liveType));
    }

    public void updateLiveData(int liveid, int viewerCount, int liveType) {
        sendBroadcast(new Intent(MESSAGE_UPDATE_LIVE_DATA).putExtra("liveid", liveid)
                .putExtra("viewer_count", viewerCount).putExtra("live_type", liveType));
    }

    public void updateFollowData(int serverUserId, int isAttention) {
        sendBroadcast(new Intent(MESSAGE_UPDATE_FOLLOW_DATA).putExtra("serverUserId", serverUserId).putExtra("isAttention", isAttention));
    }

    public void updateBespeakData(int liveid, int booking, int bookingNums) {
        sendBroadcast(new Intent(MESSAGE_UPDATE_BESPEAK_DATA).putExtra("liveid", liveid)
                .putExtra("booking", booking).putExtra("booking_nums", bookingNums));
    }

    public void updateDynamicData(int dynamicId, int updateType, String dynamicJson) {
        // The id travels under the key faxian_dynamic_id, not dynamicId.
        sendBroadcast(new Intent(MESSAGE_UDERDATA_DYNAMIC_DATA).putExtra("faxian_dynamic_id", dynamicId)
                .putExtra("updateType", updateType).putExtra("dynamicJson", dynamicJson));
    }

    public void updateNewsData(int zhuantiId, int id, int commentNum, String views) {
        // views is sent as a string, while the other extras are ints.
        sendBroadcast(new Intent(MESSAGE_SPECIAL_NEWS_DATA).putExtra("zhuanti_id", zhuantiId).putExtra("id", id)
                .putExtra("commentNum", commentNum).putExtra("views", views));
    }

    public void updateSpecialData() {
        sendBroadcast(new Intent(MESSAGE_SPECIAL_DATA));
    }

    public void updateRepairData() {
        sendBroadcast(new Intent(MESSAGE_UPDATE_REPAIR_DATA));
    }

    public void setNewDynamicData() {
        sendBroadcast(new Intent(MESSAGE_NEW_DYNAMIC_DATA));
    }

    public void setMessageNewDynamicCommentData() {
        sendBroadcast(new Intent(MESSAGE_NEW_DYNAMIC_COMMENT_DATA));
    }
}
