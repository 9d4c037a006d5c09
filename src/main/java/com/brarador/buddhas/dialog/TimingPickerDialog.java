package com.brarador.buddhas.dialog;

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
import java.util.List;

/**
 * Bottom picker for an hour:minute:second time. The range runs from 00:00:00 up to 24:00:00, and
 * 24 is allowed only with zero minutes and seconds.
 */
public class TimingPickerDialog extends Dialog {

	public TimingPickerDialog(Context context) {
		super(context, R.style.dialogStyleBottom);
		intialize(context);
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
		// max is exclusive, so hours run from 00 to 24, and minutes and seconds run from 00 to 59.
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
					// If no listener is set, Save does nothing and the dialog stays open.
					if(mListener != null){
						mListener.onSubmit(vWheelHour.getSeletedItem(),vWheelMinute.getSeletedItem(),vWheelSecond.getSeletedItem());
						dismiss();
					}
				}catch (Exception e){
					Toast.makeText(context,"数据出错，请重试选择..",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fills the wheel with zero-padded values in [min, max), for example 0 to 60 gives "00" to
	 * "59", and resets the selection to the first item.
	 */
	public void setListSource(WheelView wheelView,int min,int max){
		List<String> list = new ArrayList<>();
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
	 * This method has no effect; the wheels always start at 00.
	 */
	public void setSelectedItem(String date) {
	}

	public void setTimeButton(String text) {
		TextView saveImage = findViewById(R.id.saveImage);
		saveImage.setText(text);
	}

	public interface OnSubmitListener{
		void onSubmit(String hours, String minute, String second);
	}
	OnSubmitListener mListener = null;

	public void setOnSubmitListener(OnSubmitListener mListener) {
		this.mListener = mListener;
	}
}
