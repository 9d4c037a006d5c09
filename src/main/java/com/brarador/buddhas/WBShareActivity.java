package com.brarador.buddhas;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博分支跳转
 */

public class WBShareActivity extends WBShareCallBackActivity{

}
