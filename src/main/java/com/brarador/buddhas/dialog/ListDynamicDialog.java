/*
 * Full-screen dialog that shows a list of SelectObject entries and reports the one the user taps.
 * The caller passes the entries to setDataList and may add an item listener and a save handler,
 * then calls show. The dialog and the inner ListAdapter hold the same list object. A tap runs
 * setOnclick, which rewrites every entry's isSelect flag in that shared list, redraws the rows,
 * and hands the tapped entry to the listener before closing.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.R;

import java.util.List;

public class ListDynamicDialog extends Dialog{
	ListAdapter mAdapter=null;
	List<SelectObject> datalist=null;
	
	TextView closeText=null;
	TextView saveText=null;
	ListView listList=null;
	
	DialogInterface.OnClickListener nlistener, plistener;

	OnItemSelectListener mListener=null;
	public interface OnItemSelectListener{
		void onItemSelect(SelectObject data);
	}
	
	public ListDynamicDialog(Context context, int theme) {
		// Whatever theme is passed, the dialog is built with R.style.dialogStyle; the one-argument
		// constructor passes 0 here.
		super(context, R.style.dialogStyle);
		intialize(context);
	}
	protected ListDynamicDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}
	
	public ListDynamicDialog(Context context){
		this(context, 0);
	}
	
	private void intialize(Context context){
		setCanceledOnTouchOutside(false);
		// The content view must be set before the findViewById calls below, or they return null;
		// the window is then stretched to MATCH_PARENT in both directions.
		setContentView(R.layout.dialog_dymnamic_list);
		
		WindowManager.LayoutParams params= getWindow().getAttributes();
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		closeText=(TextView)findViewById(R.id.closeText);
		saveText=(TextView)findViewById(R.id.saveText);
		container=(LinearLayout)findViewById(R.id.container);
		
		listList=(ListView)findViewById(R.id.listList);
		
		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A save handler receives this dialog and which = 0 and does its own dismissing;
				// with no handler, the save button simply closes the dialog.
				if(plistener!=null)
					plistener.onClick(ListDynamicDialog.this, 0);
				else
					dismiss();
			}
		});
		
		closeText.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		// Creates the adapter lazily when a list exists but none is attached yet; an adapter
		// already attached by setDataList is left as it is.
		if(mAdapter==null&&datalist!=null){
			mAdapter=new ListAdapter(getLayoutInflater(), datalist);
			listList.setAdapter(mAdapter);
		}
		super.show();
	}
	
	public int getDefaultLayoutGravity(){
		return Gravity.BOTTOM;
	}
	
	public void setTitle(String title){
		TextView listTitle=(TextView)findViewById(R.id.listTitle);
		listTitle.setText(title);
	}
	
	public void setDataList(List<SelectObject> datalist){
		this.datalist=datalist;
		// Reuses the attached adapter so the ListView only refreshes. The list must be non-null,
		// because getCount calls size() on it.
		if(mAdapter!=null)
			mAdapter.updateList(this.datalist);
		else{
			mAdapter=new ListAdapter(getLayoutInflater(), this.datalist);
			listList.setAdapter(mAdapter);
		}
	}
	
	public void setOnItemSelectListener(OnItemSelectListener mListener){
		this.mListener=mListener;
	}
	
	
	/**
	 * 设置保存按钮事件
	 */
	public void setSaveButton(DialogInterface.OnClickListener listener){
		plistener=listener;
	}
	
	
	/**
	 * Converts scaled pixels with the font-aware density, e.g. 16 sp at a scaledDensity of 2.0
	 * gives 32 px.
	 */
	public float spToPixel(float sp){
		float fontscale=getContext().getResources().getDisplayMetrics().scaledDensity;
		return fontscale*sp;
	}
	
	
	class ListAdapter extends BaseAdapter{
		LayoutInflater inflater=null;
		List<SelectObject> datalist=null;
		
		public ListAdapter(LayoutInflater inflater, List<SelectObject> datalist){
			super();
			this.inflater=inflater;
			this.datalist=datalist;
		}
		
		public void updateList(List<SelectObject> datalist){
			this.datalist=datalist;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the ListView has no recycled view to offer.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.item_dialog_listbank, null);
			}
			TextView itemText=(TextView)convertView.findViewById(R.id.itemText);
			final SelectObject data=datalist.get(position);
			itemText.setText(data.content);
			// The text shrinks as the entry gets longer: up to 5 characters gives 16 sp, 6–10
			// gives 15, 11–15 gives 14, and longer gives 13. For example, a 12-character entry is
			// drawn at 14 sp.
			if(data.content.length()<=5){
				itemText.setTextSize(16.f);
			}else if(data.content.length()<=10&&data.content.length()>5){
				itemText.setTextSize(15.f);
			}else if(data.content.length()<=15&&data.content.length()>10){
				itemText.setTextSize(14.f);
			}else{
				itemText.setTextSize(13.f);
			}
			
			itemText.setSelected(data.isSelect);
			// The click listener is rebound on every call because a recycled view may now show a
			// different entry.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOnclick(data);
				}
			});
			return convertView;
		}
		
	}
	
	
	private void setOnclick(SelectObject data){
		// Compares by reference, so only the exact tapped object ends up marked, even if another
		// entry has the same content.
		for(SelectObject object : datalist){
			object.isSelect=(object==data);
		}
		mAdapter.updateList(datalist);
		// Without an item listener the dialog stays open and shows the new mark.
		if(mListener!=null){
			mListener.onItemSelect(data);
			dismiss();
		}
	}
	
	
	LinearLayout container=null;
}
