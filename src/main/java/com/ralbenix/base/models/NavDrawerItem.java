/*
 * Holds the display data for one navigation drawer row: a label, an optional picture and the tab
 * it stands for. Each constructor takes the label from the tab's title() and the picture from its
 * photo(), unless a picture is passed in, and clears the selection flag.
 */
package com.ralbenix.base.models;

import android.graphics.Bitmap;

import com.ralbenix.base.churches.ChurchInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoSuper;

/**
 * This class represents an item on the Navigation Drawer
 *
 */
public class NavDrawerItem {
    /**
     * Each constructor sets this to 0; nothing in this class changes it afterwards.
     */
    public byte selected;

    public String itemName;
    public Bitmap photo;
    /**
     * Only one of tab and tabC is set by any constructor; the other stays null.
     */
    public IndividualInfoSuper.Tabs tab;
    public ChurchInfoSuper.ChurchTabs tabC;

    public NavDrawerItem(IndividualInfoSuper.Tabs t) {
        this.itemName = t.title();
        this.photo = t.photo();
        this.selected = 0;
        this.tab = t;
    }

    /**
     * Uses the given bitmap instead of the tab's own photo().
     */
    public NavDrawerItem(IndividualInfoSuper.Tabs t, Bitmap photo) {
        this.itemName = t.title();
        this.photo = photo;
        this.selected = 0;
        this.tab = t;
    }

    public NavDrawerItem(ChurchInfoSuper.ChurchTabs t) {
        this.itemName = t.title();
        this.photo = t.photo();
        this.selected = 0;
        this.tabC = t;
    }



}
