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
}
