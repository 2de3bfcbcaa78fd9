/*
 * Holds a card's header: title, title style, right text, a "more" text and link, a visibility flag
 * and a sort value, each read back through a getter. Nothing here computes or checks these values;
 * they are stored exactly as set.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.graphics.drawable.Drawable;

public class CardTitleModel {
    private String title;
    private String moreText;
    private String moreLink;
    private String rightText;
    private Drawable icon;
    private int titleColor;
    private String titleLink;
    private String titleSuffix;
    /**
     * Starts true, so a title counts as visible until setVisible(false) is called.
     */
    private boolean visible = true;

    private Drawable rightIcon;
    private int titleStyle;
    private String rightDesc;
    public int position;
    private String subtitle;

    private int sortValue;

    public String getMoreText() {
        return moreText;
    }

    public String getRightText() {
        return rightText;
    }

    public Drawable getRightIcon() {
        return rightIcon;
    }

    public int getTitleStyle() {
        return titleStyle;
    }

    public String getRightDesc() {
        return rightDesc;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public String getTitleSuffix() {
        return titleSuffix;
    }

    public String getTitleLink() {
        return titleLink;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSortValue() {
        return sortValue;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
    }
}
