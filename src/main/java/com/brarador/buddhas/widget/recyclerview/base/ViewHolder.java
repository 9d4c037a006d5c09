/*
 * Caches child views in a SparseArray keyed by id, so each id is searched with findViewById only
 * once per holder; every setter resolves its view through getView.
 */
package com.brarador.buddhas.widget.recyclerview.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView holder that finds (and caches) the item's child views by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // An id that is not found is stored as null, and the next call searches for it again.
            views.put(viewId, view);
        }
        // Unchecked cast: if T does not match the view, a ClassCastException is thrown at the
        // caller, for example setText on an id that is not a TextView.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }

    public void setVisible(int viewId, boolean visible) {
        // Hiding uses GONE, so the view gives up its layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
