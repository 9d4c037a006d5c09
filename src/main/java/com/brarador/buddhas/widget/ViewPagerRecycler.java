/*
 * Subclass of RecyclerViewBanner that builds each page in code and fills it through a listener.
 * The overridden createItemView stacks a full-size, centre-cropped image under a translucent strip
 * with two single-line texts at the bottom. The overridden bindItem finds those three views by
 * child position and passes them to OnSwitchRvBannerListener along with the page position. Until a
 * listener is set, pages are left unfilled.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * RecyclerViewBanner whose pages show an image with a title and a description line.
 */
public class ViewPagerRecycler extends RecyclerViewBanner {

    public interface OnSwitchRvBannerListener {
        void switchBanner(int position, ImageView image, TextView nameText, TextView contentText);
    }

    private OnSwitchRvBannerListener listener;

    public ViewPagerRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwitchRvBannerListener(OnSwitchRvBannerListener listener) {
        this.listener = listener;
        // notifyItems runs after the listener is stored, so any binding it triggers already sees
        // the new listener.
        notifyItems();
    }

    @Override
    View createItemView(ViewGroup parent) {
        Context context = parent.getContext();
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Converts 10 dp to pixels. At density 2 this gives 20 px on the sides and top and 40 px
        // at the bottom.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        texts.setPadding(padding, padding, padding, padding * 2);
        texts.setBackgroundColor(0x55000000);
        // Exactly two TextViews are made: index 0 is the name at 15 sp and index 1 the content at
        // 12 sp; bindItem relies on this order.
        for (int i = 0; i < 2; i++) {
            TextView text = new TextView(context);
            text.setSingleLine(true);
            text.setTextColor(0xffffffff);
            text.setTextSize(i == 0 ? 15 : 12);
            texts.addView(text);
        }
        // The strip is added second, so it is child 1 and draws over the image.
        page.addView(texts, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return page;
    }

    @Override
    void bindItem(int position, View view) {
        // With no listener the page keeps whatever it showed before.
        if (listener == null) return;
        ViewGroup page = (ViewGroup) view;
        // The indices mirror the build order in createItemView: image 0 and strip 1, then name 0
        // and content 1 inside the strip. Reordering the build breaks these casts.
        ViewGroup texts = (ViewGroup) page.getChildAt(1);
        listener.switchBanner(position, (ImageView) page.getChildAt(0), (TextView) texts.getChildAt(0), (TextView) texts.getChildAt(1));
    }
}
