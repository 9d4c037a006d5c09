/*
 * Full-screen dialog that takes an integer amount and an optional name, checks the amount against
 * a configurable range, and passes both to a listener. The constructor inflates the layout and
 * binds every view and button handler, so the setters below can be called right after
 * construction. The positive button validates the input and reports problems by toast. On success
 * it calls OnRejoiceListener with the stored ids, clears both fields and dismisses. The negative
 * button only clears and dismisses, and since back presses and outside touches are ignored, the
 * buttons are the only way to close it.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;

/**
 * 随喜 dialog
 */
public class IWillRejoiceDialog extends Dialog {
    FrameLayout nameFrame = null;
    EditText nameEdit = null;
    EditText amountEdit = null;
    TextView msgText = null;
    TextView rightMText = null;

    Button negativeButton = null;
    View lineView = null;
    Button positiveButton = null;

    /**
     * Inclusive amount bounds set through setInputRange; a bound of 0 is skipped by the
     * positive-button checks, so 0 means no limit on that side.
     */
    int input_min;
    int input_max;

    OnRejoiceListener listener = null;
    /**
     * Ids handed back to the listener exactly as stored by setRejoiceData; both stay 0 if it is
     * never called.
     */
    int rejoice_id = 0;
    int dynamic_id = 0;
    /**
     * Word placed into every validation toast; setToastMsg replaces it.
     */
    String toastMsg = "随喜";

    public IWillRejoiceDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    protected IWillRejoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public IWillRejoiceDialog(Context context) {
        this(context, 0);
    }

    private void intialize(Context context) {
        // Together with the onKeyDown override, neither outside taps nor the back key can close
        // the dialog.
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_iwill_rejoice);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        nameFrame = (FrameLayout) findViewById(R.id.nameFrame);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        amountEdit = (EditText) findViewById(R.id.amountEdit);
        msgText = (TextView) findViewById(R.id.msgText);
        rightMText = (TextView) findViewById(R.id.rightMText);

        negativeButton = (Button) findViewById(R.id.negativeButton);
        lineView = findViewById(R.id.lineView);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed on every press, whether or not validation then passes.
                hideKeyBoard();
                try {
                    String amount_text = amountEdit.getText().toString().trim();
                    String name_text = nameEdit.getText().toString().trim();
                    // Checks run in order: empty, below minimum, above maximum, then delivery, and
                    // the first failing check shows its toast and stops.
                    if (TextUtils.isEmpty(amount_text)) {
                        Toast.makeText(getContext(), "请输入"+toastMsg+"金额", Toast.LENGTH_SHORT).show();
                    } else if (input_min!=0 && Long.parseLong(amount_text)<input_min) {
                        Toast.makeText(getContext(), toastMsg+"最小金额为" + input_min + "福币", Toast.LENGTH_SHORT).show();
                    } else if (input_max!=0 && Long.parseLong(amount_text)>input_max) {
                        Toast.makeText(getContext(), toastMsg+"最大金额为" + input_max + "福币", Toast.LENGTH_SHORT).show();
                    } else if (listener!=null) {
                        // The amount is passed as the trimmed text, not as the parsed number.
                        listener.onRejoiceListener(rejoice_id, name_text, amount_text, dynamic_id);

                        // Clearing the fields before dismissing means a reused instance opens
                        // empty.
                        amountEdit.setText("");
                        nameEdit.setText("");
                        dismiss();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), "输入格式错误，请输入整数...", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               amountEdit.setText("");
                nameEdit.setText("");
                dismiss();
            }
        });
    }

    /**
     * Passing true hides the negative button and its divider, leaving only the positive button.
     */
    public void setSingleButton(boolean isSingle){
        negativeButton.setVisibility(isSingle?View.GONE:View.VISIBLE);
        lineView.setVisibility(isSingle?View.GONE:View.VISIBLE);
    }

    public void setNameEdit(boolean isName){
        nameFrame.setVisibility(isName?View.VISIBLE:View.GONE);
    }

    public void setAmountEdit(String amount){
       amountEdit.setText(amount);
    }

    public void setInputRange(int min,int max){
        this.input_min = min;
        this.input_max = max;
    }

    public void setToastMsg(String msg){
        this.toastMsg = msg;
    }

    public void setRejoiceData(int id, int dynamic_id){
        this.rejoice_id = id;
        this.dynamic_id = dynamic_id;
    }

    public void setMessageGravity(int gravity){
        msgText.setGravity(gravity);
    }

    /**
     * Both message setters make their view visible, and no setter in this class hides them again.
     */
    public void setMessageLeft(String mLeft){
        msgText.setVisibility(View.VISIBLE);
        msgText.setText(mLeft);
    }
    public void setMessageRight(String mRight){
        rightMText.setVisibility(View.VISIBLE);
        rightMText.setText(mRight);
    }

    public void setPositiveButton(String lable){
        positiveButton.setText(lable);
    }

    public void setNegativeButton(String lable){
        negativeButton.setText(lable);
    }

    public void setOnRejoiceListener(OnRejoiceListener listener){
        this.listener = listener;
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the amount field's window token.
        if (amountEdit!=null){/**隐藏键盘*/
            imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every close path, including both button handlers, goes through here, so the keyboard is
     * always dropped after the window closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        hideKeyBoard();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and the dialog stays open; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called once per successful confirmation, with the ids from setRejoiceData and the trimmed
     * name and amount texts.
     */
    public interface OnRejoiceListener{
        void onRejoiceListener(int rejoiceId, String name, String amount, int dynamicId);
    }
}
