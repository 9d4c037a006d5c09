/*
 * Builds a row of TextView tabs from a ViewPager's adapter and keeps it in step with the pager.
 * Tapping a tab sets the pager's item, and the pager's onPageSelected selects the tab in turn.
 * Other page callbacks are passed on to an optional delegate. onDraw paints an underline under the
 * selected tab and a red dot on each marked tab. buildTabs, selectTab and onTabClick are
 * package-level so subclasses can fill and drive the strip without a pager.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.tools.TabMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling row of tab titles bound to a ViewPager: a tap selects the page, the selected tab is
 * underlined and kept in view, and a red dot can mark a tab (updateIamgeStatus).
 */
public class PagerTabStrip extends HorizontalScrollView {

    /** Adapters give the menu (title) of each tab. */
    public interface IconTabProvider {
        /**
         * Consulted before the adapter's page titles.
         */
        TabMenu getIconTab(int position);
    }

    private static final int COLOR_SELECTED = 0xff975732;
    private static final int COLOR_NORMAL = 0xff666666;

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Positions of tabs that carry a red dot, each stored at most once.
     */
    private final List<Integer> markedTabs = new ArrayList<Integer>();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private boolean expandTabs = false;
    private int selected = 0;

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView skips onDraw by default; the underline and dots need it to run.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Tabs share the width equally instead of scrolling; call before setViewPager. */
    public void layoutGravity() {
        // buildTabs reads expandTabs while creating tabs, so tabs built before this call keep
        // their wrap-content width.
        expandTabs = true;
        setFillViewport(true);
        // The container's params exist because it was added in the constructor.
        tabsContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /**
     * Registered on the pager in setViewPager; each callback is forwarded to the optional
     * delegate.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegateListener != null) delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Updates the strip before the delegate runs, so the delegate sees the new selection.
            selectTab(position);
            if (delegateListener != null) delegateListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) delegateListener.onPageScrollStateChanged(state);
        }
    };

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so it can no longer move this strip's selection.
        if (this.pager != null) this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        // A pager without an adapter yields an empty strip.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(getTabTitle(adapter, i));
        }
        buildTabs(titles, pager.getCurrentItem());
    }

    public void updateIamgeStatus(int position, boolean show) {
        // Integer.valueOf makes this remove(Object), so it drops the value rather than the element
        // at that index, and re-adding cannot duplicate it.
        markedTabs.remove(Integer.valueOf(position));
        if (show) markedTabs.add(position);
        invalidate();
    }

    CharSequence getTabTitle(PagerAdapter adapter, int position) {
        // An IconTabProvider is checked first, then a SmartTabProvider; only otherwise is the
        // adapter's page title used.
        if (adapter instanceof IconTabProvider) return ((IconTabProvider) adapter).getIconTab(position).menuTitle;
        if (adapter instanceof SmartTabProvider) return ((SmartTabProvider) adapter).getSmartTab(position).menuTitle;
        return adapter.getPageTitle(position);
    }

    void buildTabs(List<CharSequence> titles, int current) {
        // Replaces all existing tabs, so repeated calls do not stack rows.
        tabsContainer.removeAllViews();
        int padding = (int) (12 * density);
        for (int i = 0; i < titles.size(); i++) {
            // A final copy for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // With expandTabs set, width 0 and weight 1 give every tab an equal share of the
            // strip.
            tabsContainer.addView(tab, expandTabs ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectTab(current);
    }

    void onTabClick(int position) {
        // Only moves the pager; the tab is highlighted when the pager reports onPageSelected.
        if (pager != null) pager.setCurrentItem(position);
    }

    void selectTab(int position) {
        selected = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        View tab = tabsContainer.getChildAt(position);
        // Scrolls so the tab is centred: left 300, width 100 in a 400-wide strip gives 300 - 150 =
        // 150. Near the start the value is clamped at 0.
        if (tab != null) smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The underline covers the middle half of the selected tab: a 120 px tab is inset 30 px on
        // each side, 2 dp tall at the bottom edge.
        View tab = tabsContainer.getChildAt(selected);
        if (tab != null) {
            paint.setColor(COLOR_SELECTED);
            float inset = tab.getWidth() / 4f;
            canvas.drawRect(tab.getLeft() + inset, getHeight() - 2 * density, tab.getRight() - inset, getHeight(), paint);
        }
        // Each dot has a 3 dp radius, centred 8 dp in from the marked tab's right edge and 8 dp
        // from the top.
        paint.setColor(0xffff3b30);
        for (Integer position : markedTabs) {
            View marked = tabsContainer.getChildAt(position);
            // A marked position with no matching tab is skipped.
            if (marked != null) canvas.drawCircle(marked.getRight() - 8 * density, 8 * density, 3 * density, paint);
        }
    }
}
