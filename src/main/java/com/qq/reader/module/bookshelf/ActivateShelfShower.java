/*
 * Holds one shelf activation entry: a time window and shelf id fixed at construction, plus a
 * title, subtitle, description and level set afterwards.
 */
package com.qq.reader.module.bookshelf;

public class ActivateShelfShower {
    final String tag = "ActivateShelfShower";

    /**
     * Start and end times are stored as given; nothing here checks their order or units.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long shelfId = 0;

    /**
     * The text fields start empty and the setters map null to empty, so the getters never return
     * null. Their own null checks repeat that guarantee.
     */
    private String title = "";
    private String subtitle = "";
    private String desc = "";
    private int level = 0;

    public ActivateShelfShower(long st, long et, long sid) {
        this.startTime = st;
        this.endTime = et;
        this.shelfId = sid;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public long getShelfId() {
        return shelfId;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public int getLevel() {
        return level;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setDesc(String desc) {
        if (desc == null) {
            this.desc = "";
        } else {
            this.desc = desc;
        }
    }

    public void setSubtitle(String subtitle) {
        if (subtitle == null) {
            this.subtitle = "";
        } else {
            this.subtitle = subtitle;
        }
    }

    public void setTitle(String title) {
        if (title == null) {
            this.title = "";
        } else {
            this.title = title;
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
