/*
 * Full-size overlay made of a dimming mask and, once setData has run, a bottom menu of equally
 * wide tabs, each an icon loaded by Glide over a name. The public isShowing flag decides whether
 * the view stays visible. showMenu makes the view visible and animates the menu in, and hideMenu
 * animates it out. After each animation a delayed runnable sets GONE if isShowing is false, so
 * callers set isShowing to true before showMenu. The mask and the tabs set it to false before
 * hiding.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Release menu of the exchange page: a dimming mask (first child) and, once setData has run, a row
 * of release types rising from the bottom. A tap on a type is reported by OnTabClickListener and
 * closes the menu; a tap on the mask closes it too.
 */
public class TempleReleaseView extends FrameLayout {

    public interface OnTabClickListener {
        void onTabClick(int id, String name, boolean isAnimating, boolean isShowing);
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public static class ItemObject {
        public int id;
        public String name;
        public String pic_url;

        public ItemObject(int id, String name, String pic_url) {
            this.id = id;
            this.name = name;
            this.pic_url = pic_url;
        }
    }

    private static final int ANIM_DURATION = 250;

    public boolean isShowing = false;
    private final LinearLayout menuLayout;
    private OnTabClickListener onTabClickListener;
    /**
     * True for ANIM_DURATION after each show or hide starts; the tabs pass it to
     * OnTabClickListener.
     */
    private boolean isAnimating = false;

    public TempleReleaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View mask = new View(context);
        mask.setBackgroundColor(0x99000000);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowing = false;
                hideMenu();
            }
        });
        addView(mask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuLayout = new LinearLayout(context);
        menuLayout.setBackgroundColor(0xffffffff);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        menuLayout.setPadding(0, padding, 0, padding);
        // The menu row is not added here, so before setData only the mask exists, and child 0 is
        // always the mask.
        setVisibility(GONE);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public void setData(List<ItemObject> items) {
        // Each call replaces every tab, and menuLayout is added to the frame only on the first
        // call.
        menuLayout.removeAllViews();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (final ItemObject item : items) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(getContext());
            Glide.with(getContext()).load(item.pic_url).into(image);
            tab.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(getContext());
            text.setText(item.name);
            text.setTextColor(0xff333333);
            tab.addView(text);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets isAnimating and isShowing as they were at the tap, before
                    // isShowing is cleared and the close starts.
                    if (onTabClickListener != null) onTabClickListener.onTabClick(item.id, item.name, isAnimating, isShowing);
                    isShowing = false;
                    hideMenu();
                }
            });
            // Zero width with weight 1 splits the row evenly, so four types get a quarter each.
            menuLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (menuLayout.getParent() == null) {
            addView(menuLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // If the menu is already open, the open animation replays so the new tabs slide in.
        if (isShowing) showMenu();
    }

    public void showMenu() {
        setVisibility(VISIBLE);
        setEnabled(true);
        animateMenu(true);
    }

    public void hideMenu() {
        animateMenu(false);
    }

    private void animateMenu(final boolean show) {
        // Offsets are fractions of the menu's own height. Opening slides from one height below
        // into place, and closing does the reverse.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, show ? 1 : 0, Animation.RELATIVE_TO_SELF, show ? 0 : 1);
        slide.setDuration(ANIM_DURATION);
        AlphaAnimation fade = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
        fade.setDuration(ANIM_DURATION);
        getChildAt(0).startAnimation(fade);
        if (menuLayout.getParent() != null) menuLayout.startAnimation(slide);
        isAnimating = true;
        // Fires once per animation, and checks isShowing as it is at that moment, not as it was
        // when the animation started.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimating = false;
                if (!isShowing) setVisibility(GONE);
            }
        }, ANIM_DURATION);
    }
}
