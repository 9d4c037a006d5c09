/*
 * Shows a full-screen dialog for sending a fubao. It loads limits and balances from the server,
 * checks the count and amount the user types, asks for confirmation, and then posts the send
 * request. setFBSendData starts the flow by storing the user, anchor and live ids and calling
 * getFubaoData. onGetResult stores that reply in fields read later by the checks in onClick and by
 * the breakdown in getFBValues. Confirming calls setFBData, and onSearchResult turns a success
 * into a TCChatEntity for the OnLiveFBSendListener before dismissing. The same screen can swap in
 * a WebView for rule pages, and clickType tracks this so the back control leaves the page before
 * it closes the dialog.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.utils.RegHelper;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Every clickable view in the layout routes to the single onClick below, which branches on the
 * view id.
 */
public class LiveFBSendDialog extends Dialog implements View.OnClickListener {
    OnLiveFBSendListener mListener = null;
    TextView appTitle = null, ruleText = null;
    EditText numberEdit = null;
    TextView numberHint = null;
    EditText amountEdit = null;
    TextView amountHint = null, balanceText = null;
    Button sendBttn = null;
    TextView msgText = null;
    ImageView msgImage = null;
    FrameLayout loadFrame = null;
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    FrameLayout webViewFrame = null, dialogFrame = null;
    ImageView statuImage = null;
    TextView messageText = null;
    Button negativeBttn = null, positiveBttn = null;

    Context mContext = null;
    AnimationDrawable loadDrawable = null;

    /**
     * Each of these seven values stays at its initial value until onGetResult parses a successful
     * reply. Until then nums_max is 0, so the count check in onClick rejects any positive number.
     */
    int nums_max = 0; // 1-福包最多个数
    double amount_min = 0; // 2-福包最小金额
    String rule_url = ""; // 3-福包规则
    double fubao = 0; // 4-福包
    double balance = 0; // 5-余额
    double rmb_balance = 0; // 6-人民币余额
    String tuihui_url = ""; // 7-退回规则

    UserData userData = null;
    /**
     * clickType is 0 for the form, 1 while the rules page is shown and 2 while the return-rules
     * page is shown. errCode is 3 after an insufficient-balance result and 0 after a normal
     * confirmation prompt, and it decides what the positive button does.
     */
    int anchorid = 0, liveid = 0, clickType = 0, errCode = 0;

    String apptitle = "";
    WebView webView = null;

    /**
     * Uses a window sized to match the parent in both directions, so the layout fills the screen.
     * Touches outside the dialog do not cancel it.
     */
    public LiveFBSendDialog(Context context) {
        super(context, R.style.dialog);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_live_fb_send_portrait);
        // 获取dialog的窗口
        WindowManager.LayoutParams param = this.getWindow().getAttributes();
        // 设置dilaog的高度和宽度
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(param);

        mContext = context;
        // One AnimationDrawable is shared by both loading spinners. The request methods attach and
        // start it, and the result handlers detach it.
        loadDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.ic_loading);

        intialize(context);
    }

    /**
     * Unlike the public constructor, this one uses the dialogStyle theme and leaves the window
     * size and outside-touch setting at their defaults. The cancelable and cancelListener
     * arguments are not applied.
     */
    protected LiveFBSendDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        this.setContentView(R.layout.dialog_live_fb_send_portrait);

        mContext = context;
        loadDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.ic_loading);

        intialize(context);
    }

    private void intialize(Context context) {
        ImageView appBack = (ImageView)this.findViewById(R.id.appBack);
        appBack.setOnClickListener(this);
        ruleText = (TextView)this.findViewById(R.id.appRightText);
        ruleText.setText("福包规则");
        msgImage = (ImageView)this.findViewById(R.id.msgImage);
        appTitle = (TextView)this.findViewById(R.id.appTitle);
        appTitle.setText("发福包");
        numberEdit = (EditText)this.findViewById(R.id.numberEdit);
        numberHint = (TextView)this.findViewById(R.id.numberHint);
        amountEdit = (EditText)this.findViewById(R.id.amountEdit);
        amountHint = (TextView)this.findViewById(R.id.amountHint);
        balanceText = (TextView)this.findViewById(R.id.balanceText);
        sendBttn = (Button)this.findViewById(R.id.sendBttn);
        msgText = (TextView)this.findViewById(R.id.msgText);

        loadFrame = (FrameLayout)this.findViewById(R.id.loadFrame);
        loadImage = (ImageView)this.findViewById(R.id.loadImage);
        networkLayout = (LinearLayout)this.findViewById(R.id.networkLayout);
        networkBttn = (TextView)this.findViewById(R.id.networkBttn);
        webViewFrame = (FrameLayout)this.findViewById(R.id.webViewFrame);
        dialogFrame = (FrameLayout)this.findViewById(R.id.dialogFrame);

        statuImage = (ImageView)this.findViewById(R.id.statuImage);
        messageText = (TextView)this.findViewById(R.id.messageText);
        negativeBttn = (Button)this.findViewById(R.id.negativeBttn);
        positiveBttn = (Button)this.findViewById(R.id.positiveBttn);

        // Each hint TextView acts as a placeholder: it is visible only while its EditText is empty
        // and hides once any character is typed.
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                numberHint.setVisibility(TextUtils.isEmpty(charSequence) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                amountHint.setVisibility(TextUtils.isEmpty(charSequence) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ruleText.setOnClickListener(this);
        msgImage.setOnClickListener(this);
        sendBttn.setOnClickListener(this);
        negativeBttn.setOnClickListener(this);
        positiveBttn.setOnClickListener(this);
        // loadFrame and dialogFrame get listeners so that they become clickable overlays.
        // loadFrame has no case in onClick, so taps on it only stop touches from reaching the form
        // underneath.
        loadFrame.setOnClickListener(this);
        networkBttn.setOnClickListener(this);
        dialogFrame.setOnClickListener(this);
    }

    public void setOnLiveFBSendListener(OnLiveFBSendListener l) {
        mListener = l;
    }

    /**
     * Must be called before the dialog is useful, because the ids stored here are sent with both
     * the lookup request and the send request.
     */
    public void setFBSendData(UserData userData, int serverUserId, int liveid) {
        this.userData = userData;
        this.anchorid = serverUserId;
        this.liveid = liveid;

        getFubaoData(userData, anchorid);
	}
	
    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            // When errCode is positive, the earlier check or server reply was insufficient
            // balance. The button then hands errCode 3 to the listener and closes, but only if a
            // listener is set. Otherwise the fields are read again and sent, so edits made while
            // the prompt was open are what gets submitted.
            case R.id.positiveBttn:
                dialogFrame.setVisibility(View.GONE);
                if (errCode > 0) {
                    if (mListener != null) {
                        mListener.onLiveFBSendListener(errCode, userData, null);
                        this.dismiss();
                    }
                } else {
                    int nums = ConvertUtil.convertToInt(numberEdit.getText().toString().trim(), 0);
                    double amount = ConvertUtil.convertToDouble(amountEdit.getText().toString().trim(), 0);
                    setFBData(nums, amount);
                }
                break;
            case R.id.negativeBttn:
                dialogFrame.setVisibility(View.GONE);
                break;
            case R.id.appBack:
                // While a rule page is open, back first walks the WebView history. Once no history
                // is left, it hides the page, restores the form title and rule link, and resets
                // clickType to 0. Only from the form itself does back dismiss the dialog.
                if (clickType == 1 || clickType == 2) {
                    if (webView != null && webView.canGoBack())
                        webView.goBack();
                    else {
                        webViewFrame.setVisibility(View.GONE);
                        ruleText.setVisibility(View.VISIBLE);
                        apptitle = "发福包";
                        appTitle.setText(apptitle);
                        clickType = 0;
                    }
                } else
                    this.dismiss();
                break;
            case R.id.sendBttn:
                hideKeyboard();
                int sendNumber = ConvertUtil.convertToInt(numberEdit.getText().toString().trim(), 0);
                double sendAmount = ConvertUtil.convertToDouble(amountEdit.getText().toString().trim(), 0);
                // The send limit is the sum of all three balances. With fubao 30, balance 50 and
                // rmb_balance 40, the total is 120, so amounts up to 120 pass this check.
                double totalAmount = fubao + balance + rmb_balance;
                // The checks run in a fixed order and only the first failure is reported: count
                // missing, count above nums_max, amount missing, amount below amount_min, then
                // amount above the total balance.
                if (sendNumber <= 0) {
                    Toast.makeText(mContext, "请输入发送福包个数", Toast.LENGTH_SHORT).show();
                } else if (sendNumber > nums_max) {
                    Toast.makeText(mContext, "福包个数最多为"+nums_max+"个", Toast.LENGTH_SHORT).show();
                } else if (sendAmount <= 0) {
                    Toast.makeText(mContext, "请输入福包金额", Toast.LENGTH_SHORT).show();
                } else if (sendAmount < amount_min) {
                    Toast.makeText(mContext, "最小为"+amount_min+"福币", Toast.LENGTH_SHORT).show();
                } else if (sendAmount > totalAmount) {
                    dialogFrame.setVisibility(View.VISIBLE);
                    statuImage.setBackgroundResource(R.drawable.image_currency_lowbalance);
                    messageText.setText("账户余额不足! 请充值!");
                    positiveBttn.setText("前去充值");
                    errCode = 3;
                } else {
                    dialogFrame.setVisibility(View.VISIBLE);
                    statuImage.setBackgroundResource(R.drawable.image_currency_cozy_prompt);
                    // When every check passes, the prompt shows how the amount will be split
                    // across the balances, as built by getFBValues, and nothing is sent until the
                    // positive button is pressed.
                    messageText.setText(Html.fromHtml(getFBValues(sendAmount)));
                    positiveBttn.setText("确定");
                    errCode = 0;
                }
                break;
            case R.id.msgImage:
                clickType = 2;
                setWebViewShow("福包退回规则", tuihui_url);
                ruleText.setVisibility(View.GONE);
                break;
            case R.id.dialogFrame:
                dialogFrame.setVisibility(View.GONE);
                break;
            case R.id.appRightText:
                clickType = 1;
                setWebViewShow("福包规则", rule_url);
                ruleText.setVisibility(View.GONE);
                break;
            // The retry control lives in networkLayout, which getFubaoData shows when no network
            // is detected. Pressing it repeats the whole lookup with the stored user and anchor.
            case R.id.networkBttn:
                getFubaoData(userData, anchorid);
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();

        // The listener is told false when the dialog shows and true when it dismisses, so it can
        // track visibility.
        if (mListener != null)
            mListener.onLiveFBDismiss(false);
    }

	@Override
	public void dismiss() {
        // The keyboard is hidden before super.dismiss so that the decor view's window token is
        // read while the window is still attached.
        hideKeyboard();

        super.dismiss();

        if (mListener != null)
            mListener.onLiveFBDismiss(true);
	}

    private void setWebViewShow(String title, String url) {
        // 检测 dialog 和 activity 的状态
        if (this.isShowing() && (this.getContext() != null) ) {
            // apptitle is the fallback title. WebChromesClient shows it whenever a page reports an
            // empty title.
            apptitle = title;
            if (webView != null) {
                webViewFrame.removeView(webView);
                webView = null;
            }
            webViewFrame.setVisibility(View.VISIBLE);
            webView = new WebView(this.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            webView.setLayoutParams(params);
            WebSettings webSet = webView.getSettings();
            webSet.setJavaScriptEnabled(true);
            // 设置缓存
            webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 允许访问文件
            webSet.setAllowFileAccess(true);
            // 载入链接
            webView.loadUrl(url);
            // 返回当前页面（这样就不会被webview默认调起系统浏览器了）
            webView.setWebViewClient(new WebviewClient());
            webView.setWebChromeClient(new WebChromesClient());

            if (webViewFrame != null)
                webViewFrame.addView(webView);
        }
    }

	public void getFubaoData(final UserData userData, final int ancthorid) {
        // With no network, only the retry layout is shown and no request is made, so the limits
        // and balances keep their previous values.
        networkLayout.setVisibility(RegHelper.isNetwork(mContext) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(mContext.getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(mContext)) {
            loadImage.setImageDrawable(loadDrawable);
            loadFrame.setVisibility(View.VISIBLE);
            loadDrawable.start();
            JSONObject json = new JSONObject();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                // The anchor id is sent under the key ancthorid. Both requests use this exact key
                // name.
                json.put("ancthorid", ancthorid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_FUBAO_FUBAO_VIEW, json,
                    new HttpRequest.ResultListener() {
                        public void onRightResult(String result) {
                            // A failed request reaches the same handler with a null result, so one
                            // method covers both outcomes.
                            onGetResult(result);
                        }

                        public void onErrorResult(String errorMsg) {
                            onGetResult(null);
                        }
                    });
        }
	}
	
	public void onGetResult(String result) {
		loadImage.setImageDrawable(null);
		loadFrame.setVisibility(View.GONE);
		// error_code starts at -1, so any failure to parse falls through to the toast branch
		// unless the catch sets a message.
		int error_code = -1;
		String message = "", notice = "", notice_button = "";
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			
			if (error_code == 0) {
				// If the reply has error_code 0 but no data object, the fields keep their old
				// values and the UI below is still refreshed from them.
				if (RegHelper.getJSONObjectText(json, "data")) {
					json = json.getJSONObject("data");
					
					nums_max = RegHelper.getJSONInt(json, "nums_max");
					amount_min = RegHelper.getJSONDouble(json, "amount_min");
					rule_url = RegHelper.getJSONString(json, "rule_url");
					notice = RegHelper.getJSONString(json, "notice");
					notice_button = RegHelper.getJSONString(json, "notice_button");
					fubao = RegHelper.getJSONDouble(json, "fubao");
					balance = RegHelper.getJSONDouble(json, "balance");
					rmb_balance = RegHelper.getJSONDouble(json, "rmb_balance");
					tuihui_url = RegHelper.getJSONString(json, "tuihui_url");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			// result == null picks the network-exception message for a failed request. Any other
			// parse failure picks the JSON-exception message.
			message = mContext.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if (error_code == 0) {
            numberHint.setText("福包个数最多为"+nums_max+"个");
            // This pattern shows no fraction digits and rounds half-even, so an amount_min of 12.5
            // appears as 12 and 13.5 appears as 14.
            amountHint.setText("最小为"+new DecimalFormat("############0").format(amount_min)+"福币");
            // The rule link and the return-rules image are shown only when the server sent a
            // non-empty URL for each.
            ruleText.setVisibility(TextUtils.isEmpty(rule_url) ? View.GONE : View.VISIBLE);
            msgImage.setVisibility(TextUtils.isEmpty(tuihui_url) ? View.GONE : View.VISIBLE);
            balanceText.setText(notice);
            msgText.setText(notice_button);
		} else if (error_code == 2 && mListener != null) {
            mListener.onLiveFBSendListener(error_code, userData, null);
            this.dismiss();
        } else {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the count and amount that onClick read. Both are also captured for the callback so
	 * that onSearchResult can build the chat entity from the values actually sent.
	 */
	public void setFBData(final int sendNumber, final double sendAmount) {
		if (!RegHelper.isNetwork(mContext))
			Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
		else {
			loadImage.setImageDrawable(loadDrawable);
			loadFrame.setVisibility(View.VISIBLE);
			loadDrawable.start();
			JSONObject json = new JSONObject();
			try {
				json.put("userid", userData == null ? "" : userData.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				json.put("ancthorid", anchorid);
				json.put("liveid", liveid);
				json.put("nums", sendNumber);
				json.put("amount", sendAmount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true, Constants.API_FUBAO_GIVE_FUBAO, json,
					new HttpRequest.ResultListener() {
						public void onRightResult(String result) {
                            onSearchResult(result, sendNumber, sendAmount);
						}

						public void onErrorResult(String errorMsg) {
                            onSearchResult(null, sendNumber, sendAmount);
						}
					});
		}
	}
	
	/**
	 * Handles the send reply. Success builds a TCChatEntity from the reply's id, icon and
	 * description plus the sent count and amount. Code 3 reopens the insufficient-balance prompt,
	 * code 2 is forwarded, and anything else is shown as a toast.
	 */
	public void onSearchResult(String result, int sendNumber0, double sendAmount0) {
		loadImage.setImageDrawable(null);
		loadFrame.setVisibility(View.GONE);
		int error_code = -1, id = 0;
		String message = "", icon = "", desccontent = "";
		try {
			JSONObject json = new JSONObject(result);
			Log.e("--Post--", "onSendResult: "+result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			
			if (error_code == 0) {
				if (RegHelper.getJSONObjectText(json, "data")) {
					json = json.getJSONObject("data");
					id = RegHelper.getJSONInt(json, "id");
					icon = RegHelper.getJSONString(json, "icon");
					desccontent = RegHelper.getJSONString(json, "desccontent");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = mContext.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if (error_code == 0) {
			// A successful send is acted on only when a listener is set. Without one, the inputs
			// are not cleared and the dialog stays open.
			if (mListener != null) {
                numberEdit.setText("");
                amountEdit.setText("");
                TCChatEntity entity = new TCChatEntity();
                entity.setGiftId(id);
                entity.setGiftUrl(icon);
                entity.setGiftNumber(sendNumber0);
                // The price is cast to int, which truncates toward zero, so an amount of 12.9 is
                // reported as 12.
                entity.setGiftPrice((int)sendAmount0);
                entity.setGiftName("福包");
                entity.setGiftAnim(0);
                entity.setMultiple("1");
                entity.setGiftContext(desccontent);
                mListener.onLiveFBSendListener(error_code, userData, entity);
				this.dismiss();
			}
		} else if (error_code == 3) {
            dialogFrame.setVisibility(View.VISIBLE);
            statuImage.setBackgroundResource(R.drawable.image_currency_lowbalance);
            messageText.setText("账户余额不足! 请充值!");
            positiveBttn.setText("前去充值");
            // Setting errCode to 3 makes the next positive-button press report insufficient
            // balance to the listener instead of sending again.
            errCode = 3;
        } else if (error_code == 2 && mListener != null) {
            mListener.onLiveFBSendListener(error_code, userData, null);
            this.dismiss();
        } else
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
	}
	
	/**
	 * Builds the HTML confirmation lines. The amount is drawn first from fubao, then from balance,
	 * and the remainder goes on the last line. For example, with fubao 30, balance 50 and
	 * sendAmount 100, the lines are -30 and -50 with a remainder of -20. Lines are joined by <br>
	 * only when another line follows.
	 */
	private String getFBValues(double sendAmount) {
		String msgf = "";
		if (fubao > 0) {
			if (fubao >= sendAmount) {
				msgf += "<font color='#fc9153'>我的福包: -" + new DecimalFormat("############0").format(sendAmount) + "福币</font>";
			} else {
				msgf += "<font color='#fc9153'>我的福包: -" + new DecimalFormat("############0").format(fubao) + "福币</font><br>";
				// payBanlance is what fubao cannot cover. With sendAmount 100 and fubao 30, it is
				// 70.
				double payBanlance = sendAmount - fubao;
				if (balance > 0) {
					if (balance >= payBanlance) {
						msgf += "<font color='#fc9153'>我的账户: -" + new DecimalFormat("############0").format(payBanlance) + "福币</font>";
					} else {
						msgf += "<font color='#fc9153'>我的账户: -" + new DecimalFormat("############0").format(balance) + "福币</font><br>";
						msgf += "<font color='#fc9153'>我的扶持: -" + new DecimalFormat("############0").format(payBanlance - balance) + "福币</font>";
					}
				} else {
					msgf += "<font color='#fc9153'>我的扶持: -" + new DecimalFormat("############0").format(payBanlance) + "福币</font>";
				}
			}
		} else {
			// When fubao is zero or negative, the split starts directly from balance. If balance
			// is also not positive, the whole amount goes on the last line.
			if (balance > 0) {
				if (balance >= sendAmount) {
					msgf += "<font color='#fc9153'>我的账户: -" + new DecimalFormat("############0").format(sendAmount) + "福币</font>";
				} else {
					msgf += "<font color='#fc9153'>我的账户: -" + new DecimalFormat("############0").format(balance) + "福币</font><br>";
					msgf += "<font color='#fc9153'>我的扶持: -" + new DecimalFormat("############0").format(sendAmount - balance) + "福币</font>";
				}
			} else {
				msgf += "<font color='#fc9153'>我的扶持: -" + new DecimalFormat("############0").format(sendAmount) + "福币</font>";
			}
		}
		return msgf;
	}

	/**
	 * onLiveFBSendListener receives 0 with an entity after a sent fubao, and 2 or 3 with a null
	 * entity. onLiveFBDismiss follows show and dismiss.
	 */
	public interface OnLiveFBSendListener {
		void onLiveFBSendListener(int err_code, UserData userData, TCChatEntity entity); // 0 --> 发送成功 3 --> 余额不足
		void onLiveFBDismiss(boolean isDismiss);
	}

	private class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 在这里设置将要打开的URL
			view.loadUrl(url);
			// Returning true after loading the URL into the same view stops the WebView from
			// handing the link to another app.
			return true;
		}
	}

	private class WebChromesClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String titles) {
			super.onReceivedTitle(view, titles);
            // The page's own title replaces the header when it has one. An empty title falls back
            // to apptitle, which is set when the page is opened.
            appTitle.setText(TextUtils.isEmpty(titles) ? apptitle : titles);
		}
	}

}
