/*
 * Bottom-anchored panel for live video that adjusts beauty and whitening levels and picks a colour
 * filter. It has two pairs of seek bars, one pair in a portrait layout and one in a landscape
 * layout, switched by setScreenMode. Each pair edits the same BeautyParams object in place,
 * storing levels as gears from 0 to 9. Every change is pushed to OnLiveBeautyCallBack, and the
 * value is saved through AppUtils when the user lets go of the bar. The filter strip is backed by
 * ItemAdapter over filterList. A tap saves the filter id and sends the matching lookup bitmap to
 * the callback, and show restores the marks from the saved id. setLiveBeautyCallBack must be
 * called before any bar moves, because the progress handler dereferences mBeautyParams.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.widget.ScrollHorizontalView;

import java.util.ArrayList;
import java.util.List;

public class LiveBeautyDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    SeekBar beautyPSeekbar = null, whitenPSeekbar = null;
    SeekBar beautyLSeekbar = null, whitenLSeekbar = null;

    OnLiveBeautyCallBack mListener = null;
    BeautyParams mBeautyParams = null;

    Context mContext = null;

    /**
     * Filter ids are what AppUtils saves and what FilterInfo.filterId and getFilterBitmap compare
     * against.
     */
    public static final int filterType_NONE = 0;
    public static final int filterType_langman = 1;
    public static final int filterType_qingxin = 2;
    public static final int filterType_weimei = 3;
    public static final int filterType_fennen = 4;
    public static final int filterType_huaijiu = 5;
    public static final int filterType_landiao = 6;
    public static final int filterType_qingliang = 7;
    public static final int filterType_rixi = 8;
    public static final int filterType_white=9;

    public LiveBeautyDialog(Context context) {
        this(context, 0);
    }

    protected LiveBeautyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // This constructor runs the public two-argument setup; the cancel arguments are not applied.
        this(context, 0);
    }

    public LiveBeautyDialog(Context context, int theme) {
        super(context, R.style.dialogStyleLiveBottom);
        // Unlike the list dialogs, a tap outside closes this panel.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_live_beauty);

        // Must be set before intialize, because ItemAdapter.getView inflates rows and loads images
        // through mContext.
        mContext = context;

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);

        intialize(context);
    }

    private void intialize(Context context) {

        beautyPSeekbar = (SeekBar) findViewById(R.id.beautyPSeekbar);
        whitenPSeekbar = (SeekBar) findViewById(R.id.whitenPSeekbar);

        beautyLSeekbar = (SeekBar) findViewById(R.id.beautyLSeekbar);
        whitenLSeekbar = (SeekBar) findViewById(R.id.whitenLSeekbar);

        ScrollHorizontalView filterPicker = (ScrollHorizontalView) findViewById(R.id.filterPicker);

        // The order of this list is the display order in the picker and differs from the numeric
        // order of the ids.
        filterList = new ArrayList<FilterInfo>();
        filterList.add(new FilterInfo(filterType_NONE, R.drawable.image_filter_default, "洁净"));
        filterList.add(new FilterInfo(filterType_fennen, R.drawable.image_filter_fennen, "暖灯"));
        filterList.add(new FilterInfo(filterType_huaijiu, R.drawable.image_filter_huaijiu, "追忆"));
        filterList.add(new FilterInfo(filterType_landiao, R.drawable.image_filter_landiao, "雨露"));
        filterList.add(new FilterInfo(filterType_langman, R.drawable.image_filter_langman, "阳光"));
        filterList.add(new FilterInfo(filterType_qingliang, R.drawable.image_filter_qingliang, "清凉"));
        filterList.add(new FilterInfo(filterType_qingxin, R.drawable.image_filter_qingxin, "静心"));
        filterList.add(new FilterInfo(filterType_rixi, R.drawable.image_filter_rixi, "清新"));
        filterList.add(new FilterInfo(filterType_weimei, R.drawable.image_filter_weimei, "晚霞"));
        filterAdapter = new ItemAdapter(LayoutInflater.from(context), filterList);
        filterPicker.setAdapter(filterAdapter);

        beautyPSeekbar.setOnSeekBarChangeListener(this);
        whitenPSeekbar.setOnSeekBarChangeListener(this);
        beautyLSeekbar.setOnSeekBarChangeListener(this);
        whitenLSeekbar.setOnSeekBarChangeListener(this);
    }

    public void setScreenMode(int screenMode) {
        LinearLayout portraitLayout = (LinearLayout) findViewById(R.id.portraitLayout);
        LinearLayout landscapeLayout = (LinearLayout) findViewById(R.id.landscapeLayout);
        portraitLayout.setVisibility(screenMode == 1 ? View.GONE : View.VISIBLE);
        landscapeLayout.setVisibility(screenMode == 1 ? View.VISIBLE : View.GONE);
    }

    public void setLiveBeautyCallBack(BeautyParams params, OnLiveBeautyCallBack mListener) {
        mBeautyParams = params;
        this.mListener = mListener;
        if (this.mListener instanceof OnLiveBeautyCallBack) {
            // The callback gets the supplied params at once, before the bars are positioned; the
            // instanceof check is true for any non-null listener.
            this.mListener.onLiveBeauty(mBeautyParams);
        }

        // Scales a 0–9 gear to bar units with integer division, e.g. gear 4 on a max of 100 gives
        // 400/9 = 44. Since SeekBar reports programmatic changes too, this can re-enter
        // onProgressChanged, where filtNumber maps 44 back to 4.
        beautyPSeekbar.setProgress(mBeautyParams.mBeautyProgress * beautyPSeekbar.getMax() / 9);
        whitenPSeekbar.setProgress(mBeautyParams.mWhiteProgress * whitenPSeekbar.getMax() / 9);

        beautyLSeekbar.setProgress(mBeautyParams.mBeautyProgress * beautyLSeekbar.getMax() / 9);
        whitenLSeekbar.setProgress(mBeautyParams.mWhiteProgress * whitenLSeekbar.getMax() / 9);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars of a pair write the same field, so the portrait and landscape copies share one
        // value, and each change is sent to the callback straight away.
        switch (seekBar.getId()) {
            case R.id.whitenPSeekbar:
                mBeautyParams.mWhiteProgress = filtNumber(9, whitenPSeekbar.getMax(), progress);
                if (mListener instanceof OnLiveBeautyCallBack) {
                    mListener.onLiveBeauty(mBeautyParams);
                }
                break;

            case R.id.beautyPSeekbar:
                mBeautyParams.mBeautyProgress = filtNumber(9, beautyPSeekbar.getMax(), progress);
                if (mListener instanceof OnLiveBeautyCallBack) {
                    mListener.onLiveBeauty(mBeautyParams);
                }
                break;

            case R.id.whitenLSeekbar:
                mBeautyParams.mWhiteProgress = filtNumber(9, whitenLSeekbar.getMax(), progress);
                if (mListener instanceof OnLiveBeautyCallBack) {
                    mListener.onLiveBeauty(mBeautyParams);
                }
                break;

            case R.id.beautyLSeekbar:
                mBeautyParams.mBeautyProgress = filtNumber(9, beautyLSeekbar.getMax(), progress);
                if (mListener instanceof OnLiveBeautyCallBack) {
                    mListener.onLiveBeauty(mBeautyParams);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saving happens only when the thumb is released, not on each progress step; it stores the
        // gear already written by onProgressChanged.
        switch (seekBar.getId()) {
            case R.id.whitenPSeekbar:
            case R.id.whitenLSeekbar:
                AppUtils.setLiveWhiteParam(getContext(), mBeautyParams.mWhiteProgress);
                break;

            case R.id.beautyPSeekbar:
            case R.id.beautyLSeekbar:
                AppUtils.setLiveBeautyParam(getContext(), mBeautyParams.mBeautyProgress);
                break;
        }
    }

    @Override
    public void show() {
        // After showing, the filter marks are rebuilt from the saved filter id, so a choice saved
        // earlier is highlighted. The callback is then told the panel is open by passing false.
        super.show();

        int filter = AppUtils.getLiveFilterParam(getContext());
        for (FilterInfo object : filterList) {
            object.isSelect = (filter == object.filterId);
        }
        filterAdapter.updateAdapter(filterList);

        if (mListener != null) {
            mListener.onBeautyDialogDismiss(false);
        }
    }

    @Override
    public void dismiss() {
        // The callback receives true once the panel has closed.
        super.dismiss();
        if (mListener != null) {
            mListener.onBeautyDialogDismiss(true);
        }
    }

    /**
     * 美颜参数
     */
    public static class BeautyParams {
        public int mBeautyProgress;
        public int mWhiteProgress;
        /**
         * Only the beauty and white levels are changed by this dialog; ruddy and style keep these
         * defaults unless the caller sets them.
         */
        public int mRuddyProgress = 3;
        public int mBeautyStyle = 0;

        public BeautyParams(int beauty, int white) {
            mBeautyProgress = beauty;
            mWhiteProgress = white;
        }
    }

    /**
     * 美颜接口
     */
    public interface OnLiveBeautyCallBack {
        void onLiveBeauty(BeautyParams beautyParams);

        void onBeautyFilter(Bitmap bitmap);

        void onBeautyDialogDismiss(boolean dismiss);
    }

    private static Bitmap decodeResource(Resources resources, int id) {
        // openRawResource fills the TypedValue with the resource's own density. Using that density
        // as inTargetDensity keeps the decoded lookup image at its stored pixel size, without
        // scaling to the screen.
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opt);
    }

    public static Bitmap getFilterBitmap(Resources resources, int filterType) {
        Bitmap lut = null;
        // Ids without a case, and filterType_NONE, return null, which the callback receives as "no
        // filter".
        switch (filterType) {
            case filterType_langman:
                lut = decodeResource(resources, R.drawable.filter_langman);
                break;
            case filterType_qingxin:
                lut = decodeResource(resources, R.drawable.filter_qingxin);
                break;
            case filterType_weimei:
                lut = decodeResource(resources, R.drawable.filter_weimei);
                break;
            case filterType_fennen:
                lut = decodeResource(resources, R.drawable.filter_fennen);
                break;
            case filterType_huaijiu:
                lut = decodeResource(resources, R.drawable.filter_huaijiu);
                break;
            case filterType_landiao:
                lut = decodeResource(resources, R.drawable.filter_landiao);
                break;
            case filterType_qingliang:
                lut = decodeResource(resources, R.drawable.filter_qingliang);
                break;
            case filterType_rixi:
                lut = decodeResource(resources, R.drawable.filter_rixi);
                break;
            case filterType_white:
                lut = decodeResource(resources, R.drawable.filter_rixi);
                break;
            case filterType_NONE:
                break;
        }
        return lut;
    }

    ItemAdapter filterAdapter;
    ArrayList<FilterInfo> filterList;

    class ItemAdapter extends BaseAdapter {

        LayoutInflater mInflater;
        List<FilterInfo> filterList;

        public ItemAdapter(LayoutInflater mInflater, List<FilterInfo> filterList) {
            this.mInflater = mInflater;
            this.filterList = filterList;
        }

        /**
         * The caller passes the same filterList this adapter already holds; the call mainly
         * triggers a redraw after the isSelect flags change.
         */
        public void updateAdapter(List<FilterInfo> audioList) {
            this.filterList = audioList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filterList.size();
        }

        @Override
        public Object getItem(int position) {
            return filterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when no recycled view is supplied; the data is re-bound on
            // every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter_picker, null);
            }
            FrameLayout itemFrame = (FrameLayout) convertView.findViewById(R.id.itemFrame);
            ImageView itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
            TextView itemText = (TextView) convertView.findViewById(R.id.itemText);

            final FilterInfo data=(FilterInfo)getItem(position);
            itemFrame.setSelected(data.isSelect);
            itemImage.setImageDrawable(mContext.getResources().getDrawable(data.filterImage));
            itemText.setSelected(data.isSelect);
            itemText.setText(data.filterText);

            // The listener is rebound each time because a recycled view may now represent another
            // filter.
            itemFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setItemClick(data);
                }
            });
            return convertView;
        }
    }

    private void setItemClick(FilterInfo data) {
        // Marks exactly the tapped object by reference, redraws, saves its id for the next show,
        // and then sends its bitmap, which is null for the default filter.
        for (FilterInfo object : filterList) {
            object.isSelect = (data == object);
        }
        filterAdapter.updateAdapter(filterList);

        AppUtils.setLiveFilterParam(getContext(), data.filterId);
        if (mListener != null) {
            mListener.onBeautyFilter(getFilterBitmap(mContext.getResources(), data.filterId));
        }
    }

    class FilterInfo {
        /**
         * isSelect starts false and is set only by show and setItemClick.
         */
        int filterId;
        int filterImage;
        String filterText;
        boolean isSelect;

        public FilterInfo(int filterId, int filterImage, String filterText) {
            super();
            this.filterId = filterId;
            this.filterImage = filterImage;
            this.filterText = filterText;
            this.isSelect = false;
        }


    }

    /**
     * 将滑条进度转换为0-9的档位
     */
    public static int filtNumber(int gear, int max, int curr) {
        // Integer steps of max/gear: with max 100, each step is 11, so progress 44 gives 4 and 99
        // gives 9. max must be at least gear, otherwise max/gear is 0 and the division throws
        // ArithmeticException.
        return curr / (max / gear);
    }
}
