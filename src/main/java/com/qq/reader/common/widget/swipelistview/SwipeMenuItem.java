/*
 * Holds how one swipe menu button looks, read by SwipeMenuView when it builds the button. The
 * title colour and size are read through getTextColor and getTextSize.
 */
package com.qq.reader.common.widget.swipelistview;

import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private String title;

    private Drawable icon;

    private Drawable background;

    private int titleColor;

    private int titleSize;

    /**
     * Used as the button's layout width in pixels, with the height filling the menu.
     */
    private int width;

    /**
     * A positive value makes the button an inflated layout; otherwise it is built from icon, title
     * and background.
     */
    private int layoutResId;


    public Drawable getBackground() {
        return background;
    }

    public int getTextColor() {
        return titleColor;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getTextSize() {
        return titleSize;
    }

    public int getWidth() {
        return width;
    }

}
