/*
 * Collects and submits a payout account for one of three pay types: 1 and 2 take only an account
 * number, and 3 also takes a bank chosen from a list. onCreate reads the launch extras into
 * fields, sets the text for the pay type, and wires the back, bank and submit handlers. Submit
 * validates the inputs and getAttentionBtn posts them with the stored user's id and token. Both
 * network callbacks go to onFeplyResult, which on success opens BindingStatusPage for a result.
 * onActivityResult then passes a binding flag back to this page's caller.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.ListBankDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SelectObject;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BindingAccountPage extends BaseActivity{

    /**
     * Request code that tags the BindingStatusPage launch so onActivityResult can recognise its
     * reply.
     */
    private static final int BINDINGS_STATUS = 2;

    //界面布局
    TextView appTitle = null;
    TextView nameText = null;
    EditText nameEdit = null;
    LinearLayout bankLayout = null;
    TextView bankText = null;
    TextView accountTitle = null;
    EditText accountEdit = null;
    Button commitBttn = null;
    LinearLayout messageFrame = null;
    TextView messageText = null;

    //加载对话框
    LoadingDialog loadDialog = null;

    //银行卡列表对话框
    ListBankDialog bankDialog = null;

    //启动参数
    int paytype = -1;
    /**
     * An empty realname means the user must type a name; otherwise it is shown read-only and sent
     * as is.
     */
    String realname = "";
    String bankname = "";
    String banknumber = "";
    /**
     * Source for the bank chooser; each entry becomes one dialog option, indexed by position.
     */
    ArrayList<String> banklist = null;
    /**
     * When this is 1, the page uses "change card" wording, and the value is forwarded to the
     * status page.
     */
    int bankChanged = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_account_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        //创建加载对话框
        loadDialog = new LoadingDialog(this);

        //创建银行列表对话框
        bankDialog = new ListBankDialog(this);

        //获取启动参数
        paytype = getIntent().getExtras().getInt("paytype");
        // The launching Intent must carry an extras Bundle, and paytype reads as 0 if absent,
        // which matches none of the branches below. For paytype 3, banknumber must be non-null
        // because its length is read.
        realname = getIntent().getExtras().getString("realname");
        bankname = getIntent().getExtras().getString("bankname");
        banknumber = getIntent().getExtras().getString("banknumber");
        banklist = getIntent().getExtras().getStringArrayList("banklist");
        // Read straight from the Intent with a default of 0, unlike the other extras.
        bankChanged = getIntent().getIntExtra("bankChanged", 0);

        //返回按钮
        ImageView appBack = findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //绑定视图控件
        this.appTitle = findViewById(R.id.appTitle);
        this.nameText = findViewById(R.id.nameText);
        this.nameEdit = findViewById(R.id.nameEdit);
        this.bankLayout = findViewById(R.id.bankLayout);
        this.bankText = findViewById(R.id.bankText);
        this.accountTitle = findViewById(R.id.accountTitle);
        this.accountEdit = findViewById(R.id.accountEdit);
        this.commitBttn = findViewById(R.id.commitBttn);
        this.messageFrame = findViewById(R.id.messageFrame);
        this.messageText = findViewById(R.id.messageText);

        //刷新显示状态
        this.bankLayout.setVisibility(paytype == 3 ? View.VISIBLE : View.GONE);
        // Only types 1 to 3 show the notice. Any other paytype keeps the layout's default title
        // and hints.
        this.messageFrame.setVisibility(paytype == 1 || paytype ==2 || paytype == 3 ? View.VISIBLE : View.GONE);
        // Exactly one of the editable field and the read-only text is visible, depending on
        // whether a real name was passed in.
        this.nameEdit.setVisibility(TextUtils.isEmpty(realname) ? View.VISIBLE : View.GONE);
        this.nameText.setVisibility(!TextUtils.isEmpty(realname) ? View.VISIBLE : View.GONE);
        this.nameText.setText(realname);

        //根据支付类型刷新页面
        if(paytype == 1) {
            this.appTitle.setText("支付宝绑定");
            this.accountEdit.setHint("仅支持本人支付宝账号");
            this.accountTitle.setText("支付宝账号:");
            this.messageText.setText("1.身份证信息同已提交信息保持一致\n2.为保证打款成功支付宝账号必须是自己姓名实名认证的账号");
        } else if(paytype == 2) {
            this.appTitle.setText("微信绑定");
            this.accountEdit.setHint("仅支持本人微信账号");
            this.accountTitle.setText("微信账号:");
            this.messageText.setText("1.身份证信息同已提交信息保持一致\n2.为保证打款成功支付宝账号必须是自己姓名实名认证的账号");
        } else if(paytype == 3) {
            // With bankChanged 1, the title becomes "change bank card" and the button "confirm";
            // any other value uses "bind" wording.
            this.appTitle.setText(bankChanged == 1 ? "更换银行卡" : "绑定银行卡");
            this.commitBttn.setText(bankChanged == 1 ? "确定" : "绑定");
            this.accountEdit.setHint("仅支持本人银行卡账号");
            this.accountTitle.setText("银行卡账号:");
            this.bankText.setText(bankname);
            this.accountEdit.setText(banknumber);
            // Puts the cursor after the prefilled card number so typing appends to it.
            this.accountEdit.setSelection(banknumber.length());
            this.messageText.setText("1.身份证信息同已提交信息保持一致\n2.为保证打款成功银行卡账号必须是自己姓名实名认证的账号");
        }

        //银行输入框点击事件
        this.bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every click; each SelectObject's id is the bank's index
                // in banklist.
                List<SelectObject> datalist = new ArrayList<>();
                for(int i = 0; i < banklist.size(); ++i) {
                    datalist.add(new SelectObject(i, banklist.get(i)));
                }

                bankDialog.setTitle("支持银行");
                bankDialog.setDataList(datalist);
                bankDialog.show();
            }
        });

        //银行选项对话框获取数据
        bankDialog.setOnItemSelectListener(new ListBankDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(SelectObject object) {
                // The chosen name goes into bankText, which is where the submit handler reads it
                // back. A null selection leaves the label unchanged.
                if(object != null) bankText.setText(object.content);
            }
        });

        //提交按钮事件
        this.commitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();

                //获取文本内容
                String account_number = accountEdit.getText().toString().trim();
                // Shadows the field of the same name and reads the label, so it holds either the
                // prefilled bank or the latest selection.
                String bankname = bankText.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();

                //合法性判断
                if(bankname.equals("请选择银行") && paytype == 3) {
                    doToast("请选择银行");
                }
                else if(TextUtils.isEmpty(account_number)) {
                    doToast("请输入账号");
                }
                else if(account_number.length() < 16 && paytype == 3) {
                    doToast("请输入正确的银行卡号");
                }
                else if(TextUtils.isEmpty(realname) && TextUtils.isEmpty(name)) {
                    doToast("请输入真实姓名");
                } else {
                    //发送提交请求
                    getAttentionBtn(paytype, account_number,
                            paytype == 3 ? bankname : "",
                            name.equals("") ? realname : name);
                }
            }
        });
    }

    /**
     * 发送绑定请求
     */
    public void getAttentionBtn(int paytype, final String account_number, String bankname, String realname) {

        //弹出加载对话框
        loadDialog.setLoadingMsg("提交中...");
        // The dialog is dismissed in onFeplyResult, which both callbacks reach.
        loadDialog.show();

        //创建Json对象
        JSONObject json = new JSONObject();
        App app = (App)getApplication();
        UserData user = app.getUserData();
        try {
            // With no stored user, empty userid and token are sent and the server's reply decides
            // the outcome.
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("paytype", paytype);
            json.put("isbind", 1);
            json.put("account_number", account_number);
            json.put("bankname", bankname);
            json.put("realname", realname);
        } catch (Exception e) {
            // A failed put is only logged; the request still goes out with whatever fields were
            // already set.
            e.printStackTrace();
        }

        //发送请求
        HttpRequest.getInstance().executePost(true, Constants.API_BINDINGS_PAGE, json,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(final String response) {
                        // account_number is carried through so the status page can show the bound
                        // account.
                        onFeplyResult(response, account_number);
                    }

                    @Override
                    public void onErrorResult(final String errorMsg) {
                        // Passing null instead of a body makes onFeplyResult choose the
                        // network-exception message.
                        onFeplyResult(null, account_number);
                    }
                }
        );
    }

    //======== 响应事件 =================================================================

    /**
     * 响应请求结果
     */
    public void onFeplyResult(String response, String account_number) {

        //关闭加载对话框
        loadDialog.dismiss();

        //解析json数据
        int error_code = -1;
        // error_code stays -1 when parsing fails, so any unparsable or null response falls through
        // to the error branch.
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            // A null response means the request failed; a non-null one that would not parse means
            // a malformed reply.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        //绑定成功并显示状态页
        if(error_code == 0) {
            // paytype and bankChanged here are the launch values held in the fields, not the
            // method's parameters.
            Intent intent = new Intent(this, BindingStatusPage.class);
            intent.putExtra("paytype", paytype);
            intent.putExtra("account_number", account_number);
            intent.putExtra("bankChanged", bankChanged);
            // Its reply arrives in onActivityResult under BINDINGS_STATUS.
            startActivityForResult(intent, BINDINGS_STATUS);
        }
        //提示错误内容
        else {

            //判断是否需要重新登录
            if(error_code == 2) {

                //清理用户数据
                App app = (App)getApplication();
                // Error code 2 clears the stored user and opens the login page. This page stays
                // open and still shows the server's message.
                app.setUserData(null);

                //打开登录页
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }

            //显示错误信息
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //绑定成功
        if(requestCode == BINDINGS_STATUS && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("binding", false)) {
            // Only a RESULT_OK reply carrying binding true is relayed to the caller before
            // closing. Any other reply leaves this page open so the user can retry.
            Intent intent = new Intent();
            intent.putExtra("binding", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

}
