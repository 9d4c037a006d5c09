/*
 * A booking banner built on RecyclerViewBanner with the indicator dots turned off. Each page
 * inflates item_hot_bespeak, and its contents are filled by the registered listener, which
 * receives the position and view.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarador.buddhas.R;

import java.util.List;

/**
 * Banner of live bookings: each page is an item_hot_bespeak view bound by the listener.
 */
public class BespeakRecyclerView extends RecyclerViewBanner {

    public interface OnSwitchRvBespeakListener {
        void switchBanner(int position, View convertView);
    }

    private OnSwitchRvBespeakListener listener;

    public BespeakRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isShowIndicatorPoint(false);
    }

    /**
     * The list may hold any element type, because only the listener reads the elements.
     */
    public void setBespeakData(List<?> list) {
        setRvBannerDatas(list);
    }

    public void setOnSwitchRvBespeakListener(OnSwitchRvBespeakListener listener) {
        this.listener = listener;
        // The listener is stored before rebinding is requested, because bindItem does nothing
        // while the listener is null.
        notifyItems();
    }

    @Override
    View createItemView(ViewGroup parent) {
        // attachToRoot is false, so the view is not added to the parent here; the parent still
        // supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_bespeak, parent, false);
    }

    @Override
    void bindItem(int position, View view) {
        // Without a listener, a page keeps the contents of its inflated layout.
        if (listener != null) listener.switchBanner(position, view);
    }
}
