/*
 * Holds one tab entry: a category id, a title, an isdefault value and the page to show. Each
 * constructor sets at most one of menuFragment and scrollFragment and the other stays null; the
 * three-argument form leaves both null.
 */
package com.brarador.buddhas.tools;

import android.support.v4.app.Fragment;

import com.brarador.buddhas.ScrollAbleFragment;

public class TabMenu {
    public String  menuTitle;
    public int     isdefault;
    public Fragment  menuFragment;
    public ScrollAbleFragment scrollFragment;
    public int      cateid;

    public  TabMenu(int cid,String title,int isdefault,Fragment frag){
        this.cateid=cid;
        this.menuTitle=title;
        this.isdefault=isdefault;
        this.menuFragment =frag;
    }


    public  TabMenu(int cid,String title,int isdefault,ScrollAbleFragment frag){
        this.cateid=cid;
        this.menuTitle=title;
        this.isdefault=isdefault;
        this.scrollFragment=frag;


    }
    public  TabMenu(int cid,String title,int isdefault){
        this.cateid=cid;
        this.menuTitle=title;
        this.isdefault=isdefault;
    }
}
