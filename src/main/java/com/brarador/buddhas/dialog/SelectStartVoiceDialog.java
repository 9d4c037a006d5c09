/*
 * Wraps the parent dialog's wheel picker for a list of meditation sounds: setDataList feeds the
 * sound names to the wheel and keeps the list, and each wheel selection maps the shown name back
 * to a Music object for the selected listener.
 */
package com.brarador.buddhas.dialog;

import android.app.Activity;

import com.brarador.buddhas.pages.RepairMeditationPage;
import com.brarador.buddhas.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 打坐引磬/结束音选择：滚动时试听（OnSelectedListener），确定时返回名称（OnSubmitListener）。
 */
public class SelectStartVoiceDialog extends SelectEducationDialog {

	List<RepairMeditationPage.Music> datalist = new ArrayList<>();
	OnSelectedListener selectedListener = null;

	public SelectStartVoiceDialog(Activity activity) {
		super(activity, 3);
		setOfferingsTitle("选择结束音");
		vSelectEducation.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Matches by name against the list given to setDataList. With duplicate names the
				// first match wins, and nothing fires while no listener is set.
				for (RepairMeditationPage.Music music : datalist) {
					if (music.getName().equals(item) && selectedListener != null) {
						selectedListener.onSelected(music);
						break;
					}
				}
			}
		});
	}

	public void setDataList(List<RepairMeditationPage.Music> list) {
		datalist = list;
		List<String> names = new ArrayList<>();
		for (RepairMeditationPage.Music music : list) {
			names.add(music.getName());
		}
		setListSoure(names);
	}

	public interface OnSelectedListener {
		void onSelected(RepairMeditationPage.Music music);
	}

	public void setSelectedListener(OnSelectedListener listener) {
		selectedListener = listener;
	}
}
