/*
 * Shows a sign-in dialog in a portrait or landscape layout. The user can log in with a phone
 * number and password, or through QQ or WeChat authorization. Phone login checks the input, starts
 * a loading animation, posts JSON to the login endpoint, and onLoginResult parses the reply into a
 * UserData stored on App. Third-party login follows the same pattern: authListener calls
 * getThridLogin, which sends its reply to onThirdResult. Every outcome goes to one
 * OnGuideRegisterListener as an integer code, and show and dismiss also report through
 * onGuideRegisterDismiss. Most buttons act only when a listener is set, so
 * setOnGuideRegisterListener belongs before show.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.pages.PasswordResetPage;
import com.brarador.buddhas.utils.MusicUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideRegisterDialog extends Dialog{

    /**
     * View references are filled by intialize from the layout chosen in the constructor. The
     * landscape and portrait layouts must both define these ids, except selectImage, which is
     * looked up only in portrait.
     */
    FrameLayout         rootFrame         =null; TextView messageText     =null;
    EditText mobileEdit =null; EditText passwordEdit       = null;
    TextView forgetText =null; TextView registerText       = null;
    TextView loginText  =null; ImageView qqImage           = null;
    ImageView wxImage   =null; TextView closeText          = null;
    FrameLayout loadFrame =null; ImageView loadImage       = null;

    /**
     * savePasswprd starts true and is flipped only by the portrait selectImage toggle, so in
     * landscape it stays true. Both login paths write it through setWhetherKeep, which decides
     * whether the password is refilled next time.
     */
    OnGuideRegisterListener mListener=null; boolean savePasswprd=true;
    /**
     * screenMode is 1 for landscape and 0 otherwise. show reads it later to decide whether to
     * raise the keyboard.
     */
    App appDefault = null;     Context mContext= null;       int screenMode=0;

    /**
     * Result codes sent through onGuideRegisterListener: -1 for close, backdrop tap or forgotten
     * password, 1 for register, 0 for a successful login, and 2 for a first-time third-party
     * login. onGuideRegisterDismiss gets false on show and true on dismiss.
     */
    public interface OnGuideRegisterListener{
        void onGuideRegisterListener(int result);
        void onGuideRegisterDismiss(boolean request);
    }

    public GuideRegisterDialog(Context context){
        this(context, 0);
    }

    /**
     * This constructor uses the plain dialogStyle and calls intialize with mode 0 without setting
     * a content view or filling appDefault and mContext, unlike the two-argument constructor.
     */
    protected GuideRegisterDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context, 0);  //自动加载悬浮窗口
    }

    /**
     * loadDrawable is one animation shared by phone login and the authorization callbacks.
     * mHandler is bound to the thread that builds the dialog and is used only for the delayed
     * keyboard in show.
     */
    AnimationDrawable loadDrawable=null; Handler mHandler= new Handler();
    public GuideRegisterDialog(Context context,int screenMode){   //screenMode是否横屏，横屏是1，默认是0
        // Mode 1 selects the landscape style and layout. Any other value gets the portrait ones.
        super(context, screenMode == 1 ? R.style.dialogStyleLiveBottom :R.style.dialog);
        setCanceledOnTouchOutside(true);
        setContentView(screenMode == 1 ?R.layout.dialog_guide_register_landscape : R.layout.dialog_guide_register_portrait);
        // The window is stretched to fill the screen, so rootFrame covers the whole display and a
        // tap outside the form lands on it.
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width=WindowManager.LayoutParams.MATCH_PARENT;
        param.height=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
        // These fields must be set before intialize, which reads appDefault to prefill the inputs.
        appDefault = App.getApplication(); mContext= context;   this.screenMode=screenMode;
        loadDrawable =(AnimationDrawable) context.getResources().getDrawable(R.drawable.ic_loading);
        intialize( context, screenMode);     //自动加载悬浮窗口
    }

    /**
     * Wires the views to their handlers and prefills the form. It runs once per dialog instance.
     */
    private void intialize(Context context, int screenMode){
        //关联界面，事件等等
        rootFrame = (FrameLayout)findViewById(R.id.rootFrame);  messageText = (TextView)findViewById(R.id.messageText);
        mobileEdit = (EditText)findViewById(R.id.mobileEdit);   passwordEdit = (EditText)findViewById(R.id.passwordEdit);
        forgetText = (TextView)findViewById(R.id.forgetText);   registerText = (TextView)findViewById(R.id.registerText);
        loginText = (TextView)findViewById(R.id.loginText);     qqImage =(ImageView) findViewById(R.id.qqImage);
        wxImage = (ImageView)findViewById(R.id.wxImage);        closeText = (TextView)findViewById(R.id.closeText);
        loadFrame = (FrameLayout)findViewById(R.id.loadFrame);  loadImage =(ImageView)findViewById(R.id.loadImage);

        // Only the portrait layout has the underlined close label and the remember-password
        // toggle. The toggle starts selected to match savePasswprd's default of true.
        if(screenMode == 0){     closeText.setText( Html.fromHtml("<u>关闭</u>") );   //设置下划线
            final ImageView selectImage = (ImageView)findViewById(R.id.selectImage);
            selectImage.setSelected(true);
            selectImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage.setSelected(!selectImage.isSelected());
                    savePasswprd=selectImage.isSelected();
                }
            } );
        }

        //绑定事件实例
        rootFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backdrop tap, close, forgot-password and register handlers all do nothing
                // when no listener is set. Each one reports its code before dismissing.
                if(mListener!=null) {
                    mListener.onGuideRegisterListener(-1);
                    hideKeyboard(); dismiss();
                }
            }
        });

        //加载本地默认数据
        mobileEdit.setText(appDefault.getLoginId());
        // The saved login id is always prefilled, but the password only when the keep flag is set.
        // After a third-party login both were saved as empty strings, so the fields come up blank.
        passwordEdit.setText(appDefault.getWhetherKeep() ? appDefault.getLoginPassword():"");
        // Moves the cursor to the end of the prefilled number so typing appends to it.
        mobileEdit.setSelection(mobileEdit.getText().length()); //设置光标位置在最后

        //若是横屏直播间，就不显示这个消息  了
        if(screenMode == 1){

        }else if(messageText !=null){
            // An empty stored login id picks the register-and-gift text, and any stored id picks
            // the log-in-before-watching text.
            messageText.setText(TextUtils.isEmpty(appDefault.getLoginId()) ?"注册登录送福币\n免费供养增欢喜" : "观看之前先登录\n天天走在菩提路");
        }

        //该类是用于对一个可编辑的文本框实时监听，并且做出相应的业务处理。
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String number = mobileEdit.getText().toString();
                //当你输入完之后执行的逻辑
                if(editable.toString().length()==1 && !number.equals("1")){    //手机号码
                    editable.clear();   //需要把输入的内容清除
                }
            }
        });

        //忘记密码
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null) {
                    mListener.onGuideRegisterListener(-1);
                    hideKeyboard(); dismiss();
                    // The listener is notified and the dialog closed before the reset page opens,
                    // so the dialog does not stay on screen behind it.
                    Intent intent = new Intent(mContext, PasswordResetPage.class);
                    mContext.startActivity(intent);  //跳转到重置密码界面
                }
            }
        });

        //普通注册
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null) {
                    mListener.onGuideRegisterListener(1);
                    hideKeyboard(); dismiss();
                }
            }
        });

        //登录账号
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates first so errors show as toasts without a network call. startLogin
                // repeats the same checks because the keyboard's done action calls it directly.
                if(checkInputFormat()) startLogin();    //检测格式和登录
            }
        });

        qqImage.setOnClickListener(new View.OnClickListener() {     //QQ登陆
            @Override
            public void onClick(View v) {
                // Both social buttons make this MusicUtils call before starting authorization.
                MusicUtils.getIntance().setChange(false);
                // mContext must be an Activity here, or the cast throws. The result arrives in
                // authListener.
                UMShareAPI.get(mContext).getPlatformInfo((Activity) mContext, SHARE_MEDIA.QQ, authListener);
            }
        });
        wxImage.setOnClickListener(new View.OnClickListener() { //微信登陆
            @Override
            public void onClick(View v) {
                MusicUtils.getIntance().setChange(false);
                UMShareAPI.get(mContext).getPlatformInfo((Activity) mContext, SHARE_MEDIA.WEIXIN, authListener);
            }
        });

        //关闭按钮
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null) {
                    mListener.onGuideRegisterListener(-1);
                    hideKeyboard(); dismiss();
                }
            }
        });

        //点软键盘执行登录动作
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action skips checkInputFormat and relies on the checks
                // inside startLogin. Returning false lets the editor's default handling go ahead.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    startLogin();
                }
                return false;
            }
        });
    }

    public void setOnGuideRegisterListener(OnGuideRegisterListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: empty phone, phone
     * rejected by RegHelper.isMobileNO, empty password, then password length. A length between 6
     * and 16 inclusive passes, so 5 or 17 characters fail and 16 passes.
     */
    public boolean checkInputFormat(){  //检查校验帐号和密码格式
        String phone=mobileEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        //检测输入手机号码
        if(phone.equals("")){ Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show(); return false; }
        else if(!RegHelper.isMobileNO(phone)){ Toast.makeText(getContext(), "手机号格式不正确", Toast.LENGTH_SHORT).show(); return false; }

        //检测输入密码
        if(password.equals("")){ Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show(); return false;
        }else {  if(password.length() <6 || password.length()>16){ Toast.makeText(getContext(), "密码是6-16位", Toast.LENGTH_SHORT).show(); return false; }
        } return true;
    }

    //弹出手机软件盘
   public void showInputMethod(){
       // Focus is forced on the phone field before asking the input method to show, since
       // showSoftInput targets the focused view.
       mobileEdit.setFocusable(true); mobileEdit.setFocusableInTouchMode(true);
       mobileEdit.requestFocus();
       InputMethodManager inputManager=(InputMethodManager)mobileEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
       inputManager.showSoftInput(mobileEdit,0);
   }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token covers whichever field currently has the keyboard.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    //重写两个方法
    @Override
    public void show(){ super.show();
        // The listener hears false on show and true on dismiss, so it can track whether the dialog
        // is visible.
        if(mListener!=null) mListener.onGuideRegisterDismiss(false);
        //横屏时唤醒软件盘
        if(screenMode == 1){
            // In landscape, the keyboard request is delayed 100 ms so the dialog window is shown
            // and focusable before showSoftInput runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() { showInputMethod(); }
            },100);
        }
    }

    @Override
    public void dismiss() {
        // Handlers already hide the keyboard before dismissing. Hiding again here also covers
        // dismissals from outside touches or other callers.
        super.dismiss(); hideKeyboard();
        if(mListener!=null) mListener.onGuideRegisterDismiss(true);
    }

    //----------------------------------- 普通登录 ---------------------------------------//
    public void startLogin(){
        //1 检测网络 2 检测账号和密码格式   3 加载动画中   4登录交互 5 登录结果
        if(!RegHelper.isNetwork(mContext)){
            Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
        }else{
            final String phone=mobileEdit.getText().toString();
            final String password = passwordEdit.getText().toString();

            //检测输入手机号码
            if(phone.equals("")){ Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show(); return;}
            else if(!RegHelper.isMobileNO(phone)){ Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT).show(); return;}

            //检测输入密码-- 用户密码总位数需要在6到16个字符之间
            if(password.equals("")){ Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show(); return;
            }else {  if(password.length() <6 || password.length()>16){ Toast.makeText(mContext, "密码是6-16位", Toast.LENGTH_SHORT).show(); return;} }
        //真正的登录
            loadImage.setImageDrawable(loadDrawable); loadFrame.setVisibility(View.VISIBLE); loadDrawable.start();
            // The request body carries the phone, the password, the push device token from App and
            // a fixed phonetype value.
            JSONObject json = new JSONObject();
            try{
                json.put("phonenumber", phone); json.put("password", password);
                json.put("devicetoken",  appDefault.getJPushToken()); json.put("phonetype", 2);
            }catch (Exception e) { e.printStackTrace(); }

            // Both outcomes go to onLoginResult. An error passes null so the parser can tell a
            // network failure from a malformed reply.
            HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_LOGIN, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) { onLoginResult(response, password);  } //异常=null
                @Override
                public void onErrorResult(String errorMsg) { onLoginResult(null, password );    }
            });
        }
    }

    //---------------------------------- 登录结果页--------------   ---------------------//
    public void onLoginResult(String response,final String password){
        // The loader is hidden before parsing, so it disappears whatever the outcome.
        loadImage.setImageDrawable(null); loadFrame.setVisibility(View.GONE);
        int error_code=-1;UserData userData=null;  String message=null;
        // A null response makes this parse throw. The catch then sets error_code to -1 and picks
        // the network-exception message, while an unparsable non-null reply gets the
        // JSON-exception message.
        try {  JSONObject json = new JSONObject(response);  error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");  //后台返回的提示字符
            // The profile is built only when error_code is 0 and RegHelper reports a "data"
            // object. Otherwise error_code and the server's message decide the toast.
            if(error_code==0 && RegHelper.getJSONObjectText(json, "data")){ json=json.getJSONObject("data");
                int userid = RegHelper.getJSONInt(json,"userid");
                String username = RegHelper.getJSONString(json,"username");
                String token = RegHelper.getJSONString(json, "token");
                int usertype = RegHelper.getJSONInt(json, "usertype");
                int accounttype =  RegHelper.getJSONInt(json, "accounttype");
                int userlevel = RegHelper.getJSONInt(json, "userlevel");
                int grade = RegHelper.getJSONInt(json, "grade");
                int gradeicon = RegHelper.getJSONInt(json, "gradeicon");
                int templetype = RegHelper.getJSONInt(json, "templetype");
                int authtype = RegHelper.getJSONInt(json, "auth_type");
                String picurl = RegHelper.getJSONString(json, "picurl");
                String nickname = RegHelper.getJSONString(json, "nickname");
                String live_cover = RegHelper.getJSONString(json, "live_cover");
                String phone = RegHelper.getJSONString(json, "phone");
                String anchor_name = RegHelper.getJSONString(json, "anchor_name");
                String guanchan_number = RegHelper.getJSONString(json, "guanchan_number");
                //实例化用户数据
                userData = new UserData( userid, username, token, usertype, accounttype,userlevel, grade, gradeicon,templetype, authtype, picurl, nickname, anchor_name, live_cover,"","",phone,guanchan_number);
            }
        }catch (Exception e) {  e.printStackTrace();
            error_code=-1;
            message = (response==null)? mContext.getResources().getString(R.string.network_exception) : mContext.getResources().getString(R.string.json_exception); }

        //根据返回结果执行回调方法
        if(error_code==0){  appDefault.setUserData(userData);
            //只记录最新一次登录帐号，密码依赖于是否要保存
            appDefault.saveLoginId(userData.getUserphone(), password);
            appDefault.setWhetherKeep(savePasswprd);

            // Success is reported as 0 and the dialog closes only when a listener is set.
            // Otherwise the user data is saved but the dialog stays open.
            if(mListener!=null){
                mListener.onGuideRegisterListener(0);
                hideKeyboard(); dismiss();
            }
        }else { Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show(); }
    }

    //----------------------------------------------------- QQ 与 微信 第三方登陆  --------------------------------------//
    public void getThridLogin(String platform, String name, String iconurl, String openid, String uid){
        // The loader was started by authListener.onStart, so this offline branch has to hide it
        // itself.
        if (!RegHelper.isNetwork(mContext) )
        {
            loadImage.setImageDrawable(null); loadFrame.setVisibility(View.GONE);
            Toast.makeText(mContext, R.string. no_network, Toast.LENGTH_SHORT).show();
        }
        else {
            JSONObject json = new JSONObject();
            try{
                // The body sends the platform tag, open id, truncated nickname, avatar URL, an
                // empty uuid, the push token and phonetype. The key "oppenid" is sent as written.
                json.put("logintype", platform); json.put("oppenid", openid); json.put("nickname", name);
                json.put("picurl", iconurl); json.put("uuid", "");
                json.put("devicetoken", appDefault.getJPushToken()); json.put("phonetype", 2);
            }catch (Exception e) { e.printStackTrace();  }

            // As with phone login, an error result is passed on as null so onThirdResult shows the
            // network-exception message.
            HttpRequest.getInstance().executePost(true, Constants.API_MORE_THIRD_LOGIN, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onThirdResult(response);
                }
                @Override
                public void onErrorResult(String errorMsg) {
                    onThirdResult( null);
                }
            });
        }
    }

    /**
     * Drives the loader around authorization: onStart shows it, onError and onCancel hide it with
     * a toast, and onComplete passes the profile to getThridLogin, which hides it later.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override //授权开始的回调
        public void onStart(SHARE_MEDIA platform) {
            loadImage.setImageDrawable(loadDrawable); loadFrame.setVisibility(View.VISIBLE); loadDrawable.start();
        }

        @Override //授权成功的回调
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Keys are read in order, and a missing key throws and leaves every later value as an
            // empty string. For example, without "iconurl", openid and uid stay "".
            JSONObject jsonObject=new JSONObject(data);
            String name="", iconurl="", openid="", uid="";
            try {   name = jsonObject.getString("name");    iconurl = jsonObject.getString("iconurl");
                openid = jsonObject.getString("openid");    uid = jsonObject.getString("uid");
            } catch (JSONException exception) {  exception.printStackTrace();   }

            // Nicknames longer than 8 characters keep only their first 8, so a 10-character name
            // is cut and an 8-character one is kept whole. Platforms other than QQ and WeChat send
            // no request, and the loader stays visible.
            if(platform.equals(SHARE_MEDIA.QQ)){ getThridLogin("qq", name.length() > 8 ? name.substring(0,8):name,iconurl,openid,uid);
            }else if(platform.equals(SHARE_MEDIA.WEIXIN)){  getThridLogin("weixin", name.length() > 8 ? name.substring(0,8):name,iconurl,openid,uid);
            }
        }

        @Override //授权失败的回调
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            loadImage.setImageDrawable(null); loadFrame.setVisibility(View.GONE);
            Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
        }

        @Override //授权取消的回调
        public void onCancel(SHARE_MEDIA platform, int action) {
            loadImage.setImageDrawable(null); loadFrame.setVisibility(View.GONE);
            Toast.makeText(mContext, "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Parses the third-party login reply the same way as onLoginResult, but also reads isnew and
     * stores no credentials.
     */
    public void onThirdResult(String response){
        loadImage.setImageDrawable(null); loadFrame.setVisibility(View.GONE);
        int error_code=-1; String message=null; int isnew=-1; UserData userData=null;
        try {  JSONObject json = new JSONObject(response);  error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");  //后台返回的提示字符

            if(error_code==0 && RegHelper.getJSONObjectText(json, "data")) {    json=json.getJSONObject("data");
                int userid = RegHelper.getJSONInt(json, "userid");
                int usertype = RegHelper.getJSONInt(json, "usertype");
                int accounttype = RegHelper.getJSONInt(json, "accounttype");
                int userlevel = RegHelper.getJSONInt(json, "userlevel");
                int grade = RegHelper.getJSONInt(json, "grade");
                int gradeicon = RegHelper.getJSONInt(json, "gradeicon");
                int templetype = RegHelper.getJSONInt(json, "templetype");
                int authtype = RegHelper.getJSONInt(json, "auth_type");

                String username = RegHelper.getJSONString(json, "username");
                String nickname = RegHelper.getJSONString(json, "nickname");
                String picurl = RegHelper.getJSONString(json, "picurl");
                String token = RegHelper.getJSONString(json, "token");
                String live_cover = RegHelper.getJSONString(json, "live_cover");
                // isnew stays -1 when the reply has no data object, and a missing key gives
                // whatever RegHelper.getJSONInt returns by default.
                isnew = RegHelper.getJSONInt(json, "isnew");   //判断是否是第一次登陆
                String phone = RegHelper.getJSONString(json, "phone");
                String anchor_name = RegHelper.getJSONString(json, "anchor_name");
                String guanchan_number = RegHelper.getJSONString(json, "guanchan_number");

                //实例化用户数据
                userData = new UserData( userid, username, token, usertype, accounttype,userlevel, grade, gradeicon,templetype, authtype, picurl, nickname, anchor_name, live_cover,"","",phone,guanchan_number);

            }
        }catch (Exception e) {  e.printStackTrace();
            error_code=-1;
            message = (response==null)? mContext.getResources().getString(R.string.network_exception) : mContext.getResources().getString(R.string.json_exception); }

        //根据返回结果执行回调方法
        if(error_code==0){
            appDefault.setUserData(userData);  //记录当前的数据
            //第三方登录不记录帐号和密码
            appDefault.saveLoginId("", "");
            // The keep flag is still written even though the stored password is empty.
            appDefault.setWhetherKeep(savePasswprd);

            if(mListener!=null){
                //0成功，2表示第一次登录
                mListener.onGuideRegisterListener(isnew==1?2:0);
                hideKeyboard(); dismiss();
            }
        }else { Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show(); }
    }

}
