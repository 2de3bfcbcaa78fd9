/*
 * Holds the items of one row's swipe menu together with the context they are built in and the
 * row's view type.
 */
package com.qq.reader.common.widget.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private Context context;

    /**
     * getItems hands out this list itself, so items are added through it; SwipeMenuView reads it
     * once, when it is built.
     */
    private List<SwipeMenuItem> items;

    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
        items = new ArrayList<SwipeMenuItem>();
    }

    public Context getContext() {
        return context;
    }


    public List<SwipeMenuItem> getItems() {
        return items;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
