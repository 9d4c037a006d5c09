/*
 * Bottom-anchored picker built on a WheelView. Depending on type, it holds a fixed education list,
 * a fixed occupation list or data supplied by the caller. Save reports the wheel's current choice
 * to whichever listeners are set, as a plain string, as a WheelView.Item, or both.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.widget.WheelView;

import java.util.Arrays;
import java.util.List;

public class SelectEducationDialog extends Dialog implements View.OnClickListener {
    OnSubmitListener mListener = null;
    OnSelectItemListener selectItemListener = null;
    WheelView vSelectEducation = null;

    public SelectEducationDialog(Context context,int type) {
        super(context, R.style.dialogStyleBottom);
        intialize(type);
    }

    private void intialize(int type) {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_select_education);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        View closeImage = findViewById(R.id.closeImage);
        View vMark = findViewById(R.id.vMark);
        TextView saveImage = (TextView) findViewById(R.id.saveImage);
        vSelectEducation = (WheelView) findViewById(R.id.vSelectEducation);
        vSelectEducation.setHasLine(false);

        closeImage.setOnClickListener(this);
        vMark.setOnClickListener(this);
        saveImage.setOnClickListener(this);

        // Types 1 and 2 load built-in lists and start at the first entry; type 3 only sets the
        // offset and expects setListData or setListSoure to supply the items; any other type sets
        // neither offset nor items here.
        if (type == 1) {
            vSelectEducation.setOffset(2);
            vSelectEducation.setItems(Arrays.asList("博士及以上", "硕士研究生", "本科",
                            "专科", "高中", "初中及以下"));
            vSelectEducation.setSeletion(0);
        } else if (type == 2) {
            vSelectEducation.setOffset(2);
            vSelectEducation.setItems(Arrays.asList("公司白领", "公职人员","事业单位", "国企单位", "科研技术",
							"律师顾问", "企业管理", "个体经营", "公司经营", "文化创作","媒体工作", "艺术加工", "服务行业", "生产行业", "退休赋闲", "学生"));
            vSelectEducation.setSeletion(0);
		} else if (type == 3) {
			vSelectEducation.setOffset(1);
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vMark:
            case R.id.closeImage:
                dismiss();
                break;
            case R.id.saveImage:
                // Both listeners may be set, and then both fire, with dismiss called after each;
                // with neither set, save leaves the dialog open.
                if (mListener != null) {
                    mListener.onSubmit(vSelectEducation.getSeletedItem());
                    dismiss();
                }

                if (selectItemListener != null) {
                    selectItemListener.onSubmit(vSelectEducation.getSeletedItemData());
					dismiss();
                }
                break;
            default:
                break;
        }
    }
	/**
	 * Replacing the data also moves the wheel back to the first entry, so a setSelected call must
	 * come after this one.
	 */
	public void setListData(List<WheelView.Item> data) {
		vSelectEducation.setItemData(data);
		vSelectEducation.setSeletion(0);
	}

	/**
	 * String variant; like setListData, it resets the selection to the first entry.
	 */
	public void setListSoure(List<String> data) {
		vSelectEducation.setItems(data);
		vSelectEducation.setSeletion(0);
	}

	public void setSelected(String infoId) {
		vSelectEducation.setSeletion(infoId);
	}

    @Override
    public void show() {
        super.show();
    }

    /**
     * Relabels the title; like setOfferingsSubmit, it looks the view up on each call and works
     * once the constructor has run.
     */
    public void setOfferingsTitle(String text){
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(text);
    }

	public void setOfferingsSubmit(String text){
		TextView titleText = (TextView) findViewById(R.id.saveImage);
		titleText.setText(text);
	}

    public void setOnSubmitListener(OnSubmitListener mListener) {
        this.mListener = mListener;
    }

	public void setSelectItemListener(OnSelectItemListener selectItemListener) {
		this.selectItemListener = selectItemListener;
	}

	/**
	 * Receives the selected text, e.g. 本科 for type 1.
	 */
	public interface OnSubmitListener {
        void onSubmit(String education);
    }

	/**
	 * Receives the selected Item, for wheels filled through setListData.
	 */
	public interface OnSelectItemListener {
		void onSubmit(WheelView.Item item);
	}
}
