/*
 * Shows a full-screen selection list of SelectObject rows and reports the tapped one. setDataList
 * hands the list to a ListAdapter, which sizes each row's text by its length and mirrors isSelect
 * in the row's selected state. A tap marks only that object as selected in the shared list and
 * redraws. If a listener is set, the tap also reports the object and closes the dialog.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.R;

import java.util.List;

/**
 * 说明:listview选择框
 */
public class ListBankDialog extends Dialog {

	public ListBankDialog(Context context, int theme) {
	    super(context, R.style.dialogStyle);
	    this.intialize(context);
	}

	protected ListBankDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		this.intialize(context);
	}
	
	public ListBankDialog(Context context) {
	    this(context, 0);
	}

	ListAdapter mAdapter = null;
	List<SelectObject> datalist = null;
	ListView listList = null;
	
	LinearLayout container = null;
	
	/**
	 * Every constructor goes through here, so the layout and full-screen size are set before any
	 * view lookup.
	 */
	private void intialize(Context context) {
		this.setCanceledOnTouchOutside(false);   //点击阴影不消失
		this.setContentView(R.layout.dialog_bank_list);   //设置布局
		WindowManager.LayoutParams params = getWindow().getAttributes();  //获取对话框当前的参数值
		params.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
		params.height = WindowManager.LayoutParams.MATCH_PARENT; //高度
		this.getWindow().setAttributes(params);
		
		this.container = (LinearLayout)this.findViewById(R.id.container);
		
		ImageView listDelete = (ImageView)this.findViewById(R.id.listDelete);
		this.listList = (ListView)this.findViewById(R.id.listList);
		
		listDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// Builds the adapter if a list exists but no adapter is attached yet; with no list, the
		// ListView stays empty.
		if (mAdapter == null && datalist != null) {
			mAdapter = new ListAdapter(this.getLayoutInflater(), this.datalist);
			this.listList.setAdapter(mAdapter);
		}
		super.show();
	}

	public int getDefaultLayoutGravity() {
		return Gravity.BOTTOM;
	}
	
	/**
	 * Overloads Dialog.setTitle with a String version that writes into the layout's listTitle view
	 * rather than the window title.
	 */
	public void setTitle(String title) {
		TextView listTitle = (TextView)findViewById(R.id.listTitle);
		listTitle.setText(title);
	}
	
	/**
	 * 数据源,设置数据
	 */
	public void setDataList(List<SelectObject> datalist) {
		// The adapter and setOnclick work on this same list object, so selection changes write
		// isSelect into the caller's objects.
		this.datalist = datalist;
		if (mAdapter != null) {
			mAdapter.updateList(datalist);
		} else {
			mAdapter = new ListAdapter(this.getLayoutInflater(), this.datalist);
			this.listList.setAdapter(mAdapter);
		}
	}

	public interface OnItemSelectListener {
		public void onItemSelect(SelectObject data);
	}
	OnItemSelectListener mListener = null;
	public void setOnItemSelectListener(OnItemSelectListener mListener) {
		this.mListener = mListener;
	}

	//sp值转换为像素值
	public float spToPixel(float sp){
		// Multiplies by scaledDensity; for example, 16 sp at a scale of 2.0 gives 32 px.
		float fontscale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
		return sp*fontscale;
	}

	class ListAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		List<SelectObject> datalist = null;
		public ListAdapter(LayoutInflater inflater, List<SelectObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}
		public void updateList(List<SelectObject> datalist) {
			this.datalist = datalist;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Expects a non-null list, so setDataList must have run first.
			return this.datalist.size();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_dialog_listbank, null);
			}
			
			TextView itemText = (TextView)convertView.findViewById(R.id.itemText);
			final SelectObject data = this.datalist.get(position);
			itemText.setText(data.content);
			// Longer text gets a smaller size in sp: up to 5 characters gets 16, 6 to 10 gets 15,
			// 11 to 15 gets 14, and longer text gets 13. A 12-character entry therefore gets 14.
			if (data.content.length() <= 5) {
				itemText.setTextSize(16f);
			} else if (data.content.length() <= 10 && data.content.length() > 5) {
				itemText.setTextSize(15f);
			} else if (data.content.length() <= 15 && data.content.length() > 10) {
				itemText.setTextSize(14f);
			} else {
				itemText.setTextSize(13f);
			}
			itemText.setSelected(data.isSelect);
			
			// The listener is set again on each bind, so a reused view reports the row it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOnclick(data);
				}
			});
			return convertView;
		}
	}
	
	private void setOnclick(SelectObject data) {
		for (SelectObject object : this.datalist) {
			// Compares references, so only the tapped object ends up selected, even if two entries
			// have equal content.
			object.isSelect = object == data;
		}
		this.mAdapter.updateList(datalist);
		// Without a listener, the selection changes but the dialog stays open.
		if (mListener != null) {
			mListener.onItemSelect(data);
			dismiss();
		}
	}
	
}
