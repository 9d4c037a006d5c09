package com.brarador.buddhas.widget;

import com.brarador.buddhas.tools.TabMenu;

/**
 * Implemented by the pager adapters of SmartTabLayout: the menu of each tab.
 */
public interface SmartTabProvider {
    /**
     * Returns the menu for the tab at the given pager position.
     */
    TabMenu getSmartTab(int position);
}
