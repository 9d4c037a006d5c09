// Stand-in for the Umeng Sina Weibo share callback activity (Weibo is not installed here, so no callback comes).
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
