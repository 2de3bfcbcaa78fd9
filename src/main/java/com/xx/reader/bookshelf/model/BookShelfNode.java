/*
 * Abstract base for bookshelf items, both groups and books, holding the shared id, sort index,
 * check state and timestamps. Subclasses supply the name, size, extra info and category flag, and
 * may override the time getters. getLatestOperateTime fills its field lazily from getOperateTime,
 * so an overriding subclass controls that initial value.
 */
package com.xx.reader.bookshelf.model;

import androidx.annotation.NonNull;

import com.qq.reader.component.logger.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public abstract class BookShelfNode implements Serializable {
    /**
     * Fixed so that serialized nodes still deserialize when the class changes.
     */
    private static final long serialVersionUID = 7530764610852268175L;
    protected String mId; // 分组/图书id
    protected int mSortIndex; // 排序使用的字段
    protected long latestOperateTime; // 最新操作时间
    protected long mOperateTime = 0; // 操作时间
    protected long mAddBookShelfTime;// 加入书架的时间
    protected long mLastUpdateTime;// 更新时间
    protected boolean isChecked = false;
    private long lastReadTime = 0;
    private boolean isSelected = false;

    public long getAddBookShelfTime() {
        return mAddBookShelfTime;
    }

    public String getId() {
        return mId;
    }

    /**
     * latestOperateTime 大于 0 时返回它，否则返回 lastReadTime
     */
    public long getLastReadTime() {
        // For example, with latestOperateTime 0 and lastReadTime 5000, this returns 5000; once
        // latestOperateTime is positive, lastReadTime is ignored.
        return (latestOperateTime > 0) ? latestOperateTime : lastReadTime;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * 未设置最新操作时间时，用 getOperateTime() 初始化
     */
    public long getLatestOperateTime() {
        // The field is set on first read and then stays fixed until it is reset or set again; if
        // getOperateTime is also 0, it is recomputed on every call.
        if (latestOperateTime <= 0) {
            latestOperateTime = getOperateTime();
            Date date = new Date(latestOperateTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Logger.d("bookshelftest", "getOperateTime()" + "=" + sdf.format(date));
        }
        return latestOperateTime;
    }

    public long getOperateTime() {
        return mOperateTime;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public abstract String getMoreInfo();

    public abstract String getName();

    public abstract int getSize();

    public abstract boolean isCategory();

    public boolean isChecked() {
        return isChecked;
    }

    // mSortIndex 为 100 时，表示置顶
    public boolean isFixedAtTop() {
        // Only the exact value 100 counts as pinned; other sort indexes just order the items.
        return mSortIndex == 100;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Overwrites latestOperateTime with the current getOperateTime even when it is already
     * positive.
     */
    public void resetLatestOperateTime() {
        latestOperateTime = getOperateTime();

        Date date = new Date(latestOperateTime);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Logger.d("bookshelftest", "resetLatestOperateTime" + "=" + sdf.format(date));
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(@NonNull String mId) {
        this.mId = mId;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public BookShelfNode setLatestOperateTime(long latestOperateTime) {
        Date date = new Date(latestOperateTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Logger.d("bookshelftest", "setLatestOperateTime" + "=" + sdf.format(date));
        this.latestOperateTime = latestOperateTime;
        return this;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public BookShelfNode setSortIndex(int sortIndex) {
        mSortIndex = sortIndex;
        return this;
    }

    @Override
    public String toString() {
        return "BookShelfNode{" +
                "mId='" + mId + '\'' +
                ", mSortIndex=" + mSortIndex +
                ", latestOperateTime=" + latestOperateTime +
                ", mOperateTime=" + mOperateTime +
                '}';
    }

    /**
     * Returns null by default; subclasses that sync override it.
     */
    public JSONObject getJsonObjectForSync() {
        return null;
    }
}
