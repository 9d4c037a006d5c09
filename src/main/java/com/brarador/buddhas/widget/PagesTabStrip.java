/*
 * Fills the parent strip from a list of page menus instead of a pager. It selects the default
 * entry and routes every tap through the overridden onTabClick. That method highlights the tab
 * directly and notifies the listener, since there is no pager to report back.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brarador.buddhas.tools.TabPagesMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip without a ViewPager: tabs come from a TabPagesMenu list, the tab marked isdefault is
 * selected first, and every selection is reported to OnPagesTabChangedListener.
 */
public class PagesTabStrip extends PagerTabStrip {

    public interface OnPagesTabChangedListener {
        void onPageTabChanged(int position);
    }

    private OnPagesTabChangedListener listener;

    public PagesTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPagesTabChangedListener(OnPagesTabChangedListener listener) {
        this.listener = listener;
    }

    public void setTabMenuData(List<TabPagesMenu> menulist) {
        List<CharSequence> titles = new ArrayList<CharSequence>();
        int current = 0;
        for (int i = 0; i < menulist.size(); i++) {
            titles.add(menulist.get(i).title);
            // If several entries are marked default the last one wins; with none, the first tab is
            // selected.
            if (menulist.get(i).isdefault == 1) current = i;
        }
        buildTabs(titles, current);
        // Announces the initial selection to the listener; an empty list selects nothing and
        // notifies no one.
        if (!menulist.isEmpty()) onTabClick(current);
    }

    @Override
    void onTabClick(int position) {
        // Selects directly, because no pager will call back onPageSelected here.
        selectTab(position);
        if (listener != null) listener.onPageTabChanged(position);
    }
}
