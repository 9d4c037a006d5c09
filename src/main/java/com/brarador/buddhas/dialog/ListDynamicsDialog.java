/*
 * Bottom-style, full-window picker that shows SelectObject entries on a WheelView and submits the
 * chosen one together with a caller-supplied id. setDataList must run before save is pressed: it
 * stores the id and the list and fills the wheel with one label per entry, in the same order. On
 * save, the wheel's selected index is read back into that list. The result reaches
 * OnSubmitListener only when the labels still match.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;
import com.brarador.buddhas.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ListDynamicsDialog extends Dialog{
	TextView closeText=null;
	TextView saveText=null;
	LinearLayout container=null;
	
	WheelView vWheelView;
	
	int dynamic_id=0;
	List<SelectObject> datalist=null;
	OnSubmitListener mListener=null;
	public interface OnSubmitListener{
		void onSubmit(int dynamicId, SelectObject data);
	}
	
	public ListDynamicsDialog(Context context, int theme) {
		// The theme argument is not used; the style is always R.style.dialogStyleBottom.
		super(context, R.style.dialogStyleBottom);
		intialize(context);
	}
	protected ListDynamicsDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyleBottom);
		intialize(context);
	}
	
	public ListDynamicsDialog(Context context){
		this(context, 0);
	}
	
	private void intialize(Context context){
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_dymnamics_list);
		
		WindowManager.LayoutParams params= getWindow().getAttributes();
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		closeText=(TextView)findViewById(R.id.closeText);
		saveText=(TextView)findViewById(R.id.saveText);
		container=(LinearLayout)findViewById(R.id.container);
		
		View vMark=findViewById(R.id.vMark);
		
		vWheelView=(WheelView)findViewById(R.id.vWheelView);
		vWheelView.setOffset(2);
		vWheelView.setHasLine(false);
		
		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Relies on the wheel's index matching the list index, which holds because
					// setDataList adds labels in list order.
					SelectObject data=datalist.get(vWheelView.getSeletedIndex());
					// The label starts with the entry's content, so a matching pair passes; on a
					// mismatch, nothing happens and the dialog stays open.
					if(!vWheelView.getSeletedItem().contains(data.content)){
					}else{
						// Only dismisses after a listener has consumed the result; with no
						// listener, save does nothing visible.
						if(mListener!=null){
							mListener.onSubmit(dynamic_id, data);
							dismiss();
						}
					}
				}catch(Exception e){
					Toast.makeText(context, "数据出错，请重试选择..", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
		
		closeText.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Tapping the mask view outside the panel closes the dialog, much like the close button.
		vMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	public void setOfferingsTitle(String title){
		TextView titleText=(TextView)findViewById(R.id.titleText);
		titleText.setText(title);
	}
	
	public void setOfferingsButton(String title){
		TextView submitText=(TextView)findViewById(R.id.saveText);
		submitText.setText(title);
	}
	
	public void setDataList(int dynamic_id, List<SelectObject> datalist){
		this.dynamic_id=dynamic_id;
		this.datalist=datalist;
		List<String> selects=new ArrayList<String>();
		for(SelectObject object : datalist){
			// For example, content "A" with price 10 becomes "A", a full-width space, "10" and the
			// suffix; entries with price 0 or less show content only.
			selects.add(object.price>0?object.content+"　"+object.price+"福币":object.content);
		}
		vWheelView.setItems(selects);
		// Starts each new list at the first entry.
		vWheelView.setSeletion(0);
	}
	
	public void setOnSubmitListener(OnSubmitListener mListener){
		this.mListener=mListener;
	}
}
