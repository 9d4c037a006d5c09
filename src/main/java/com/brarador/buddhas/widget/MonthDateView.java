/*
 * Paints a seven-column grid. Row 0 holds the week-day names starting on Sunday, and the days fill
 * rows 1-6 starting at the first day's weekday. The state is the year, the 1-based month and the
 * selected day. setMonth resets the day and refreshes the optional title view. Taps are mapped
 * back to a day with the same grid maths the drawing uses.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar: a week-day header and one cell per day. Tapping a day selects it and reports it;
 * days in setDaysHasThingList get a dot; onLeftClick/onRightClick move to the previous/next month.
 * Months are 1-12.
 */
public class MonthDateView extends View {

    public interface OnMonthDateListener {
        void onClickOnDate(int year, int month, int day);

        void onClickOnMonth(int year, int month);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int mSelYear, mSelMonth, mSelDay;
    /**
     * Days of the shown month that get a marker dot. A null list is stored as an empty one.
     */
    private List<Integer> daysHasThingList = new ArrayList<Integer>();
    private TextView textView;
    private OnMonthDateListener listener;
    private float downX, downY;

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        Calendar today = Calendar.getInstance();
        mSelYear = today.get(Calendar.YEAR);
        mSelMonth = today.get(Calendar.MONTH) + 1;
        mSelDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setOnMonthDateListener(OnMonthDateListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
        updateTitle();
    }

    public void setMonthData(Integer year, Integer month) {
        setMonth(year, month);
    }

    public void setDaysHasThingList(List<Integer> list) {
        daysHasThingList = list == null ? new ArrayList<Integer>() : list;
        invalidate();
    }

    public void onLeftClick() {
        // January steps back to December of the year before. The listener gets the new month after
        // it has been set.
        setMonth(mSelMonth == 1 ? mSelYear - 1 : mSelYear, mSelMonth == 1 ? 12 : mSelMonth - 1);
        if (listener != null) listener.onClickOnMonth(mSelYear, mSelMonth);
    }

    public void onRightClick() {
        // December steps forward to January of the next year.
        setMonth(mSelMonth == 12 ? mSelYear + 1 : mSelYear, mSelMonth == 12 ? 1 : mSelMonth + 1);
        if (listener != null) listener.onClickOnMonth(mSelYear, mSelMonth);
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /** e.g. "201805" */
    public String getYearMonth() {
        return String.format(Locale.US, "%04d%02d", mSelYear, mSelMonth);
    }

    /** e.g. "20180521" */
    public String getYearMonthDay() {
        return getYearMonth() + String.format(Locale.US, "%02d", mSelDay);
    }

    private void setMonth(int year, int month) {
        mSelYear = year;
        mSelMonth = month;
        Calendar today = Calendar.getInstance();
        boolean current = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month;
        // The selected day becomes today in the current month, and the 1st in any other month.
        mSelDay = current ? today.get(Calendar.DAY_OF_MONTH) : 1;
        updateTitle();
        invalidate();
    }

    private void updateTitle() {
        if (textView != null) textView.setText(mSelYear + "年" + mSelMonth + "月");
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so the 1-based month is reduced by one.
        c.set(mSelYear, mSelMonth - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int firstWeekDay() {
        Calendar c = Calendar.getInstance();
        c.set(mSelYear, mSelMonth - 1, 1);
        // DAY_OF_WEEK counts Sunday as 1, so this gives 0 for Sunday through 6 for Saturday, which
        // matches the WEEK header columns.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private float cellHeight() {
        // Seven rows: one header row plus up to six week rows.
        return getHeight() / 7f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height, the view asks for 7 rows of 40 dp each.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (7 * 40 * density);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, ch = cellHeight();
        paint.setTextSize(14 * density);
        // This offset centres text vertically on a y coordinate; it works because ascent is
        // negative.
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        paint.setColor(0xff999999);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], cw * i + cw / 2, ch / 2 + textOffset, paint);
        int first = firstWeekDay();
        for (int day = 1; day <= daysInMonth(); day++) {
            // cell counts the grid slots after the header. A month that starts on Wednesday (3)
            // puts day 1 in cell 3 and day 5 in cell 7, the first slot of the second week row.
            int cell = first + day - 1;
            // The grid row is cell / 7, plus one for the header row.
            float cx = cw * (cell % 7) + cw / 2, cy = ch * (cell / 7 + 1) + ch / 2;
            if (day == mSelDay) {
                paint.setColor(0xff975732);
                canvas.drawCircle(cx, cy, Math.min(cw, ch) / 2 - 2 * density, paint);
            }
            paint.setColor(day == mSelDay ? 0xffffffff : 0xff333333);
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
            if (daysHasThingList.contains(day)) {
                paint.setColor(day == mSelDay ? 0xffffffff : 0xfffc9153);
                canvas.drawCircle(cx, cy + ch / 2 - 6 * density, 2 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A finger that moved more than 20 dp since the press counts as a drag and selects
            // nothing.
            if (getWidth() <= 0 || Math.abs(event.getX() - downX) > 20 * density || Math.abs(event.getY() - downY) > 20 * density) {
                return true;
            }
            int row = (int) (event.getY() / cellHeight());
            int column = (int) (event.getX() / (getWidth() / 7f));
            // Reverses the drawing maths. Row 2, column 0 with first weekday 3 gives (2-1)*7 + 0 -
            // 3 + 1 = day 5.
            int day = (row - 1) * 7 + column - firstWeekDay() + 1;
            // Taps on the header row, or on empty slots before day 1 or after the last day, are
            // ignored.
            if (row >= 1 && day >= 1 && day <= daysInMonth()) {
                mSelDay = day;
                invalidate();
                if (listener != null) listener.onClickOnDate(mSelYear, mSelMonth, mSelDay);
            }
        }
        // Consumes every event, so the ACTION_UP arrives here after its matching ACTION_DOWN.
        return true;
    }
}
