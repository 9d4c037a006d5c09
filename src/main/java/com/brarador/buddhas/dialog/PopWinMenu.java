/*
 * Shows a popup menu that lists the title of each StatuMenu in a WrapListView. The caller's item
 * click listener goes straight to the list view, so clicks report positions in the statulist
 * passed in. The popup wraps its content in both directions, has a transparent background and uses
 * the AnimTools animation. MenuAdapter binds one title per row and hides the divider on the first
 * row.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.widget.WrapListView;

import java.util.List;

public class PopWinMenu extends PopupWindow {
	
	private WrapListView menuListview;
	private MenuAdapter mAdapter;
	
	private View mainView;
	
	@SuppressWarnings("deprecation")
	public PopWinMenu(Activity paramActivity, List<StatuMenu> statulist, AdapterView.OnItemClickListener onItemListener) {
		super(paramActivity);
		
		mainView = LayoutInflater.from(paramActivity).inflate(R.layout.popwin_menu, null);
		menuListview = (WrapListView) mainView.findViewById(R.id.menuListview);

		// Without a listener the rows are still drawn but clicks have no handler.
		if(onItemListener != null){
			menuListview.setOnItemClickListener(onItemListener);
		}

		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		this.setBackgroundDrawable(new ColorDrawable(paramActivity.getResources().getColor(android.R.color.transparent)));
		this.setContentView(mainView);
		this.setAnimationStyle(R.style.AnimTools);
		
		mAdapter = new MenuAdapter(LayoutInflater.from(paramActivity), statulist);
		menuListview.setAdapter(mAdapter);
	}
	
	class MenuAdapter extends BaseAdapter {
		
		LayoutInflater mInflater 					= null;
		List<StatuMenu> audioList 			= null;
		
		public MenuAdapter(LayoutInflater mInflater, List<StatuMenu> audioList) {
			this.mInflater = mInflater;
			this.audioList = audioList;
		}
		public void updateAdapter(List<StatuMenu> audioList) {
			this.audioList = audioList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return audioList.size();
		}
		@Override
		public Object getItem(int paramInt) {
			return audioList.get(paramInt);
		}
		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}
		@Override
		public View getView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			
			// No holder is kept, so both views are looked up on every bind.
			if (paramView == null) {
				paramView = mInflater.inflate(R.layout.item_popwin_menu, null);
			} 

			TextView itemText 			= (TextView) paramView.findViewById(R.id.itemText);
			View lineView 				= paramView.findViewById(R.id.lineView);

			// Only row 0 hides its divider line, so lines appear only between items.
			lineView.setVisibility(paramInt == 0 ? View.GONE : View.VISIBLE);
			StatuMenu data = audioList.get(paramInt);
			
			itemText.setText(data.title);

			return paramView;
		}

	}
}
