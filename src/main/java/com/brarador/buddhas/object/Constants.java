/*
 * Holds the app's shared fixed values: text-length limits for names, the fast-click interval,
 * folder names, the provider authority and the server endpoint URLs. Each URL is App.DOMAIN_PUBLIC
 * plus "/api.php?c=<controller>&a=<action>", and the live-server calls add an "&la=<sub-action>"
 * part. The static block computes the crash-log folder and creates it on disk. Java runs static
 * field initializers and the static block in the order they appear, once, when the class is first
 * initialized. Reading the non-final CRASH_DIR triggers that initialization. Reading an inlined
 * compile-time constant such as Max_Name or AUTHORITY does not.
 */
package com.brarador.buddhas.object;

import android.os.Environment;

import com.brarador.buddhas.App;

import java.io.File;

/**
 * 常量管理类
 */

public class Constants {

    /***************************************     以下为页面显示  ********************************************/
    /**
     * 直播间昵称最大字数
     */
    public static final int Max_Name = 8;
    /**
     * 个人中心：昵称最大字数
     */
    public static final int Max_Nick_Name = 16;
    /**
     * 个人中心：直播间名称最大字数
     */
    public static final int Max_Anchor_Name = 20;

    //个人中心：直播间法号最大字数
    public static final int Max_Fahao = 20;
    /***************************************     以下为通用设置  ********************************************/
    // 快速点击的区间 单位毫秒
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * 基本目录
     */
    public static final String BASE_FILE = "/guanchan/";


    /**
     * 应用基本目录
     */
    public static final String BASE_APP = "观禅";

    // 手机错误LOG存放路径
    public static String CRASH_DIR;


    //获取 Provider 的 authorities ,需要在 AndroidManifest 里面设置一致
    public static final String AUTHORITY = "com.brarador.buddhas.provider";

    static {
        // A runtime exception that escaped a static initializer would surface as
        // ExceptionInInitializerError, and every later use of this class would then fail,
        // including all the URL constants below. Catching Exception here lets initialization
        // finish even when the storage path or version lookup fails. The catch does not cover
        // Errors, so those still propagate.
        try {
            // Concatenating the File returned by getExternalStorageDirectory() with a String uses
            // the File's path text. App.getVersionName() is appended directly after "crash" with
            // no separator, so each version gets its own folder. For example, a storage root
            // "/storage/emulated/0" and version "2.1" give
            // "/storage/emulated/0//guanchan//crash2.1/". The doubled slashes stay in the
            // CRASH_DIR string itself, and the trailing "/" lets callers append a file name
            // directly. If this line throws, CRASH_DIR keeps its default of null.
            CRASH_DIR = Environment.getExternalStorageDirectory() + "//guanchan//crash"
                    + App.getVersionName() + "/";
            // java.io.File normalizes the path it is given and collapses repeated separators on
            // Unix-style systems such as Android, so the doubled slashes in CRASH_DIR name the
            // same folder here. CRASH_DIR is assigned before this File is built, so a failure from
            // here on still leaves the computed path in CRASH_DIR.
            File file = new File(CRASH_DIR);
            // The existence check skips creation on every later launch of the same version,
            // because the folder only has to be made once per version name.
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders, such as the "guanchan" folder
                // under the storage root. It reports failure by returning false rather than
                // throwing, and that result is not checked. If the folder cannot be created, for
                // example when storage is not writable, CRASH_DIR still holds the path and no
                // exception reaches the catch below.
                file.mkdirs();
            }
        } catch (Exception e) {
            // The stack trace goes only to standard error and no other recovery happens. After
            // this point CRASH_DIR is null if the path could not be built, or holds the path if
            // the failure came later from the File calls, such as a SecurityException from exists
            // or mkdirs. Code that reads CRASH_DIR has to handle both cases.
            e.printStackTrace();
        }

    }

    /**
     * 刷新房间直播列表
     */
    public static final String SVR_POST_LIVE_PLAYER_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=FetchList";
    // 通过APP模拟进入TIM群
    public static final String SVR_POST_ENTER_GROUP = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=EnterGroup";
    // 通过APP模拟退出TIM群
    public static final String SVR_POST_QUIT_GROUP = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=QuitGroup";
    // 刷新TIM群成员列表（所有人都可以调用）
    public static final String SVR_POST_FETCH_GROUP_MEMBER_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=FetchGroupMemberList";
    //上传图片到我们的服务器
    public static final String SVR_POST_IMAGE_PICTURE = App.DOMAIN_PUBLIC + "/api.php?c=My&a=changeHeadImg";
    // 获取腾讯云用户签名
    public static final String API_TENCENT_SIGN = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=UserSig";
    // 请求直播推流地址
    public static final String API_LIVE_PUSHER_URL = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=RequestLVBAddr";
    // 修改直播状态
    public static final String SVR_POST_CHANGE_STATUS_SERVER = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=ChangeStatus";

    //获取 COS 鉴权 签名
    public static final String SVR_POST_COS_SIGN = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=GetCOSSign";
    //禁播
    public static final String SVR_LIVE_FORBID = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=ForbidLive";
    //赠送缘力
    public static final String SVR_LIVE_YUANLIGIFT_ADD = App.DOMAIN_PUBLIC + "/api.php?c=Gift&a=yuanliGiftAdd";

    //下载更新地址
    public static final String URL_APP_HUPDATE = App.DOMAIN_PUBLIC + "/api.php?c=Appset&a=versionUpdate";
    //提交错误
    public static final String API_ERROR_UPDATE = App.DOMAIN_PUBLIC + "/api.php?c=Appset&a=bugAdd";

    //下载计数
    public static final String API_LOADER_UPDATE = App.DOMAIN_PUBLIC + "/api.php?c=My&a=downloadCount";

    //应用开启 用户登录记录，统计
    public static final String API_APP_CENSUS = App.DOMAIN_PUBLIC + "/api.php?c=Appset&a=addUserlog";
    //用户端直播间封面上传记录
    public static final String API_LIVE_COVER_CHANGED = App.DOMAIN_PUBLIC + "/api.php?c=My&a=tapeModify";
    //获取启动页资源 图片或视频
    public static final String API_APP_START_ADVERTISEMENT = App.DOMAIN_PUBLIC + "/api.php?c=Index&a=startAd";

    /*注册登录等接口*/

    //  注册
    public static final String API_BUDDHAS_REGISTER = App.DOMAIN_PUBLIC + "/api.php?c=User&a=register";
    //  验证码
    public static final String API_BUDDHAS_REGISTER_CODE = App.DOMAIN_PUBLIC + "/api.php?c=User&a=sendRegisterCode";
    // 登录
    public static final String API_BUDDHAS_LOGIN = App.DOMAIN_PUBLIC + "/api.php?c=User&a=login";
    // 退出登录
    public static final String API_LOGIN_LOGIN = App.DOMAIN_PUBLIC + "/api.php?c=User&a=loginOut";
    //重置登录密码
    public static final String API_RESET_LOGIN_PWD = App.DOMAIN_PUBLIC + "/api.php?c=My&a=changePassword";
    //忘记密码
    public static final String API_FORGET_PWD = App.DOMAIN_PUBLIC + "/api.php?c=User&a=resetPassword";
    //忘记密码验证码
    public static final String API_FORGET_PWD_CODE = App.DOMAIN_PUBLIC + "/api.php?c=User&a=sendResetpasswordCode";
    //修改登录密码
    public static final String API_RESET_PASSWORD_CODE = App.DOMAIN_PUBLIC + "/api.php?c=User&a=resetPasswordOne";


    /*-----------------------------     首页     ----------------------------------*/
    //获取首页菜单  请求直播的分类信息
    public static final String API_FIRST_MENU = App.DOMAIN_PUBLIC + "/api.php?c=Index&a=getMenu";
    //  首页上部推荐数据
    public static final String API_FIRST_MENU_ITEM = App.DOMAIN_PUBLIC + "/api.php?c=Index&a=indextop";
    //Banner 轮播 数据列表
    public static final String API_BANNER_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Index&a=bannerList";
    //预约专区里的轮播图详情
    public static final String API_BESPEAK_DETAIL = App.DOMAIN_PUBLIC + "/api.php?c=Index&a=yuyueDetail";
    // 获取 专题数据 轮播图
    public static final String API_SPECILA_BANNER_DETAIL = App.DOMAIN_PUBLIC + "/api.php?c=Index&a=zhuantiBanner";
    //  获取 提示下弹窗广告
    public static final String API_POP_UPWINDOW_BANNER = App.DOMAIN_PUBLIC + "/api.php?c=Index&a=indexPopup";


    //首页 获取未读消息 跟动会未读 次数
    public static final String API_FIRST_MESSAGE_NUM = App.DOMAIN_PUBLIC + "/api.php?c=My&a=unreadRemind";
    //获取礼物
    public static final String API_GIFT_LIST_NEW = App.DOMAIN_PUBLIC + "/api.php?c=Gift&a=gListNew";
    //获取用户的礼物包
    public static final String API_GET_USER_PACKAGE = App.DOMAIN_PUBLIC + "/api.php?c=Gift&a=xsgiftList";
    //赠送礼物
    public static final String API_GIFT_GIVE = App.DOMAIN_PUBLIC + "/api.php?c=gift&a=gGive";
    //我的点播或者，获取直播的点播视频
    public static final String API_OLD_LIVE = App.DOMAIN_PUBLIC + "/api.php?c=live&a=oldLive";

    //获取IM群列表
    public static final String API_GET_GROUP_INFO = App.DOMAIN_PUBLIC + "/api.php?c=TimRest&a=groupGetGroupInfo";
    // 获取直播初始信息
    public static final String API_GET_PLAYER_INFO = App.DOMAIN_PUBLIC + "/api.php?c=live&a=initInfo";
    // 获取直播间红包点赞送礼飘评论
    public static final String API_GET_LIVE_HOT_MESSAGE = App.DOMAIN_PUBLIC + "/api.php?c=TimRest&a=sysMsgList";
    //直播间信息
    public static final String API_GET_LIVE_ROOM_INFO = App.DOMAIN_PUBLIC + "/api.php?c=live&a=liveRoomInfo";
    //直播回放数据
    public static final String API_GET_PLAYBACK_INFO = App.DOMAIN_PUBLIC + "/api.php?c=live&a=tapeInfo";
    // 获取排行榜。金钱排行榜,
    public static final String API_GET_RANKING_LIST = App.DOMAIN_PUBLIC + "/api.php?c=live&a=topGift";
    //直播间的排行榜的接口
    public static final String API_GET_RANKING_LIST_LIVE = App.DOMAIN_PUBLIC + "/api.php?c=live&a=topGiftNew";
    //缘力排行榜
    public static final String API_GET_RANKING_LIST_YUANLI = App.DOMAIN_PUBLIC + "/api.php?c=live&a=topYuanli";
    // 获取举报询息
    public static final String API_GET_REPORT_INFORMATION = App.DOMAIN_PUBLIC + "/api.php?c=Gift&a=informView";
    //提交举报信息
    public static final String API_GET_REPORT_COMMIT = App.DOMAIN_PUBLIC + "/api.php?c=Gift&a=informAction";

    //全体禁言
    public static final String API_GROUP_FORBID_ALL = App.DOMAIN_PUBLIC + "/api.php?c=TimRest&a=groupForbidAll";
    //禁言
    public static final String API_GROUP_FORBID_SEND_MSG = App.DOMAIN_PUBLIC + "/api.php?c=TimRest&a=groupForbidSendMsg";
    //语音
    public static final String API_LIVE_VOICE = App.DOMAIN_PUBLIC + "/api.php?c=live&a=liveVoice";
    //返回的禁言名单
    public static final String API_GAG_LIST_INFO = App.DOMAIN_PUBLIC + "/api.php?c=TimRest&a=groupGetGroupShuttedUin";
    //分享
    public static final String API_SHARE = App.DOMAIN_PUBLIC + "/api.php?c=Share&a=fenxiang";

    //直播回看列表
    public static final String API_LIVE_SHOW_TAPE = App.DOMAIN_PUBLIC + "/api.php?c=My&a=liveShowTape";
    //直播回看删除
    public static final String API_LIVE_SHOW_DEL = App.DOMAIN_PUBLIC + "/api.php?c=my&a=tapeDel";
    //直播回看的删除
    public static final String API_LIVE_VIDEO_DELETE = App.DOMAIN_PUBLIC + "/api.php?c=My&a=tapeDelete";
    //回看 评论 获取 评论列表
    public static final String API_REPLAY_MSG = App.DOMAIN_PUBLIC + "/api.php?c=TimRest&a=groupGroupMsgTape";

    //直播间更新直播间推流
    public static final String API_LIVE_ROOM_PUSH = App.DOMAIN_PUBLIC + "/api.php?c=My&a=liveroomPush";
    // 播主用户管理的会员列表
    public static final String API_ANCHOR_MEMBER_MANAGER = App.DOMAIN_PUBLIC + "/api.php?c=live&a=managerSet";
    //  播主搜索管理员
    public static final String API_ANCHOR_MEMBER_SEARCH = App.DOMAIN_PUBLIC + "/api.php?c=live&a=searchPerson";
    //播主设置管理员
    public static final String API_ANCHOR_SET_MANAGER = App.DOMAIN_PUBLIC + "/api.php?c=live&a=managerModify";
    //播主获取被管理员禁言列表
    public static final String API_MEMBER_GAG_LIST = App.DOMAIN_PUBLIC + "/api.php?c=live&a=shutupSet";
    //播主设置禁言列表
    public static final String API_MEMBER_SET_GAG = App.DOMAIN_PUBLIC + "/api.php?c=live&a=shutupModify";

    //判断用户是否能直播
    public static final String API_CHECK_MEMBER_STATUS = App.DOMAIN_PUBLIC + "/api.php?c=live&a=checkUserLiveStatus";

    // 消息： 所有消息删除
    public static final String API_MSG_DELETE_ALL = App.DOMAIN_PUBLIC + "/api.php?c=My&a=messageDeleteAll";
    // 系统消息： 所有消息删除
    public static final String API_SYS_DELETE_ALL = App.DOMAIN_PUBLIC + "/api.php?c=Message&a=sysMsgDelAll";
    //每日任务数
    public static final String API_GET_DAILY_NUMS = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=dailyTaskNums";

    //判断用户是否可以连麦
    public static final String API_LINKMIC_CHECK = App.DOMAIN_PUBLIC + "/api.php?c=live&a=checkLinkMicPermission";
    //删除连麦
    public static final String API_LINKMIC_DEL = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=delLinkMic";
    //播主的连麦列表
    public static final String API_LINKMIC_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=linkMicList";
    //播主副播的请求连麦地址
    public static final String API_LINKMIC_QEQUEST = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=RequestLVBAddrForLinkMic";

    //播主副播的请求连麦播放地址
    public static final String API_LINKMIC_QEQUESTPLAYURL = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=server&la=RequestPlayUrlWithSignForLinkMic";
    //播主设置连麦权限
    public static final String API_LINKMIC_SET_PERMISSION = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=setLinkMicPermission";
    //播主连麦混流接口
    public static final String API_LINKMIC_MIXLIVE = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=mixStream";
    //直播间底部的banners
    public static final String API_LIVE_BANNERS = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=liveBanners";
    //直播间的推荐列表
    public static final String API_LIVE_RECOMMEND = App.DOMAIN_PUBLIC + "/api.php?c=Homepage&a=recommendUserLive";

    //直播间的类型
    public static final String API_LIVE_TYPE = App.DOMAIN_PUBLIC + "/api.php?c=live&a=liveType";
    //回向接口
    public static final String API_LIVE_HUIXIANG = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=huixiang";
    //播主中心。个人主页详情
    public static final String API_LIVE_USERINFO = App.DOMAIN_PUBLIC + "/api.php?c=Homepage&a=userInfo";
    //特殊礼物座位弹窗
    public static final String API_LIVE_SPECIALGIFT = App.DOMAIN_PUBLIC + "/api.php?c=Share&a=specialGiftPopup";
    //直播间机器人设置
    public static final String API_LIVE_ROBOT_CONFIG = App.DOMAIN_PUBLIC + "/api.php?c=live&a=liveRobotSet";






    /*---------------------------  充值---------------------------*/


    //充值方式
    public static final String API_RECHARGE_MODE_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Payorder&a=index";
    //  融宝 pay
    public static final String API_PAY_RONGBAO_CREATE_ORDER = App.DOMAIN_PUBLIC + "/api.php?c=Payorder&a=createOrder";
    //我的收益接口
    public static final String API_MY_EARNINGS = App.DOMAIN_PUBLIC + "/api.php?c=My&a=myEarnings";
    //我的收益记录接口
    public static final String API_MY_EARNINGS_LOGS = App.DOMAIN_PUBLIC + "/api.php?c=My&a=myEarningsLogs";
    //支付方式
    public static final String API_MY_PAYMENT = App.DOMAIN_PUBLIC + "/api.php?c=Payorder&a=payType";
    //充值
    public static final String API_RECHARGE_DEFAULT = App.DOMAIN_PUBLIC + "/api.php?c=Payorder&a=payAction";

    //直播获取用户余额
    public static final String API_GET_USER_BALANCE = App.DOMAIN_PUBLIC + "/api.php?c=Live&a=userBalance";


    /*---------------------------  更多 --------------------------*/
    //个人中心 首页
    public static final String API_BUDDHAS_MORE_INDEX = App.DOMAIN_PUBLIC + "/api.php?c=My&a=index";
    /**
     * This value is the exact same URL as API_FORGET_PWD_CODE, and also as
     * API_BUDDHAS_SECOND_FRAGRANT_LIST, API_BUDDHAS_SECOND_FRUIT_LIST and
     * API_BUDDHAS_SECOND_OIL_LIST: controller User, action sendResetpasswordCode. A request sent
     * through any of these constants reaches the same server action. Each is a separate literal,
     * so editing one does not change the others. The same pattern appears elsewhere:
     * API_OTHER_LIST and API_THIRD_HOME are both Xiuxing/indextop, and API_FIND_DYNAMIC_LIST and
     * API_MASTER_DYNAMIC_LIST differ only in the action name.
     */
    public static final String API_BUDDHAS_MORE_INFORMATION = App.DOMAIN_PUBLIC + "/api.php?c=User&a=sendResetpasswordCode";
    // 个人中心-- 关注
    public static final String API_BUDDHAS_MORE_CONCERN = App.DOMAIN_PUBLIC + "/api.php?c=My&a=attentionList";

    // 个人中心  ---   关注消息推送
    public static final String API_BUDDHAS_CONCERN_PUSH = App.DOMAIN_PUBLIC + "/api.php?c=My&a=attentionPush";
    // 个人中心-- 个人主页获取
    public static final String API_BUDDHAS_MORE_PERSON_HOME = App.DOMAIN_PUBLIC + "/api.php?c=My&a=personHome";
    // 个人中心-- 功德余额 - 功德记录
    public static final String API_BUDDHAS_MORE_VOUCHER_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Payorder&a=payLogs";
    // 个人中心-- 商家申请简介
    public static final String API_BUDDHAS_MORE_BRINF = App.DOMAIN_PUBLIC + "/api.php?c=My&a=applyAnchor";
    // 个人中心-- 申请成为主播
    public static final String API_BUDDHAS_MORE_APPLY_VIEW = App.DOMAIN_PUBLIC + "/api.php?c=My&a=applyAnchorView";
    //  申请成为主播提交接口
    public static final String API_APPLY_ANCHOR_SUBBMIT = App.DOMAIN_PUBLIC + "/api.php?c=My&a=applyAnchorAction";



    //消息- 交易消息删除
    public static final String API_MESSAGE_CHANGE = App.DOMAIN_PUBLIC + "/api.php?c=My&a=messageDelete";
    //消息- 交易消息接口(免打扰)
    public static final String API_MESSAGE_SHUTUP = App.DOMAIN_PUBLIC + "/api.php?c=My&a=messageShutup";
    //消息 交易消息 列表
    public static final String API_MESSAGE_LIST = App.DOMAIN_PUBLIC + "/api.php?c=My&a=messageList";
    //消息 交易消息 详情
    public static final String API_MESSAGE_DETAIL = App.DOMAIN_PUBLIC + "/api.php?c=My&a=messageDetail";

    //系统消息列表
    public static final String API_SYSTEM_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Message&a=sysMsgList";
    //系统消息详情
    public static final String API_SYSTEM_DATA = App.DOMAIN_PUBLIC + "/api.php?c=Message&a=sysMsgDetail";
    //系统消息删除
    public static final String API_SYSTEM_DEL = App.DOMAIN_PUBLIC + "/api.php?c=Message&a=sysMsgDel";



    //预约直播列表 关注预约主播按钮的接口
    public static final String API_BOOKING_FOLLOW_BTN = App.DOMAIN_PUBLIC + "/api.php?c=My&a=attention";
    //预约直播影响播主推荐列表
    public static final String API_BOOKING_RECOM_LIST = App.DOMAIN_PUBLIC + "/api.php?c=My&a=bookingRecommend";
    //预约发布获取数据
    public static final String API_BOOKING_FABULIST = App.DOMAIN_PUBLIC + "/api.php?c=Yuyue&a=fabuList";
    //预约发布提交接口
    public static final String API_BOOKING_FABUDETAIL = App.DOMAIN_PUBLIC + "/api.php?c=Yuyue&a=fabuDetail";
    //预约直播列表査
    public static final String API_BOOKING_LIST = App.DOMAIN_PUBLIC + "/api.php?c=My&a=bookingList";
    //预约直播列表 预约主播or取消预约按钮的接口
    public static final String API_BOOKING_LEAV_BTN = App.DOMAIN_PUBLIC + "/api.php?c=My&a=booking";
    //预约直播详情的接口
    public static final String API_BOOKING_DETAIL = App.DOMAIN_PUBLIC + "/api.php?c=My&a=bookingDetail";
    //判断预约主播是否开播
    public static final String API_BOOKING_STATUS = App.DOMAIN_PUBLIC + "/api.php?c=my&a=checkBookingLiveStatus";

    //我的反馈意见上次图片接口
    public static final String API_FEEDBACK = App.DOMAIN_PUBLIC + "/api.php?c=My&a=addFeedback";
    //恢复用户反馈 发送信息
    public static final String API_MESSAGE_REPLY = App.DOMAIN_PUBLIC + "/api.php?c=My&a=message";
    //个人中心--基本信息页面
    public static final String API_PERSONAL_INFO = App.DOMAIN_PUBLIC + "/api.php?c=User&a=InfoProfile";
    //个人中心--基本信息修改
    public static final String API_UPDATE_INFO = App.DOMAIN_PUBLIC + "/api.php?c=User&a=modifyProfile";
    //个人中心--注册修改个人信息修改
    public static final String API_REGISTER_UPDATE_INFO = App.DOMAIN_PUBLIC + "/api.php?c=My&a=updateInfo";
    //个人中心--获取省市县列表
    public static final String API_AREA_LIST = App.DOMAIN_PUBLIC + "/api.php?c=User&a=areaList";
    //获取提现的相关信息
    public static final String API_WITH_PAGE = App.DOMAIN_PUBLIC + "/api.php?c=My&a=tixianView";
    //获取绑定页面的详情
    public static final String API_BINDINGS_PAGE = App.DOMAIN_PUBLIC + "/api.php?c=My&a=tixianBind";
    //提现申请
    public static final String API_BINDINGS_APPLY = App.DOMAIN_PUBLIC + "/api.php?c=My&a=tixianApply";
    //绑定信息的列表
    public static final String API_BINDINGS_APPLY_LIST = App.DOMAIN_PUBLIC + "/api.php?c=My&a=tixianList";
    //更多 -- 菜单-- 邀请有奖 主页
    public static final String API_MORE_INVITEATION_INDEX = App.DOMAIN_PUBLIC + "/api.php?c=Invite&a=index";
    //更多 -- 菜单-- 邀请有奖 兑换提交
    public static final String API_EXCHANGE_SUBMIT = App.DOMAIN_PUBLIC + "/api.php?c=Invite&a=gdtoamount";
    //更多 -- 菜单-- 邀请记录
    public static final String API_EXCHANGE_RECORD = App.DOMAIN_PUBLIC + "/api.php?c=Invite&a=inviteFriendsLog";
    //更多 -- 菜单-- 赚钱记录
    public static final String API_EARN_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Invite&a=accountLog";
    // 个人中心 --- 主播 ----  搜索管理员
    public static final String API_ANCHOR_SEARCH_PERSON = App.DOMAIN_PUBLIC + "/api.php?c=My&a=searchPerson";
    //更多 -- 菜单-- 设置- 点击绑定手机号的  接口
    public static final String API_MORE_BUND = App.DOMAIN_PUBLIC + "/api.php?c=User&a=bindPhone";
    //更多 -- 菜单-- 设置- 绑定手机号的  接口
    public static final String API_MORE_BUND_BTN = App.DOMAIN_PUBLIC + "/api.php?c=User&a=bindPhoneAction";

    //第三方登录
    public static final String API_MORE_THIRD_LOGIN = App.DOMAIN_PUBLIC + "/api.php?c=User&a=otherLogin";



    //慈善提示文字
     public static final String API_PROMPT_DATA = App.DOMAIN_PUBLIC + "/api.php?c=Charity&a=tishiText";
    //查看某个播主动态列表
    public static final String  API_MASTER_DYNAMIC_LIST = App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=getMasterDynamicList";
    //发布动态
    public static final String  API_RELEASE_DYNAMIC = App.DOMAIN_PUBLIC + "/api.php?c=Dynamic&a=releaseDynamic";
    //广场动态评论接口
    public static final String  API_RELEASE_COMMENT = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=commentDynamic";

    //动态列表
    public static final String  API_DYNAMIC_LIST = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=getDynamicList";
    //动态第一进入的动态列表
    public static final String  API_FIRST_DYNAMIC_LIST = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=getDynamicListByAtt";
    //动态详情
    public static final String  API_DYNAMIC_DATA = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=getDynamic";
    //删除动态
    public static final String  API_DYNAMIC_DEL = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=deleteDynamic";
    //动态点赞
    public static final String  API_DYNAMIC_PRAISE = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=praiseDynamic";
    //删除自己动态评论
    public static final String  API_DYNAMIC_DEL_COMMENT = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=deleteDynamicComment";
    //我的动态粉丝列表
    public static final String  API_DYNAMIC_FANS_LIST = App.DOMAIN_PUBLIC + "/api.php?c=My&a=fansList";
    //动态是否由新评论
    public static final String  API_DYNAMIC_COMMEN_TIP = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=getDynamicNewCommenTip";
    //是否由新评论、赞动态的评论列表
    public static final String API_DYNAMIC_COMMENT_LIST = App.DOMAIN_PUBLIC + "/api.php?c=dynamic&a=getNewCommentList";






    /*---------------------------  第二季  ---------------------------------*/
    //第二季  我的供养

    //我的供养数据
    public static final String API_BUDDHAS_SECOND_PLEASE = App.DOMAIN_PUBLIC + "/api.php?c=Gift&a=myTribute";
    //盈利列表--- 消耗列表
    public static final String API_BUDDHAS_SECOND_PLEASE_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Gift&a=tributeList";
    // 我要供养页面--获取供佛的数据
    public static final String API_BUDDHAS_SECOND_PLEASE_ADD = App.DOMAIN_PUBLIC + "/api.php?c=Gift&a=addTribute";

    //第二季--- 供香列表--
    public static final String API_BUDDHAS_SECOND_FRAGRANT_LIST = App.DOMAIN_PUBLIC + "/api.php?c=User&a=sendResetpasswordCode";
    //第二季--- 供果列表--
    public static final String API_BUDDHAS_SECOND_FRUIT_LIST = App.DOMAIN_PUBLIC + "/api.php?c=User&a=sendResetpasswordCode";
    //第二季--- 供油列表--
    public static final String API_BUDDHAS_SECOND_OIL_LIST = App.DOMAIN_PUBLIC + "/api.php?c=User&a=sendResetpasswordCode";

    //第二季云  -- 经文接口
    //经文&法器  目录列表
    public static final String API_SCRIPTURE_MENU_LIST = App.DOMAIN_PUBLIC + "/api.php?c=CloudFile&a=categoryList";
    //经文阅读列表
    public static final String API_CLOUD_EBOOK_LIST = App.DOMAIN_PUBLIC + "/api.php?c=CloudFile&a=ebookList";
    //第二季云  -- 音频 视频文件
    //音频视频播放列表
    public static final String API_BUDDHAS_SECOND_MUSIC_LIST= App.DOMAIN_PUBLIC + "/api.php?c=CloudFile&a=musicList";
    //音频视频播放导航
    public static final String API_BUDDHAS_SECOND_MUSIC_CATEGORY= App.DOMAIN_PUBLIC + "/api.php?c=CloudFile&a=musicCategory";

    //第三季--佛历
    public static final String API_BUDDHAS_THIRD_CANLENER = App.DOMAIN_PUBLIC + "/api.php?c=Acalendar&a=calendarMonth";
    //第三季--慈善页面接口
    public static final String API_CHARITY_INDEX = App.DOMAIN_PUBLIC + "/api.php?c=Charity&a=index";
    //第三季--慈善基金账户明细
    public static final String API_CHARITY_ACCOUNT_DETAIL = App.DOMAIN_PUBLIC + "/api.php?c=Charity&a=accountDetail";
    //第三季--慈善基金账户---我的慈善账户
    public static final String API_CHARITY_ACCOUNT_DETAIL_MY = App.DOMAIN_PUBLIC + "/api.php?c=Charity&a=accountDetailMy";
    //第三季--慈善项目介绍列表
    public static final String API_CHARITY_VIEW = App.DOMAIN_PUBLIC + "/api.php?c=Charity&a=charityView";
    //第三季--慈善项目介绍详情
    public static final String API_CHARITY_VIEW_INFO = App.DOMAIN_PUBLIC + "/api.php?c=Charity&a=charityViewInfo";
    //第三季--慈善赞助
    public static final String API_CHARITY_APPLY = App.DOMAIN_PUBLIC + "/api.php?c=Charity&a=applyCharity";
    //第三季--修行介绍
    //修行首页->修行领域列表接口
    public static final String API_THIRD_MENU = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=indexMenu";
    //修行首页->顶部数据接口
    public static final String API_THIRD_HOME = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=indextop";
    //修行领域详情接口
    public static final String API_XIUXING_POSITION_VIEW = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=positionView";
    //法师列表
    public static final String API_FIGURE_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=peopleList";
    //法师详情
    public static final String API_FIGURE_DETAIL = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=peopleDetail";
    //法师详情列表
    public static final String API_FIGURE_DETAIL_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=peopleDetailList";

    //视频列表
    public static final String API_VIDEO_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=videoList";
    //视频详情内容
    public static final String API_VIDEO_LIST_DETAILS = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=videoDetail";

    //音频列表
    public static final String API_AUDIO_LIST = App.DOMAIN_PUBLIC + "/api.php?c=XiuxingAJ&a=audioList";
    //音频详情
    public static final String API_MUSIC_PLAYER_DATA = App.DOMAIN_PUBLIC + "/api.php?c=XiuxingAJ&a=getAudio";

    //经文列表
    public static final String API_SCRIPTURE_LIST = App.DOMAIN_PUBLIC + "/api.php?c=XiuxingAJ&a=jingwenList";
    //经文详情
    public static final String API_SCRIPTURE_LIST_DETAILS = App.DOMAIN_PUBLIC + "/api.php?c=XiuxingAJ&a=getJingwen";
    //我的收藏菜单列表 修行模块的 -- 菜单类目
    public static final String API_MY_ENSHRINE_MENU = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=myFavoritesColumn";
    //我的收藏列表
    public static final String API_MY_ENSHRINE_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=myFavoritesList";
    //修行模块 音频，经文- 添加收藏
    public static final String API_THIRD_ENSHRINE = App.DOMAIN_PUBLIC + "/api.php?c=XiuxingAJ&a=collect";
    //修行模块 搜索接口
    public static final String API_THIRD_SEARCH = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=search";
    //法师简介接口
    public static final String API_FIGURE_INTRODUCE = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=peopleContent";

    //专辑和课程的列表
    public static final String API_OTHER_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Xiuxing&a=indextop";

    // 供品修行 - 供奉完成提交接口
    public static final String API_FUBAO_GIVE_FUBAO = App.DOMAIN_PUBLIC + "/api.php?c=Fubao&a=giveFubao";
    //获取 福报数据接口 福报 拜佛页所需要的数据  福报列表
    public static final String API_FUBAO_FUBAO_VIEW = App.DOMAIN_PUBLIC + "/api.php?c=Fubao&a=fubaoView";
    //每日一供  供奉水果 和 拜佛 的福报数据 数据所需
    public static final String API_FUBAO_GETFUBAO_ONE = App.DOMAIN_PUBLIC + "/api.php?c=Fubao&a=getFubaoOne";
    //拜佛 按拜佛 获取福报 接口
    public static final String API_FUBAO_GETFUBAO = App.DOMAIN_PUBLIC + "/api.php?c=Fubao&a=getFubao";

    //寺院列表
    public static final String API_BUDDHISM_TEMPLE_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=templeList";
    //寺院详情
    public static final String API_BUDDHISM_TEMPLE_DETAIL = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=templeDetail";
    //寺院 关注 或 取消关注
    public static final String API_BUDDHISM_TEMPLE_ATTENTION = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=templeAttention";
    //个人主页 寺院 关注列表
    public static final String API_BUDDHISM_TEMPLE_ATTENTION_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=templeAttentionList";
    //寺院 关键词列表
    public static final String API_BUDDHISM_SEARCH_KEY_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=searchKeyList";
    //寺院群列表
    public static final String API_BUDDHISM_TEMPLE_JOIN = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=templeJoin";
    // 供养-- 提供供养的寺院 ---列表
    public static final String API_SUPPORT_LIST_TEMPLE_SAMBO = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=gongyangListSiyuan";
    // 供养-- 寺院 获取静修地址
    public static final String API_SUPPORT_TEMPLE_GET = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=gongyangSiyuan";
    //查询是否能 供养，是否添加了供物
    public static final String API_IS_CAN_GONGYANG = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=isCanGongyang";
    //供养-- 寺院 提交地址
    public static final String API_SUPPORT_TEMPLE_SET = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=gongyangSiyuanSubmit";
    // 供养-- 供品分类的获取
    public static final String API_SUPPORT_SAMBO_CATEGORY = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=gongpinCategory";
    // 供养-- 供品大分类的获取
    public static final String API_SUPPORT_SAMBO_ONE = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=gongyangOne";
    // 供养-- 选中大的分类 供品分类
    public static final String API_SUPPORT_SAMBO_TWO = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=gongyangTwo";
    // 供养-- 选中大的分类 中间分类获取列表
    public static final String API_SUPPORT_SAMBO_THREE = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=gongyangThree";
    // 供养-- 开始供养后数据的提交
    public static final String API_SUPPORT_SAMBO_SUBMIT = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=gongyangSubmit";
    //我的供养  盈功或者消功的列表
    public static final String API_SUPPORT_MYSELF = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=myGongyang";
    //我的供养  用户设置供品的回向详情
    public static final String API_SUPPORT_MYSELF_DETAIL = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=myGongyangDetail";
    //我的供养  用户一键去除上次结果  (清空功德)
    public static final String API_SUPPORT_MYSELF_CLEAR = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=myGongyangDel";
    //切换城市的列表
    public static final String API_CITY_LIST = App.DOMAIN_PUBLIC + "/api.php?c=Faxian&a=cityList";

    //广场的动态类型
    public static final String API_FIND_DYNAMIC_GET_TYPE= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=getType";
    //广场的类型 的滚动分类
    public static final String API_FIND_DYNAMIC_CATE_GORY= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=category";
    //广场 所有动态列表
    public static final String API_FIND_DYNAMIC_LIST= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=getDynamicList";
    //广场  发布动态
    public static final String API_FIND_RELEASE_DYNAMIC= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=releaseDynamic";
    //广场 动态的 详情
    public static final String API_FIND_GET_DYNAMIC= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=getDynamic";
    //广场 动态 评论 按钮
    public static final String API_FIND_DYNAMIC_NEW_COMMENTIP= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=getDynamicNewCommenTip";
    //获取 新的评论列表
    public static final String API_FIND_DYNAMIC_NEW_COMMEN_LIST= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=getNewCommentList";
    //获取 评论 评论的评论列表 评论按钮（自己或者其他人）
    public static final String API_FIND_DYNAMIC_COMMENT_DATA= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=commentDynamic";
    //广场 动态  举报详情
    public static final String API_FIND_DYNAMIC_REPORT= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=reportDynamic";
    //删除自己新的评论
    public static final String API_FIND_DYNAMIC_COMMENT_DEL= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=deleteDynamicComment";
    //点赞动态
    public static final String API_FIND_DYNAMIC_PRAISE= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=praiseDynamic";
    // 个人中心 -- 删除我的动态
    public static final String API_MORE_DYNAMIC_DEL= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=deleteDynamic";
    // 个人中心 -  当前地址可编辑修改
    public static final String API_UPDATE_DYNAMIC_LIST= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=dynamicEdit";
    // 个人中心 -  当前申请认证资料
    public static final String API_MORE_APPLICATION_FOR_CERTIFICATION= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=authContent";
    //  个人中心 -  发布提交资料
    public static final String API_MORE_RELEASE_CONTENT= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=releaseContent";
    // 个人中心 -  实名认证
    public static final String API_MORE_REAL_AUTH= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=realAuth";
    // 个人中心 -  随喜提交
    public static final String API_FIND_SUIXI_SUBMIT= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=suixiSubmit";
    // 个人中心 - 用户信息
    public static final String API_FIND_USER_INFO= App.DOMAIN_PUBLIC + "/api.php?c=FaxianDynamic&a=userInfo";
    //更多 参与
    public static final String API_MORE_PARTAKE= App.DOMAIN_PUBLIC+  "/api.php?c=FaxianDynamic&a=MyDynamic";
    //我的 报名与审核中
    public static final String API_MORE_APPLY_SIGN= App.DOMAIN_PUBLIC+"/api.php?c=FaxianDynamic&a=apply";
    // 当我--供养 - 后台中是否有供养可接收
    public static final String API_FIND_SUPPORT_NUMS= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=jieshouNums";
    // 供养 -- 寺院接受列表
    public static final String API_FIND_SUPPORT_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongyangList";
    // 供养 -- 寺院点击领取接受
    public static final String API_FIND_SUPPORT_RECEIVE= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongyangJieshou";
    // 供养 -- 回向详情
    public static final String API_FIND_SUPPORT_BACK_DETAIL= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongyangHuixiang";
    // 供养 -- 回向提交
    public static final String API_FIND_SUPPORT_BACK_DETAIL_SUBMIT= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongyangHuixiangSubmit";


    // 寺院 -- 供品列表
    public static final String API_FIND_TRIBUTE_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongpinList";
    // 寺院 -- 供品价格
    public static final String API_FIND_TRIBUTE_PRICE= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongpinPrice";
    // 寺院 -- 供品设置提交
    public static final String API_FIND_TRIBUTE_DAYSET_SUBMIT= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongpinSetSubmit";
    //  寺院 --  验证寺院 供物系统是否开通
    public static final String API_FIND_TRIBUTE_USING= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongpinUsing";
    //  寺院 -- - 寺院端的价格展示
    public static final String API_FIND_TRIBUTE_SET= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongpinSet";
    //  寺院 -- - 每日上限展示
    public static final String API_FIND_TRIBUTE_DAYSET= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=gongpinDaySet";

    //我的寺院 -- 供品收益汇总
    public static final String API_FIND_TEMPLE_SETTLEMENT= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=jiesuanIndex";
    //我的寺院 -- 结算记录
    public static final String API_FIND_TEMPLE_INCOME_LOG= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=jiesuanLogs";
    //我的寺院 -- 设置信息详情
    public static final String API_FIND_TEMPLE_SET_DETAIL= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=templeModifyDetail";
    //我的寺院 -- 主持法师修改
    public static final String API_FIND_TEMPLE_MASTER_UPDATE= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=templeMasterUpdate";
    //我的寺院 -- 寺院简介更新
    public static final String API_FIND_TEMPLE_INTRODUCE= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=templeUpdate";
    //我的寺院 -- 寺院图片
    public static final String API_FIND_TEMPLE_PICLIST= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=templePicList";
    //我的寺院 -- 寺院图片更新
    public static final String API_FIND_TEMPLE_PICUPDATE= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=templePicUpdate";
    //我的寺院 -- 寺院获取用户搜索
    public static final String API_FIND_SEARCH_USER= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=searchUser";

    //我的寺院 -- 寺院指定管理员列表
    public static final String API_FIND_TEMPLE_MANAGER_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=templeManagerList";

    //我的寺院 -- 寺院设置管理员接口
    public static final String API_FIND_TEMPLE_MANAGER_SET= App.DOMAIN_PUBLIC+"/api.php?c=Faxian&a=templeManager";
    //寺院 -- 内容申请接口
    public static final String API_FIND_TEMPLE_APPLAY_MANAGER= App.DOMAIN_PUBLIC+"/api.php?c=FaxianDynamic&a=applyManage";
    //寺院 -- 申请内容接口
    public static final String API_FIND_TEMPLE_APPLAY_LIST= App.DOMAIN_PUBLIC+"/api.php?c=FaxianDynamic&a=applyList";
    //寺院 -- 申请内容编辑接口
    public static final String API_FIND_TEMPLE_APPLAY_EDIT= App.DOMAIN_PUBLIC+"/api.php?c=FaxianDynamic&a=editApply";
    //直播界面 --- 主播开播
    public static final String API_LIVE_ROOM_CREATED= App.DOMAIN_PUBLIC+"/api.php?c=live&a=create";
    //直播界面 - 主播发送通知
    public static final String API_LIVE_SEND_NOTICE= App.DOMAIN_PUBLIC+"/api.php?c=live&a=setLiveNotice";

    /*---------------------------------专题接口的api 接口---------------------------------------------*/
    //专题 首页接口
    public static final String API_SPECIAL_HOME= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=index";
    //二级专题接口
    public static final String API_SPECIAL_SON_MENU= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=sonMenu";
    //专题主播的列表
    public static final String API_SPECIAL_ANCHOR_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=anchorList";
    //专题主播的 详情 包啊信息列表 与 资讯的列表
    public static final String API_SPECIAL_ANCHOR_DETAILS= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=anchorDetails";
    //专题搜索接口
    public static final String API_SPECIAL_SEARCH= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=ztsearch";
    //  直播间消息
    public static final String API_LIVE_MSG = App.DOMAIN_PUBLIC + "/api.php?c=TimRest&a=liveMsg";
    //回放进来 给主播的随喜
    public static final String API_REPLAY_REJOICE_DATA= App.DOMAIN_PUBLIC+"/api.php?c=Gift&a=huifangSuixi";
    //回放进来后 接口提交
    public static final String API_REPLAY_REJOICE_SUBMIT= App.DOMAIN_PUBLIC+"/api.php?c=Gift&a=huifangSuixiSubmit";


    //首页。广场的数据
    public static final String API_HOME_FOLLOW_DATA= App.DOMAIN_PUBLIC+"/api.php?c=FaxianDynamic&a=indexAttention";
    //首页--预约 列表
    public static final String API_HOME_BESPEAK_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Index&a=yuyueList";
    //亲近会员的 详情
    public static final String API_HOME_MEMBER_DATA= App.DOMAIN_PUBLIC+"/api.php?c=Homepage&a=userPersonHome";
    //亲近会员 作为播主版 亲近会员 列表
    public static final String API_INTIMITY_ANCHOR_MEMBER= App.DOMAIN_PUBLIC+"/api.php?c=Homepage&a=qinjinList";
    //亲近值列表
    public static final String API_INTIMITY_VALUES= App.DOMAIN_PUBLIC+"/api.php?c=Homepage&a=qinjinzhi";
    //亲近值添加接口
    public static final String API_INTIMITY_ADD= App.DOMAIN_PUBLIC+"/api.php?c=Homepage&a=qinjinzhiAdd";
    //主播 个人主页
    public static final String API_HOME_ANCHOR_DATA= App.DOMAIN_PUBLIC+"/api.php?c=Homepage&a=anchorHome";
    //主播回看列表
    public static final String API_HOME_ANCHOR_LIVE= App.DOMAIN_PUBLIC+"/api.php?c=Homepage&a=tapeList";
    //相关动态列表
    public static final String  API_DYNAMIC_PARTAKE_DATA= App.DOMAIN_PUBLIC+"/api.php?c=FaxianDynamic&a=relationDynamicList";


    //我关注的列表
    public static final String  API_FOLLOW_ANCHOR_MEMBER= App.DOMAIN_PUBLIC+"/api.php?c=Homepage&a=myAttentionList";


    //爱心缘记录列表
    public static final String  API_GOODGOLD_MYSELF_DATA= App.DOMAIN_PUBLIC+"/api.php?c=Charity&a=myCharity";
    //爱心缘记录 - 爱心会员列表
    public static final String  API_GOODGOLD_AIXIN_RECORD= App.DOMAIN_PUBLIC+"/api.php?c=Charity&a=aixinList";

    //修行第一个首页接口
    public static final String API_HOME_REPAIR= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=index";

    //修行 心得列表
    public static final String API_REPAIR_XINDE_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=xinDeList";
    //修行 心得添加
    public static final String API_REPAIR_XINDE_ADD= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=xinDeAdd";

    //修行记录
    public static final String API_REPAIR_RECORD_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=recordList";
    //修行记录添加
    public static final String API_REPAIR_RECORD_ADD= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=record";
    //修行 添加课诵 标题 (背景音乐的种类)
    public static final String API_REPAIR_JAPA_TITLE_ADD= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=songTitleAdd";
    //修行  课诵标题 删除
    public static final String API_REPAIR_JAPA_TITLE_DEL= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=songTitleDel";
    //修行  课诵标题列表
    public static final String API_REPAIR_JAPA_TITLE_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=songTitleList";
    //修行  登台课诵列表
    public static final String API_REPAIR_JAPA_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=songList";
    //修行  书库列表
    public static final String API_REPAIR_SHUKU_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=shuKuList";
    //修行  音乐来源列表
    public static final String API_REPAIR_MUSIC_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=daZuoBackGround";
    //修行  超荐列表
    public static final String API_REPAIR_CHAOJING_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=chaoJingList";
    //修行  超荐主题列表列表
    public static final String API_REPAIR_CHAOJING_DETAIL_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=chaoJingDetailList";
    //修行  超荐详情
    public static final String API_REPAIR_CHAOJING_PIC_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=chaoJingPicList";
    //修行  超荐见证
    public static final String API_REPAIR_CHAOJING_SAVE= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=chaoJingSave";
    //修行  回向详情
    public static final String API_REPAIR_HUIXIANG_DETAIL= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=huixiangDetail";
    //修行  回向详情提交
    public static final String API_REPAIR_HUIXIANG_CONTENT= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=huiXiangContent";
    //修行  书籍下载
    public static final String API_REPAIR_BOOK_DOWNLOADED= App.DOMAIN_PUBLIC+"/api.php?c=Xiu&a=downloadBook";


    /********首页接口**********/
    //首页 新版 公共菜单接口
    public static final String API_HOME_FIRST_MENU= App.DOMAIN_PUBLIC+"/api.php?c=Index&a=tagIndex";
    //首页 轮播图的横幅接口
    public static final String API_HOME_BANNER_MENU= App.DOMAIN_PUBLIC+"/api.php?c=Index&a=bannerData";
    //首页 直播接口
    public static final String API_HOME_FIRST_LIVE= App.DOMAIN_PUBLIC+"/api.php?c=Index&a=live";
    //首页 点播或者 回看接口
    public static final String API_HOME_FIRST_VIDEO= App.DOMAIN_PUBLIC+"/api.php?c=Index&a=tape";
    //首页底部专题的列表
    public static final String API_HOME_SPECIAL= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=indexNew";

    // 首页  资讯的列表
    public static final String API_NEWS_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=zixunList";
    // 首页  资讯的详情
    public static final String API_NEWS_DETAILS= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=zixunDetail";

    //  首页  资讯 评论提交
    public static final String API_SPECIAL_COMMENT_ADD= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=addComment";
    //  首页 评论删除
    public static final String API_SPECIAL_COMMENT_DEL= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=delComment";
    //专题  报道列表
    public static final String API_SPECIAL_BAODAO_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=templateBaodaoList";
    //专题 视频列表
    public static final String API_SPECIAL_VIDEO_LIST= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=templateVideoList";
    //专题 视频详情
    public static final String API_SPECIAL_VIDEO_DETAILS= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=templateVideoDetail";
    //专题 新闻&视频评论汇总
    public static final String API_SPECIAL_COMMENT_ALL= App.DOMAIN_PUBLIC+"/api.php?c=Zhuanti&a=allCommentList";
    /***********有赞*************/
    //有赞 获取token
    public static final String API_YOUZAN_TOKEN= App.DOMAIN_PUBLIC+"/api.php?c=Youzan&a=initToken";
    //有赞 会员登录接口
    public static final String API_YOUZAN_LOGIN= App.DOMAIN_PUBLIC+"/api.php?c=Youzan&a=login";
    //有赞 获取会员积分接口
    public static final String API_YOUZAN_GET_POINTS= App.DOMAIN_PUBLIC+"/api.php?c=Youzan&a=getPoints";
    //有赞  会员积分兑换
    public static final String API_YOUZAN_EXCHANGE_POINTS= App.DOMAIN_PUBLIC+"/api.php?c=Youzan&a=addPoints";
}
