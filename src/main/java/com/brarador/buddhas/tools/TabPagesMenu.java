/*
 * Plain holder for one tab page's category id, title and isdefault value, with no fragment
 * attached.
 */
package com.brarador.buddhas.tools;

public class TabPagesMenu {
    public int cateid;
    public String title;
    public int isdefault;

    public TabPagesMenu(int cateid, String title, int isdefault) {
        this.cateid = cateid;
        this.title = title;
        this.isdefault = isdefault;
    }
}
