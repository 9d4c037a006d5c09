/*
 * Shows a bottom dialog in which the user picks one option on a wheel, and hands the chosen
 * SelectObject back with the temple and tribute ids. setDataList must run before submit: it stores
 * the list, builds one label per entry and selects the first. Submit takes the SelectObject at the
 * wheel's selected index and only calls the listener and dismisses when the wheel's selected label
 * contains that object's content. Any exception on submit shows a toast instead. Tapping
 * closeImage or vMark dismisses, but a touch outside the window does not cancel.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;
import com.brarador.buddhas.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OfferingsUnitDialog extends Dialog {

	WheelView vWheelView;
	
	int temple_id = 0;
	int tribute_id = 0;
	List<SelectObject> datalist = null;

	OnSubmitListener mListener = null;
	
	public OfferingsUnitDialog(Context context) {
		this(context, 0);
	}
	/**
	 * Every constructor uses dialogStyleBottom, whatever theme or flag is passed.
	 */
	public OfferingsUnitDialog(Context context, int theme) {
	    super(context, R.style.dialogStyleBottom);
	    
	    intialize(context);
	}
	protected OfferingsUnitDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener cancelListener) {
	    super(context, R.style.dialogStyleBottom);
	    
	    intialize(context);
	}
	private void intialize(Context context) {
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_offerings_unit);
	    //设置window属性  
		WindowManager.LayoutParams params = getWindow().getAttributes();  
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		View closeImage = findViewById(R.id.closeImage);
		View vMark = findViewById(R.id.vMark);
		TextView submitText = (TextView) findViewById(R.id.submitText);
		
		vWheelView = (WheelView) findViewById(R.id.vWheelView);
		vWheelView.setOffset(2);

		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		vMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Before setDataList, datalist is null and this throws, which ends in the
					// toast below.
					SelectObject data = datalist.get(vWheelView.getSeletedIndex());
					// With no listener set, a tap does nothing and the dialog stays open.
					if(vWheelView.getSeletedItem().contains(data.content) && mListener!=null) {
						mListener.onSubmit(temple_id, tribute_id, data);
						dismiss();
					}
				} catch(Exception e) {
					Toast.makeText(context, "数据出错，请重试选择..", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}
	@Override  
	public void show() {
		super.show();
	}
	
	public void setOfferingsTitle(String title) {
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(title);
	}

	public void setOfferingsButton(String title) {
		TextView submitText = (TextView) findViewById(R.id.submitText);
		submitText.setText(title);
	}
	
	/**
	 * Labels are matched back to datalist by index, so selects must keep the same order as the
	 * list.
	 */
	public void setDataList(int temple_id, int tribute_id, List<SelectObject> datalist) {
		this.temple_id = temple_id;
		this.tribute_id = tribute_id;
		this.datalist = datalist;
		
		List<String> selects = new ArrayList<String>();
		for(SelectObject object : datalist) {
			// An entry with price 0 is labelled by its content alone; an entry with content A and
			// price 5 becomes A, a full-width space, 5 and a unit suffix, which still contains A
			// for the submit check.
			selects.add(object.price > 0 ? object.content+"　"+object.price+"福币" : object.content);
		}
		vWheelView.setItems(selects);
		vWheelView.setSeletion(0);
	}

	public void setOnSubmitListener(OnSubmitListener mListener) {  
	    this.mListener = mListener;  
	}
	
	public interface OnSubmitListener { 
	    
	    void onSubmit(int temple_id, int tribute_id, SelectObject data); 
	}
	
}
