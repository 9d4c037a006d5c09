/*
 * Bottom wheel picker with three WheelViews, named for hours, minutes and seconds but carrying
 * year, month and day in the date form. Every constructor path runs intialize, which fills the
 * wheels with 00 to 24, 00 to 59 and 00 to 59 and wires the close view, the backdrop and the save
 * button. The date constructor then replaces the items and sets its own listeners on the first two
 * wheels. Save hands the three selected strings to OnSubmitListener and dismisses only when a
 * listener is set; an exception shows a toast instead.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;
import com.brarador.buddhas.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom picker for an hour:minute:second time. The range runs from 00:00:00 up to 24:00:00, and
 * 24 is allowed only with zero minutes and seconds.
 * The (Activity, type, untilToday) form picks a date instead: type 0 year/month/day, type 1
 * year/month with "未皈依" first; untilToday ends the years at the current one.
 */
public class TimingPickerDialog extends Dialog {

	public TimingPickerDialog(Context context) {
		super(context, R.style.dialogStyleBottom);
		intialize(context);
	}

	/**
	 * -1 marks the time picker, for which setSelectedItem does nothing; setDaySource acts only for
	 * type 0.
	 */
	int dateType = -1;
	List<String> years = new ArrayList<>();

	public TimingPickerDialog(Activity context, int type, boolean untilToday) {
		this(context);
		dateType = type;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		if (type == 1) years.add("未皈依");
		// Years run downward to 1900, starting at the current year or, when untilToday is false,
		// fifty years past it; for type 1 they follow the extra first item, shifting every year
		// index by one.
		for (int y = untilToday ? year : year + 50; y >= 1900; y--) years.add("" + y);
		vWheelHour.setItems(years);
		vWheelHour.setSeletion(0);
		// max is exclusive, so months are 01 to 12 and days start as 01 to 31 until setDaySource
		// narrows them.
		setListSource(vWheelMinute, 1, 13);
		setListSource(vWheelSecond, 1, 32);
		vWheelSecond.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
		vWheelHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				setDaySource();
			}
		});
		vWheelMinute.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				setDaySource();
			}
		});
	}

	/**
	 * Rebuilds the day wheel for the chosen year and month and resets it to 01. Month 02 of a
	 * non-leap year sets month index 1, getActualMaximum gives 28, and the items become 01 to 28;
	 * fixing the day at 1 keeps the month from rolling over.
	 */
	private void setDaySource() {
		if (dateType != 0) return;
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(vWheelHour.getSeletedItem()), Integer.parseInt(vWheelMinute.getSeletedItem()) - 1, 1);
		setListSource(vWheelSecond, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);
	}

	WheelView vWheelHour;
	WheelView vWheelMinute;
	WheelView vWheelSecond;
	TextView titleText;

	private void intialize(final Context context) {
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_timing_picker);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);


		View closeImage = findViewById(R.id.closeImage);
		View vMark = findViewById(R.id.vMark);
		TextView saveImage = findViewById(R.id.saveImage);

		titleText = findViewById(R.id.titleText);
		vWheelHour = findViewById(R.id.vWheelHour);
		vWheelMinute = findViewById(R.id.vWheelMinute);
		vWheelSecond = findViewById(R.id.vWheelSecond);
		vWheelHour.setHasLine(false);
		vWheelMinute.setHasLine(false);
		vWheelSecond.setHasLine(false);
		vWheelHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// 24 点时分和秒只能为 00
				if(item.equals("24")){
					vWheelMinute.setItems(Arrays.asList("00"));vWheelMinute.setSeletion(0);
					vWheelSecond.setItems((Arrays.asList("00")));vWheelSecond.setSeletion(0);
				}else{
					setListSource(vWheelMinute, 0, 60);
					setListSource(vWheelSecond, 0, 60);
				}
			}
		});
		// max 25 is exclusive, so the hour items are 00 through 24.
		setListSource(vWheelHour, 0, 25);
		setListSource(vWheelMinute, 0, 60);
		setListSource(vWheelSecond, 0, 60);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		vMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		saveImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if(mListener != null){
						// For type 1 the day wheel is hidden, so an empty string is sent as the
						// third value.
						mListener.onSubmit(vWheelHour.getSeletedItem(),vWheelMinute.getSeletedItem(),dateType == 1 ? "" : vWheelSecond.getSeletedItem());
						dismiss();
					}
				}catch (Exception e){
					Toast.makeText(context,"数据出错，请重试选择..",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}

	public void setListSource(WheelView wheelView,int min,int max){
		List<String> list = new ArrayList<>();
		// Single digits are padded to two characters, so 5 becomes 05.
		for (int i = min; i < max; i++) {
			list.add((i<10)?"0"+i:""+i);
		}
		wheelView.setItems(list);
		wheelView.setSeletion(0);
	}

	public void setTimeTitle(String date){
		titleText.setText(date);
	}

	/**
	 * Presets a date picker from a "yyyy.MM.dd" / "yyyy.MM" label; other labels keep the first
	 * items. A time picker always starts at 00.
	 */
	public void setSelectedItem(String date) {
		// For a label whose parts are a four-digit year, 05 and 20, the month wheel moves to index
		// 4 and, after setDaySource rebuilds the days, the day wheel moves to index 19. A
		// non-numeric month or day part makes Integer.parseInt throw NumberFormatException.
		if (dateType < 0 || date == null) return;
		String[] parts = date.split("\\.");
		if (parts.length < 2 || !parts[0].matches("\\d{4}")) return;
		// indexOf searches the same list the wheel shows, so the extra first item of type 1 is
		// already counted in the index.
		int yearIndex = years.indexOf(parts[0]);
		if (yearIndex < 0) return;
		vWheelHour.setSeletion(yearIndex);
		vWheelMinute.setSeletion(Integer.parseInt(parts[1]) - 1);
		setDaySource();
		if (parts.length > 2) vWheelSecond.setSeletion(Integer.parseInt(parts[2]) - 1);
	}

	public void setTimeButton(String text) {
		TextView saveImage = findViewById(R.id.saveImage);
		saveImage.setText(text);
	}

	public interface OnSubmitListener{
		void onSubmit(String hours, String minute, String second);
	}
	/**
	 * Without a listener, the save button neither reports the selection nor closes the dialog.
	 */
	OnSubmitListener mListener = null;

	public void setOnSubmitListener(OnSubmitListener mListener) {
		this.mListener = mListener;
	}
}
