/*
 * Adapter whose one piece of state, currentSelected, is the first position of the visible window;
 * the selected item is currentSelected + count / 2. Binding sizes each cell to RecyclerView width
 * / count and shrinks the cells off the middle. move sets currentSelected and scrolls there.
 * settle runs when scrolling goes idle or after an instant jump: it finds the child nearest the
 * centre by geometry, recomputes currentSelected from it, rescales every child and calls the
 * listener. move casts to LinearLayoutManager, and binding uses the attached RecyclerView.
 */
package com.brarador.buddhas.widget.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarador.buddhas.widget.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Adapter of a horizontal gallery that shows `count` equal cells across the RecyclerView. The
 * window's first position is the current selection and the cell in the middle of the window is the
 * selected item; callers pad the data with count / 2 nulls at each end so every real item can
 * reach the middle. When scrolling stops the middle cell gets onSelected and the others
 * onUnSelected (and are scaled by setScale).
 */
public abstract class GalleryWrappter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnSelectedListener {
        void onSelected(View view);

        void onUnSelected(View view);
    }

    private final Context context;
    private final int layoutId;
    private final List<T> datas;
    /**
     * Cells across the view. count / 2 is integer division: 3 gives 1, and 4 gives 2, just right
     * of centre.
     */
    private int count = 3;
    private float scale = 1f;
    private int currentSelected = 0;
    private OnSelectedListener listener;
    private RecyclerView recyclerView;

    public GalleryWrappter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Before the first layout getWidth is 0, so the measured width is tried; if both are 0,
        // the cell keeps the width from its inflated layout.
        int width = Math.max(recyclerView.getWidth(), recyclerView.getMeasuredWidth());
        if (width > 0) holder.itemView.getLayoutParams().width = width / count;
        convert(holder, datas.get(position), position);
        // Only onUnSelected is called here; the middle cell gets onSelected from settle.
        boolean middle = position == currentSelected + count / 2;
        holder.itemView.setScaleX(middle ? 1f : scale);
        holder.itemView.setScaleY(middle ? 1f : scale);
        if (!middle && listener != null) listener.onUnSelected(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
        // settle runs each time scrolling comes to rest, whether from a fling or from move's
        // smoothScrollBy.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) settle();
            }
        });
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    public T getMiddleItem() {
        int index = currentSelected + count / 2;
        // Null past the end of the data, and also for the null padding entries.
        return index < datas.size() ? datas.get(index) : null;
    }

    /** Scrolls so that position becomes the first cell of the window. */
    public void smoothMovePosition(RecyclerView rv, int position) {
        move(rv, position);
    }

    public void smoothMoveToPosition(RecyclerView rv, int position) {
        // Behaves the same as smoothMovePosition.
        move(rv, position);
    }

    /** Moves on by one item; returns true (and stays) when the middle item is the last real one. */
    public boolean smoothMoveToPosition(RecyclerView rv) {
        // Example: 5 real items, count 3, and 7 entries with one pad at each end. The test is
        // currentSelected + 2 >= 6, so at currentSelected 4 the middle is item 5, the last real
        // item, and the window stays put.
        if (currentSelected + 1 + count / 2 >= datas.size() - count / 2) return true;
        move(rv, currentSelected + 1);
        return false;
    }

    private void move(RecyclerView rv, int position) {
        // Clamps so a full window fits: 7 entries and count 3 allow up to 4. With fewer entries
        // than count, the result is 0.
        currentSelected = Math.max(0, Math.min(position, datas.size() - count));
        int itemWidth = rv.getWidth() / count;
        // With equal cells, the scroll offset is in pixels. Example: width 900 and count 3 give
        // 300 px cells; target 2 is at 600, so from offset 450 dx is 150.
        int dx = currentSelected * itemWidth - rv.computeHorizontalScrollOffset();
        // If the width is still 0 or the window is already in place, no scroll happens and no idle
        // state will fire. So the code jumps without animation and posts settle itself.
        if (itemWidth > 0 && dx != 0) {
            rv.smoothScrollBy(dx, 0);
        } else {
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(currentSelected, 0);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    settle();
                }
            });
        }
    }

    private void settle() {
        if (recyclerView == null || recyclerView.getChildCount() == 0) return;
        float center = recyclerView.getWidth() / 2f;
        View middle = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // Picks the child whose centre is nearest the RecyclerView's centre; on a tie the
            // earlier child wins.
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            if (distance < best) {
                best = distance;
                middle = child;
            }
        }
        int middlePosition = recyclerView.getChildAdapterPosition(middle);
        // NO_POSITION (-1) leaves currentSelected unchanged. Example: a middle cell at 4 with
        // count 3 gives 3; the max stops a leading pad from making it negative.
        if (middlePosition >= 0) currentSelected = Math.max(0, middlePosition - count / 2);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            boolean selected = child == middle;
            child.setScaleX(selected ? 1f : scale);
            child.setScaleY(selected ? 1f : scale);
            if (listener != null) {
                if (selected) listener.onSelected(child);
                else listener.onUnSelected(child);
            }
        }
    }
}
