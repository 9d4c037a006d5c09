/*
 * Static helpers shared across screens. The JSON readers tolerate a null object and fall back to
 * 0, "" or "[]". Other helpers cover network and status-bar queries, EditText filters that enforce
 * a weighted length limit and reject emoji, newlines, spaces or symbols with a toast,
 * share-platform codes, and grade and role drawables looked up by resource name.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.object.MD5;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * 公用工具: JSON 读取, 网络判断, 输入过滤, 等级图标等
 */
public class RegHelper {

    /**
     * Matches one character that is not a letter, digit, whitespace, CJK symbol or punctuation, or
     * half- or full-width form. Any match marks the text as containing a special character.
     */
    private static final Pattern SPECIAL = Pattern.compile("[^\\p{L}\\p{N}\\s\\p{InCJKSymbolsAndPunctuation}\\p{InHalfwidthAndFullwidthForms}]");

    /********** JSON **********/
    public static String getJSONString(JSONObject json, String key) {
        // isNull covers both a missing key and a JSON null. Without it, optString would turn a
        // JSON null into the text "null".
        if (json == null || json.isNull(key)) return "";
        return json.optString(key, "");
    }

    public static int getJSONInt(JSONObject json, String key) {
        // Missing keys and non-numeric values give 0. optInt converts numeric strings and
        // truncates doubles.
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static long getJSONLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key, 0);
    }

    public static double getJSONDouble(JSONObject json, String key) {
        if (json == null) return 0;
        double d = json.optDouble(key, 0);
        // A stored NaN, or the string "NaN", becomes 0, so callers only receive real numbers.
        return Double.isNaN(d) ? 0 : d;
    }

    public static float getJSONFloat(JSONObject json, String key) {
        return (float) getJSONDouble(json, key);
    }

    // 数组文本, 没有时为 "[]"
    public static String getJSONArrayText(JSONObject json, String key) {
        if (json == null || json.isNull(key)) return "[]";
        Object o = json.opt(key);
        if (o instanceof JSONArray) return o.toString();
        // A non-array value passes only if its text starts with "[". "[1,2]" is kept, while "abc"
        // or a number gives "[]".
        String s = o.toString().trim();
        return s.startsWith("[") ? s : "[]";
    }

    // 该键是否有数据
    public static boolean getJSONObjectText(JSONObject json, String key) {
        if (json == null || json.isNull(key)) return false;
        // Blank text gives false. An empty object or array serialises to "{}" or "[]" and so gives
        // true.
        return json.opt(key).toString().trim().length() > 0;
    }

    public static String removeBOM(String s) {
        // Strips one leading U+FEFF byte-order mark; null passes through unchanged.
        if (s != null && s.startsWith("\uFEFF")) return s.substring(1);
        return s;
    }

    public static String md5_string(String s) {
        // Null is hashed as the empty string, so it never reaches MD5.
        return MD5.getCodeMd5(s == null ? "" : s);
    }

    /********** 系统 **********/
    public static boolean isNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline. isConnected
        // also rejects a network that is still connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the platform's status_bar_height dimension by name. If the lookup finds nothing,
        // the result is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // 状态栏占位View设为状态栏高度
    public static void setStatuBarPage(Context context, View statusBarView) {
        if (statusBarView == null) return;
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        // A view that isn't attached yet can lack layout params, so a MATCH_PARENT set is created
        // in which the height can be stored.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = getStatusBarHeight(context);
        statusBarView.setLayoutParams(lp);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, at the cost of alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, id, opts);
    }

    /********** 校验 / 输入过滤 **********/
    public static boolean isMobileNO(String mobile) {
        // Accepts exactly 11 digits that start with 1 and have a second digit of 3 to 9. Null is
        // rejected.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    // 汉字等非ASCII字符算两个
    private static int characterNum(CharSequence s) {
        int n = 0;
        // Counts per UTF-16 unit, so "ab汉" weighs 1+1+2 = 4, and an emoji stored as a surrogate
        // pair weighs 4.
        for (int i = 0; i < s.length(); i++) n += s.charAt(i) < 0x80 ? 1 : 2;
        return n;
    }

    // 返回不允许的原因, 允许时为 null
    private static String check(CharSequence s, boolean emoji, boolean special, boolean enter, boolean space) {
        // Emoji are checked first, so their message wins when the input breaks several rules.
        if (!emoji && AppUtils.containsEmoji(s.toString())) return "不支持输入表情";
        String t = s.toString();
        if (!enter && t.indexOf('\n') >= 0) return "不支持换行";
        // The full-width ideographic space U+3000 counts as a space as well.
        if (!space && (t.indexOf(' ') >= 0 || t.indexOf('\u3000') >= 0)) return "不支持输入空格";
        if (!special && SPECIAL.matcher(t.replace("\n", "").replace(" ", "")).find()) return "不支持输入特殊字符";
        return null;
    }

    /**
     * @param emoji   允许表情
     * @param special 允许特殊字符
     * @param enter   允许换行
     * @param space   允许空格
     */
    public static void filterLength(final Context context, EditText edit, final int maxLength, final String errMsg,
                                    final boolean emoji, final boolean special, final boolean enter, final boolean space) {
        // setFilters replaces every filter already on the EditText, including a length limit set
        // in XML.
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence in = source.subSequence(start, end);
                // The kept weight is the whole current text minus the range being replaced. With
                // maxLength 10, dest "汉字汉" (6) and input "ab汉" (4), the total is 10 and the input
                // is allowed; one more "a" makes 11 and is rejected. The long cast keeps the sum
                // from overflowing when the limit is Integer.MAX_VALUE.
                int keep = characterNum(dest) - characterNum(dest.subSequence(dstart, dend));
                if ((long) keep + characterNum(in) > maxLength) {
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    // Returning "" drops the whole insertion, not just the excess. Returning null
                    // accepts the input unchanged.
                    return "";
                }
                String err = check(in, emoji, special, enter, space);
                if (err != null) {
                    Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            }
        }});
    }

    public static void filterCondition(Activity activity, EditText edit, boolean emoji, boolean special, boolean enter, boolean space) {
        // Integer.MAX_VALUE effectively removes the length limit, so only the content rules apply
        // and the empty message is never needed.
        filterLength(activity, edit, Integer.MAX_VALUE, "", emoji, special, enter, space);
    }

    // 含有表情时提示并返回 true
    public static boolean filterExpression(Activity activity, String text) {
        if (AppUtils.containsEmoji(text)) {
            Toast.makeText(activity, "不支持输入表情", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /********** 分享平台 **********/
    // 1 朋友圈 2 微信 3 QQ 4 QQ空间 5 微博
    public static int getShareMeidia(SHARE_MEDIA media) {
        // Any other platform, or null, gives 0.
        if (media == SHARE_MEDIA.WEIXIN_CIRCLE) return 1;
        if (media == SHARE_MEDIA.WEIXIN) return 2;
        if (media == SHARE_MEDIA.QQ) return 3;
        if (media == SHARE_MEDIA.QZONE) return 4;
        if (media == SHARE_MEDIA.SINA) return 5;
        return 0;
    }

    /********** 等级 / 身份图标 (没有对应图片时为 0) **********/
    private static int drawable(String name) {
        App app = App.getApplication();
        // Resolves a drawable by name in the app package at run time. getIdentifier returns 0 when
        // there is none, so grade 7 looks for ic_grade_rectangle_7 and gives 0 if it is missing.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    public static int getGradeRectangle212Icon(int gradeicon) {
        // Grades of 0 or below skip the lookup and give 0.
        return gradeicon > 0 ? drawable("ic_grade_rectangle_" + gradeicon) : 0;
    }

    public static int getGradeSquare212Icon(int gradeicon) {
        return gradeicon > 0 ? drawable("ic_grade_square_" + gradeicon) : 0;
    }

    public static String getGradeRectangle212Values(int grade) {
        return String.valueOf(grade);
    }

    // 身份同直播聊天的 userRole: 1 法师 (usertype 11), 3 居士 (usertype 10)
    public static int getMemberRole(int identification) {
        return identification == 1 ? drawable("member_master") : identification == 3 ? drawable("member_buddhist") : 0;
    }

    // 认证: 1 实名认证, 2 僧侣认证
    public static int getAuthTypeIcon(int authType) {
        return authType == 1 ? drawable("member_auth_realname") : authType == 2 ? drawable("member_auth_master") : 0;
    }
}
