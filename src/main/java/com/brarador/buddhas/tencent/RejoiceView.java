/*
 * Shows a panel whose contents change with a mode code and reports taps back to a single
 * OnViewRejoiceListener. updateRejoiceView sets which child views are visible and their texts for
 * the submit, notice, success or recharge mode. It then attaches new click handlers that hold that
 * mode, so the same button acts differently in each mode. updateRejoiceView must run before any
 * button does something, because the handlers are only attached there. For submit, the entered
 * amount is checked here first, and only a valid amount is passed on.
 */
package com.brarador.buddhas.tencent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tools.ConvertUtil;

public class RejoiceView extends FrameLayout{
	/**
	 * Mode codes passed to updateRejoiceView and reported back through onViewRejoiceListener;
	 * Rejoice_Close is only reported by the close icon and has no layout branch of its own.
	 */
	public static final int Rejoice_Submit = 1;
	public static final int Rejoice_Notice = 2;
	public static final int Rejoice_Success= 3;
	public static final int Rejoice_Recharge= 4;
	public static final int Rejoice_Close = 5;

	FrameLayout rootFrame= null;
	LinearLayout viewLayout= null;
	ImageView closeImage= null;
	FrameLayout balanceFrame= null;
	TextView balanceText= null;
	TextView rechargeText= null;
	LinearLayout inputLayout= null;
	EditText inputEdit= null;
	TextView txtTitle= null;
	TextView messageText= null;
	Button commitBttn= null;
	public interface OnViewRejoiceListener {
		public void onViewRejoiceDismiss(boolean is_money);
		/**
		 * type is one of the Rejoice_ constants; value carries the trimmed amount text only for
		 * Rejoice_Submit and is null for every other type.
		 */
		public void onViewRejoiceListener(int type, String value);
	}
	public RejoiceView(Context context){
		super(context);
		initView(context);
	}
	
	public RejoiceView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	public RejoiceView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		initView(context);
	}

	OnViewRejoiceListener mListener= null;
	private void initView(Context context){
		// Inflates into this view itself, so every findViewById below searches the inflated
		// children; the layout must define all eleven ids or the later calls on these fields fail
		// on null.
		inflate(context, R.layout.view_rejoice_framelayout, this);
		
		rootFrame= (FrameLayout) findViewById(R.id.rootFrame);
		viewLayout= (LinearLayout) findViewById(R.id.viewLayout);
		closeImage= (ImageView) findViewById(R.id.closeImage);
		balanceFrame= (FrameLayout) findViewById(R.id.balanceFrame);
		balanceText= (TextView) findViewById(R.id.balanceText);
		rechargeText= (TextView) findViewById(R.id.rechargeText);
		inputLayout= (LinearLayout) findViewById(R.id.inputLayout);
		inputEdit= (EditText) findViewById(R.id.inputEdit);
		messageText= (TextView) findViewById(R.id.messageText);
		txtTitle= (TextView) findViewById(R.id.txtTitle);
		commitBttn= (Button) findViewById(R.id.commitBttn);
		
		messageText.setVisibility(View.GONE);

		// Passing null still marks this view clickable, so taps on the panel's background are
		// consumed instead of reaching views behind it.
		setOnClickListener(null);
	}
	/**
	 * Can be called repeatedly to switch modes; each call rewrites visibility and texts for the
	 * chosen mode and then rebinds every click handler so they act on that mode.
	 */
	public void updateRejoiceView(int screenMode, final int rejoiceType, 
			int balance, String message){
		// Only screenMode 0 fits system windows; mode 1 also centres the content horizontally, and
		// that gravity is not reset by a later call with another mode.
		rootFrame.setFitsSystemWindows(screenMode == 0? true: false);
		if(screenMode == 1) {
			FrameLayout.LayoutParams layoutParams= 
					(FrameLayout.LayoutParams) viewLayout.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			viewLayout.setLayoutParams(layoutParams);
		}
		// Only the submit mode shows the balance row and amount input; a type outside the four
		// handled ones leaves the views as they were but still rebinds the handlers below.
		if(rejoiceType == Rejoice_Submit) {
			closeImage.setVisibility(View.VISIBLE);
			balanceFrame.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.VISIBLE);
			txtTitle.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			txtTitle.setText("随喜法布施");
			balanceText.setText("账户余额：" + balance + "福币");
			commitBttn.setText("确定随喜");
		}else if(rejoiceType == Rejoice_Notice) {
			closeImage.setVisibility(View.VISIBLE);
			balanceFrame.setVisibility(View.GONE);
			inputLayout.setVisibility(View.GONE);
			messageText.setVisibility(View.VISIBLE);
			txtTitle.setVisibility(View.VISIBLE);
			messageText.setText(message);
			txtTitle.setText("随喜法布施");
			commitBttn.setText("点击随喜");
		}else if(rejoiceType == Rejoice_Success) {
			closeImage.setVisibility(View.VISIBLE);
			balanceFrame.setVisibility(View.GONE);
			inputLayout.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
			commitBttn.setText("确认");
			txtTitle.setText("随喜成功");
		}else if(rejoiceType == Rejoice_Recharge) {
			closeImage.setVisibility(View.VISIBLE);
			balanceFrame.setVisibility(View.GONE);
			inputLayout.setVisibility(View.GONE);
			messageText.setVisibility(View.VISIBLE);
			txtTitle.setVisibility(View.VISIBLE);
			messageText.setText(message);
			commitBttn.setText("获得福币");
			txtTitle.setText("余额不足");
		}
		setOnClick(rejoiceType, balance);
	}
	
	public void setOnViewRejoiceListener(OnViewRejoiceListener mListener) {
		this.mListener= mListener;
	}
	/**
	 * Listeners are replaced on every call; mListener is read at click time, so a listener set
	 * after updateRejoiceView still receives events.
	 */
	private void setOnClick(final int rejoiceType, final int balance){
		closeImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before reporting close, then clears the input so a reopened
				// panel starts empty.
				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				if(mListener != null) {
					mListener.onViewRejoiceListener(RejoiceView.Rejoice_Close, null);
				}
				inputEdit.setText("");
			}
			
		});
		// The recharge link reports Rejoice_Recharge whatever the current mode is.
		rechargeText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mListener != null) {
					mListener.onViewRejoiceListener(RejoiceView.Rejoice_Recharge, null);
				}
			}
			
		});
		commitBttn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks in order: empty, below 1, above 100000, each failure showing a toast and
				// sending nothing. ConvertUtil is given 0 as its fallback; for example "0.5" is
				// rejected as below 1, "100000" passes, "100000.5" is rejected, and on success the
				// trimmed text, not the number, goes to the listener.
				if(rejoiceType == Rejoice_Submit) {
					String value = inputEdit.getText().toString().trim();
					if(TextUtils.isEmpty(value)){
						Toast.makeText(getContext(), "请输入随喜金额",
								Toast.LENGTH_SHORT).show();
					}else if(ConvertUtil.convertToDouble(value, 0) < 1) {
						Toast.makeText(getContext(), "随喜金额最小1福币",
								Toast.LENGTH_SHORT).show();
					}else if(ConvertUtil.convertToDouble(value, 0) > 100000) {
						Toast.makeText(getContext(), "随喜金额最大10万福币",
								Toast.LENGTH_SHORT).show();
					}else{
						InputMethodManager imm = (InputMethodManager) getContext().
								getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);// 隐藏键盘
						if(mListener != null) {
							mListener.onViewRejoiceListener(RejoiceView.Rejoice_Submit, value);
						}
						// The input is cleared only after an accepted amount, so a rejected entry
						// stays in the field for correction.
						inputEdit.setText("");
					}
				}else if(rejoiceType == Rejoice_Notice) {
					if(mListener != null) {
						mListener.onViewRejoiceListener(RejoiceView.Rejoice_Notice, null);
					}
				}else if(rejoiceType == Rejoice_Success) {
					if(mListener != null) {
						mListener.onViewRejoiceListener(RejoiceView.Rejoice_Success, null);
					}
				}else if(rejoiceType == Rejoice_Recharge) {
					if(mListener != null) {
						mListener.onViewRejoiceListener(RejoiceView.Rejoice_Recharge, null);
					}
				}
			}
			
		});
	}
}
