/*
 * Shows a full-window dialog with a progress bar and a percentage text for video processing. It
 * cannot be cancelled: setCancelable(false) is set, and onKeyUp consumes every key release. show
 * resets the display to 0, and setLoadingMsg updates the bar and the text together.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class ProgressBarDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView loadText;
	
	public ProgressBarDialog(Context context) {
		this(context, 0);
	}
	
	protected ProgressBarDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyleFull);
	    
	    this.intialize(context);
	}
	
	/**
	 * The theme argument is not used; every constructor applies dialogStyleFull.
	 */
	public ProgressBarDialog(Context context, int theme) {
		super(context, R.style.dialogStyleFull);
	    
	    this.intialize(context);
	}
	
	private void intialize(Context context) {

		this.setCancelable(false);
		setContentView(R.layout.dialog_progress_compress);
		
	    //设置window属性  
		WindowManager.LayoutParams params = getWindow().getAttributes();  
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		loadText = (TextView) findViewById(R.id.loadText);
	}
	
	@Override  
	public void show() {
		super.show();
		
		// The reset after super.show makes a reused dialog start again at 0% instead of the last
		// value.
		progressBar.setProgress(0);
		loadText.setText("视频处理中，请稍后...(0%)");
	}
	
    /**
     * The value goes unchanged to both the bar and the text, so 45 shows as (45%) at the end of
     * the message.
     */
    public void setLoadingMsg(int progress) {
    	progressBar.setProgress(progress);
    	loadText.setText("视频处理中，请稍后..."+"("+progress+"%)");
    }

    /**
     * Returning true for every key, back included, skips Dialog's default key-up handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
    	return true;
    }
}
