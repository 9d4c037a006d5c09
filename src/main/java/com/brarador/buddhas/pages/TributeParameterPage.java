/*
 * Shows a month calendar of special days and the offerings set for the selected day. getCanlenData
 * posts the month, and onCanlenResult stores the month's default offerings and its per-day sets in
 * datalist. It also marks those days on MonthDateView and fills tributeObjectList for the selected
 * day. Tapping a day switches the list between that day's own set and the default. The underlined
 * link opens TributeParameterGoodsPage for the selected date, and a saved change reported in
 * onActivityResult reloads the current month.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.MonthDateView;
import com.brarador.buddhas.widget.WrapListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TributeParameterPage extends BaseActivity {

	/** 点击选择日期 **/
	public MonthDateView monthDateView;
	/** 上一月 **/
	public View oldMonth;
	/** 下一月 **/
	public View newMonth;
	/** 当前选择日期 **/
	public TextView monthText;
	/**
	 * Loading animation shown at the start of every month request and hidden when that request's
	 * response arrives.
	 */
	public ImageView loadImage;
	public TextView txtSetTirbuteGoods;
	
	public WrapListView mListView;
	public ScrollView mScrollView;
	public ReceiveAdapter adapter;
	LoadingDialog loadDialog;
	
	/**
	 * Request code that pairs the goods page launch with its branch in onActivityResult.
	 */
	final int SET_TRIBUTE_GOODS = 1101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tribute_parameter_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		initView();
	}
	
	public void initView(){
		loadDialog = new LoadingDialog(this);
		
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("特殊日供品设置");
		
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		mListView = (WrapListView) findViewById(R.id.mListView);
		monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
		oldMonth = findViewById(R.id.oldMonth);
		monthText = (TextView) findViewById(R.id.monthText);
		newMonth = findViewById(R.id.newMonth);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		txtSetTirbuteGoods = (TextView) findViewById(R.id.txtSetTirbuteGoods);
		
		View appBack = findViewById(R.id.appBack);
		monthDateView.setTextView(monthText);
		appBack.setOnClickListener(onClickListener);
		oldMonth.setOnClickListener(onClickListener);
		newMonth.setOnClickListener(onClickListener);
		txtSetTirbuteGoods.setOnClickListener(onClickListener);
		txtSetTirbuteGoods.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtSetTirbuteGoods.getPaint().setAntiAlias(true);
		// The list must exist before the adapter is built, because the adapter keeps this same
		// object and setTirbuteTime clears and refills it in place.
		tributeObjectList = new ArrayList<>();
		adapter = new ReceiveAdapter(TributeParameterPage.this, tributeObjectList);
		mListView.setAdapter(adapter);
		monthDateView.setOnMonthDateListener(new MonthDateView.OnMonthDateListener() {
			@Override
			public void onClickOnDate(int mYear, int mMonth, int mDay) {
				// Only the day of month is compared, which works because datalist holds just the
				// sets of the month last loaded. Before the first response default_tribute is
				// still null, so tapping a day empties the list.
				for (DaySet daySet : datalist) {
					if(daySet.festival_day==mDay){
						setTirbuteTime(daySet.gongpin);
						return;
					}
				}
				setTirbuteTime(default_tribute);
			}
			
			@Override
			public void onClickOnMonth(int year, int month) {
			}
		});
		// The first load sends an empty festivalDate; month navigation and reloads later send
		// monthDateView.getYearMonth().
		getCanlenData("");
	}
	
	/**
	 * Rebuilds the shown offerings from a gongpin array, and a null array gives an empty list. A
	 * malformed element ends the loop in the catch, which leaves the items parsed so far but skips
	 * the redraw.
	 */
	public void setTirbuteTime(JSONArray tributes){
		try {
			tributeObjectList.clear();
			for (int i = 0; tributes!=null&&i < tributes.length(); i++) {
				JSONObject jsonChild = tributes.getJSONObject(i);
				int size_id = RegHelper.getJSONInt(jsonChild, "size_id");
				int gongpin_id = RegHelper.getJSONInt(jsonChild, "gongpin_id");
				String name = RegHelper.getJSONString(jsonChild, "name");
				String price = RegHelper.getJSONString(jsonChild, "price");
				tributeObjectList.add(new TributeObject(size_id, gongpin_id, name, price));
			}
			if(adapter!=null) adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.appBack:
				finish();
				break;
			case R.id.oldMonth:
				monthDateView.onLeftClick();
				// Old day marks are cleared at once so the previous month's days are not marked
				// while the new month loads.
				monthDateView.setDaysHasThingList(null);
				getCanlenData(monthDateView.getYearMonth());
				break;
			case R.id.newMonth:
				monthDateView.onRightClick();
				monthDateView.setDaysHasThingList(null);
				getCanlenData(monthDateView.getYearMonth());
				break;
			case R.id.txtSetTirbuteGoods:
				Intent intent = new Intent(TributeParameterPage.this, TributeParameterGoodsPage.class);
				// The goods page receives the selected date as "daydate", so it edits that day's
				// set instead of the common set.
				intent.putExtra("daydate", monthDateView.getYearMonthDay());
				startActivityForResult(intent, SET_TRIBUTE_GOODS);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SET_TRIBUTE_GOODS:
				// Reloads only when the goods page reports a saved change; leaving it with back
				// sets no result, so nothing changes here.
				if(data!=null&&data.getBooleanExtra("isChange", false)){
					mScrollView.scrollTo(0, 0);
					getCanlenData(monthDateView.getYearMonth());
				}
				break;
			default:
				break;
			}
		}
	}
	
	private JSONArray default_tribute;
	List<DaySet> datalist = new ArrayList<>();
	/**
	 * Offline, only a toast is shown, and the calendar and list keep their current content.
	 */
	public void getCanlenData(String festivalDate){
		if(!RegHelper.isNetwork(this)){
			doToast(R.string.no_network);
		}else{
			AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(animationDrawable);
			loadImage.setVisibility(View.VISIBLE);
			animationDrawable.start();
			JSONObject data = new JSONObject();
			App mainApp = (App)getApplication();
			UserData userData = mainApp.getUserData();
			try {
				data.put("userid", userData==null?"":userData.getUserid());
				data.put("token", userData==null?"":userData.getToken());
				data.put("festivalDate", festivalDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(false, Constants.API_FIND_TRIBUTE_DAYSET, data, new HttpRequest.ResultListener() {
			    @Override
				public void onRightResult(String result) {
					onCanlenResult(result);
				}
				@Override
				public void onErrorResult(String result) {
					onCanlenResult(null);
				}
			});
		}
	}
	
	List<TributeObject> tributeObjectList = null;
	
	public void onCanlenResult(String result){
			loadImage.setImageDrawable(null);
			loadImage.setVisibility(View.GONE);
			// datalist is emptied before parsing, so after a failed response a tap on any day
			// falls back to default_tribute.
			datalist.clear();
			String message = null;
			int error_code = 0;
			try{
				JSONObject json = new JSONObject(result);
				error_code = json.getInt("error_code");
				message = RegHelper.getJSONString(json, "message");
				// If getJSONObjectText reports false, error_code can still be 0 with nothing
				// parsed, and the calendar then receives an empty list of marks.
				if(error_code == 0&&RegHelper.getJSONObjectText(json, "data")){
					JSONObject data = new JSONObject(RegHelper.getJSONString(json, "data"));
					default_tribute = data.optJSONArray("gongpin");
					JSONArray dayset = new JSONArray(RegHelper.getJSONArrayText(data, "dayset"));
					for (int i = 0; i < dayset.length(); i++) {
						JSONObject jsonChild = dayset.getJSONObject(i);
						int id = RegHelper.getJSONInt(jsonChild, "id");
						int daydate = RegHelper.getJSONInt(jsonChild, "daydate");
						int festival_day = RegHelper.getJSONInt(jsonChild, "festival_day");
						JSONArray gongpin = jsonChild.optJSONArray("gongpin");
						datalist.add(new DaySet(id, daydate, festival_day, gongpin));
					}
					// After a reload the day already selected in the calendar keeps its own set.
					// Example: with day 15 selected and sets for days 1 and 15, day 15's gongpin
					// is listed; if no set matches, the default set is shown.
					boolean isSelectDay = false;
					for (DaySet daySet : datalist) {
						if(daySet.festival_day==monthDateView.getmSelDay()){
							isSelectDay = true;
							setTirbuteTime(daySet.gongpin);
							break;
						}
					}
					if(!isSelectDay){
						setTirbuteTime(default_tribute);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				error_code = -1;
				message = getResources().getString(result == null?R.string.network_exception:R.string.json_exception);
			}
			if(error_code == 0){
				if(tributeObjectList.size()>0) adapter.notifyDataSetChanged();
				// Each day that has its own set is marked on the calendar, one entry per DaySet.
				List<Integer> daysHasThingList = new ArrayList<>();
				for (DaySet data : datalist) {
					daysHasThingList.add(data.festival_day);
				}
				monthDateView.setDaysHasThingList(daysHasThingList);
				
				// Scrolls back to the top so the calendar is in view after the list has changed
				// height.
				mScrollView.scrollTo(0, 0);
			}else{
				doToast(message);
			}
	}
	
	/**
	 * One special day from "dayset"; festival_day is matched against the calendar's day of month,
	 * and gongpin is kept as raw JSON until that day is shown.
	 */
	class DaySet{
		int id;	//节日ID号
		int daydate;	//节日日期
		int festival_day;	//节日时间
		JSONArray gongpin;	//供品列表
		
		public DaySet(int id, int daydate, int festival_day, JSONArray gongpin) {
			this.id = id;
			this.daydate = daydate;
			this.festival_day = festival_day;
			this.gongpin = gongpin;
		}
	}
	
	/**
	 * Offering row built by setTirbuteTime; the adapter only displays name.
	 */
	class TributeObject{
		int size_id;		//尺寸ID
		int gongpin_id;		//供品ID号
		String name;	//供品名称
		String price;	//供品价格
		
		public TributeObject(int size_id, int gongpin_id,String name,String price) {
			this.size_id = size_id;
			this.gongpin_id = gongpin_id;
			this.name = name;
			this.price = price;
		}
	}

	/**
	 * Read-only list of the selected day's offerings, with rows recycled through the ViewHolder
	 * kept in each view's tag.
	 */
	class ReceiveAdapter extends BaseAdapter {
		Context context = null;
		List<TributeObject> datalist = null;
		public ReceiveAdapter(Context context, List<TributeObject> datalist){
			this.context = context;
			this.datalist = datalist;
		}
		public void updateListData(List<TributeObject> datalist){
			this.datalist = datalist;
			notifyDataSetChanged();
		}		
		@Override
		public int getCount() {
			return this.datalist==null?0:this.datalist.size();
		}
		@Override
		public Object getItem(int position) {
			return this.datalist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tribute_parameter, null);
				holder.txtTributeName = (TextView) convertView.findViewById(R.id.txtTributeName);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			TributeObject item = datalist.get(position);
			holder.txtTributeName.setText(item.name);
			return convertView;
		}
		class ViewHolder{
			TextView txtTributeName;
		}
	}

}
