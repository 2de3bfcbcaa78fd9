package com.qq.reader.module.usercenter.model;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

/**
 * Grid cell model. visible and clickable default to true; every other field starts at zero, false
 * or null.
 */
public class UserCenterGridItem implements IComponentData {

    private int type;
    private String title;
    private int count;
    private String subtitle;
    private String iconUrl;
    private String jumpUrl;
    private boolean highlighted;
    private int badge;
    private String id;
    private boolean visible = true;
    private boolean clickable = true;

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reports the item as a "text" data item keyed by its string id, which is null if setId was
     * never called.
     */
    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("dt", "text");
        dataSet.put("did", getId());
    }

    public String getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getBadge() {
        return badge;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Where a tap on the item goes; empty when the item acts by its type. */
    public String getUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    private String bubbleText;
    private int iconResId;
    private boolean needLogin = true;

    /** The name shown under the icon: the title the server gave, else the entry's id (its built-in name). */
    public String getName() {
        return !android.text.TextUtils.isEmpty(title) ? title : id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Whether the cell shows its count: the entries that count something (count above 0). */
    public boolean isShowCount() {
        return count > 0;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The text of the bubble over the cell; null or empty shows none. */
    public String getBubbleText() {
        return bubbleText;
    }

    public void setBubbleText(String bubbleText) {
        this.bubbleText = bubbleText;
    }

    /** The red dot of the cell: the entry the server marks ("red" in its ext). */
    public boolean isShowRedDot() {
        return highlighted;
    }

    public void setShowRedDot(boolean show) {
        this.highlighted = show;
    }

    /** The id the entry's red dot is kept under among the user centre tab's red points. */
    public String getRedDotId() {
        return "usercenter_grid_" + badge;
    }

    /** Whether a tap asks for sign-in first (the entries that show the user's own data). */
    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
