/*
 * Holds the state of one bottom-navigation tab: its position key, title, text colors, icon,
 * default drawable, pag file path, tip flags and selected flag. The tab views fill it in
 * initTabInfo and TabImageLoadTask replaces its drawable. MainTabController reads the position and
 * flips the selected flag. tabIndex, tabId and isDefaultTab are only written, through their
 * setters.
 */
package com.qq.reader.common.widget.tab;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.xx.reader.R;

public class MainTabInfo {
    /**
     * Position is the key the controller matches tabs by. Its default is 0, so an info that never
     * sets a position matches the home tab's position.
     */
    private int pos;
    private String title;
    private ColorStateList colorStateList;
    private int iconResId;

    private Drawable defaultDrawable;
    private String pagFilePath;

    private boolean isShowTip;
    private boolean isShowHotTip;
    private boolean isSelected;

    /** The tab's type code (-1 free, -2 book stack: TodayStartManager's tab types). */
    private int tabIndex;
    /** The server id of the tab (BookStoreTableIds.MainTab). */
    private String tabId;
    /** Whether the main screen opens on this tab. */
    private boolean isDefaultTab;
    /** Whether the tab plays its pag animation; without one it shows its icon. */
    private boolean usePag = true;

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setDefaultTab(boolean defaultTab) {
        isDefaultTab = defaultTab;
    }

    public void setUsePag(boolean usePag) {
        this.usePag = usePag;
    }


    public Drawable getDefaultDrawable() {
        return defaultDrawable;
    }

    public int getIconResId() {
        // Zero means no icon was set, so a tab that never calls setIconResId, such as
        // MainTabNewUserExclusivePage, gets the bookstore selector.
        if(iconResId == 0){
            return R.drawable.selector_maintab_bookstore;
        }
        return iconResId;
    }

    /**
     * When usePag is false this returns null even if a path is stored. The stored path is kept, so
     * it is returned again once usePag is true.
     */
    public String getPagFilePath() {
        // A tab that plays no pag has no pag file.
        if (!usePag) {
            return null;
        }
        return pagFilePath;
    }

    public int getPos() {
        return pos;
    }

    public String getTitle() {
        return title;
    }

    public ColorStateList getColorStateList() {
        return colorStateList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isShowHotTip() {
        return isShowHotTip;
    }

    public boolean isShowTip() {
        return isShowTip;
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShowTip(boolean showTip) {
        isShowTip = showTip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
    }

    @Override
    public String toString() {
        // The string leaves out iconResId, tabIndex, tabId, isDefaultTab and usePag.
        return "MainTabInfo{" +
                "pos=" + pos +
                ", title='" + title + '\'' +
                ", colorStateList=" + colorStateList +
                ", defaultDrawable=" + defaultDrawable +
                ", pagFilePath='" + pagFilePath + '\'' +
                ", isShowTip=" + isShowTip +
                ", isShowHotTip=" + isShowHotTip +
                ", isSelected=" + isSelected +
                '}';
    }
}
