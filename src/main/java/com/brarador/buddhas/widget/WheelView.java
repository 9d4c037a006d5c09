/*
 * ScrollView holding one vertical LinearLayout with a TextView row for each item, plus offset
 * blank rows at each end, all itemHeight tall. The view's height is fixed at 2 * offset + 1 rows,
 * so scrolling to selectedIndex * itemHeight places that item in the middle row. After a finger
 * lift, scrollerTask polls every 50 ms until the scroll position stops changing, then rounds to
 * the nearest item and lets selectItem snap to it and notify. setItems and setOffset rebuild all
 * rows. setItemData also keeps an Item list in the same order for type-id lookups.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a column of items scrolled so that one sits in the middle row. `offset` blank rows
 * above and below let the first and last item reach the middle. When a scroll stops the wheel
 * snaps to the nearest item and reports it to OnWheelViewListener.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    public static class Item {
        private int typeid;
        private String name;

        public Item(int typeid, String name) {
            this.typeid = typeid;
            this.name = name;
        }

        public int getTypeid() {
            return typeid;
        }

        public String getName() {
            return name;
        }
    }

    private final LinearLayout views;
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    /**
     * Row texts in display order; when itemData is set, entry i of itemData has the name at items
     * i.
     */
    private List<String> items = new ArrayList<String>();
    private List<Item> itemData;
    private int offset = 1;
    private int selectedIndex = 0;
    private boolean hasLine = true;
    /**
     * Scroll position seen at the previous poll; onTouchEvent sets it to -1 to force at least one
     * more poll.
     */
    private int lastScrollY;
    private OnWheelViewListener listener;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Still moving: remember the position and check again in 50 ms.
            if (lastScrollY != getScrollY()) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // Rounds to the nearest row. Example: itemHeight 80 px and scrollY 130 give 1.625,
            // which rounds to item 2; selectItem clamps out-of-range results.
            int index = Math.round(getScrollY() / (float) itemHeight);
            selectItem(index, true);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each row is 40 dp, which is 80 px at density 2.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        // The offset sets both the number of blank rows and the measured height, so the rows are
        // rebuilt; buildViews also requests a layout.
        buildViews();
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
        invalidate();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> list) {
        // Copies the caller's list, so later changes to it do not reach the wheel.
        items = new ArrayList<String>(list);
        // Plain string items have no Item data, so a stale list must not be matched by type id.
        itemData = null;
        buildViews();
    }

    public void setItemData(List<Item> data) {
        List<String> names = new ArrayList<String>();
        for (Item item : data) names.add(item.getName());
        setItems(names);
        // Assigned after setItems because setItems clears itemData.
        itemData = data;
    }

    public void setSeletion(int index) {
        selectItem(index, false);
    }

    /** Selects the item whose type id (or text) equals value. */
    public void setSeletion(String value) {
        for (int i = 0; i < items.size(); i++) {
            // itemData is indexed like items because both come from the same list. The type id is
            // compared as a decimal string before the text is tried, and the first matching row
            // wins.
            boolean idMatch = itemData != null && String.valueOf(itemData.get(i).getTypeid()).equals(value);
            if (idMatch || items.get(i).equals(value)) {
                setSeletion(i);
                return;
            }
        }
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public Item getSeletedItemData() {
        // Null when the items came from setItems rather than setItemData.
        return itemData == null || selectedIndex >= itemData.size() ? null : itemData.get(selectedIndex);
    }

    private void buildViews() {
        views.removeAllViews();
        // Example: 5 items with offset 1 give 7 rows, with the items in rows 1 to 5.
        int total = items.size() + offset * 2;
        for (int i = 0; i < total; i++) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setTextSize(16);
            int index = i - offset;
            text.setText(index >= 0 && index < items.size() ? items.get(index) : "");
            views.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Keeps the previous selection, clamped to the new list; with no items selectItem returns
        // at once.
        selectItem(Math.min(selectedIndex, Math.max(0, items.size() - 1)), false);
        requestLayout();
    }

    private void selectItem(int index, boolean notify) {
        if (items.isEmpty()) return;
        // The clamped index is an item index; its row in views is selectedIndex + offset.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? 0xff333333 : 0xffbbbbbb);
        }
        // Blank rows above mean that scrolling down by selectedIndex rows centres the item.
        // Example: offset 1, item 2, 80 px rows give y = 160, showing rows 2 to 4 with row 3 (item
        // 2) in the middle.
        final int y = selectedIndex * itemHeight;
        // A user snap animates. A programmatic selection is posted, so the jump runs after the
        // current call returns and rows just added by buildViews have a chance to be laid out;
        // ScrollView clamps scrollTo to its child's size.
        if (notify) smoothScrollTo(0, y);
        else post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        // Only snaps that come from scrolling notify; setSeletion and rebuilds stay silent.
        if (notify && listener != null) listener.onSelected(selectedIndex, items.get(selectedIndex));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to 2 * offset + 1 rows whatever the parent asks. For example, offset 1
        // at density 2 gives 240 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // -1 differs from the current scroll position, so the first poll always waits another
            // 50 ms before snapping.
            lastScrollY = -1;
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasLine) {
            // The lines are drawn in content coordinates, so scrollY is added to keep them fixed
            // around the middle row on screen.
            float top = getScrollY() + offset * itemHeight;
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        }
    }
}
