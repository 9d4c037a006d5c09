/*
 * Feeds a view pager and a smart tab strip from one TabMenu list: each position supplies that
 * page's fragment, its title and the whole TabMenu for the tab.
 */
package com.brarador.buddhas;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.widget.SmartTabProvider;

import java.util.List;

public class MenuSmartAdapter extends FragmentPagerAdapter implements SmartTabProvider{
    private List<TabMenu>  menulist;

    public MenuSmartAdapter(FragmentManager fm, List<TabMenu> menulist) {
        super(fm);
        this.menulist = menulist;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menulist.get(position).menuTitle;
    }

    @Override
    public TabMenu getSmartTab(int position) {
        return menulist.get(position);
    }

    @Override
    public int getCount() {
        return menulist.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only this lookup checks for a null list or an out-of-range position, and it returns null
        // in those cases.
        if(menulist!=null&&position < menulist.size()){
            return menulist.get(position).scrollFragment;
        }
        return null;
    }
}
