/*
 * Defines the common base for shelf entries, which a caller can treat alike whether an entry is a
 * book or a group. It holds the id, the pin index, the checked flag and several timestamps.
 * Subclasses supply the name, size and kind, and may override the time getters that this class
 * uses. getLatestOperateTime fills latestOperateTime lazily from getOperateTime, and
 * getLastReadTime prefers that field once it is positive.
 */
package com.qq.reader.module.bookshelf.model;

import androidx.annotation.NonNull;

import com.qq.reader.component.logger.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * @description: 书架节点
 */
public abstract class BookShelfNode implements Serializable {
    /**
     * Fixed so that serialized nodes keep loading while this class stays compatible.
     */
    private static final long serialVersionUID = 7530764610852268175L;
    protected String mId;
    protected int mSortIndex; // 100为置顶
    protected long latestOperateTime; // 最近操作时间
    protected long mOperateTime = 0;
    protected boolean isChecked = false;

    public long getAddBookShelfTime() {
        return mAddBookShelfTime;
    }

    //加书架的时间
    protected long mAddBookShelfTime;
    //最后一次更新章节的时间
    protected long mLastUpdateTime;
    private long lastReadTime = 0;

    public abstract String getName();

    public abstract int getSize();

    public abstract boolean isCategory();

    public abstract String getMoreInfo();

    public boolean isFixedAtTop() {
        return mSortIndex == 100;
    }

    public BookShelfNode setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
        return this;
    }

    /**
     * 最后一次阅读时间
     */
    public long getLastReadTime() {
        // A positive latestOperateTime takes priority over the stored lastReadTime.
        if (latestOperateTime > 0) {
            return latestOperateTime;
        }
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getOperateTime() {
        return mOperateTime;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * Only fills the field when it is 0 or negative, taking the value from the possibly overridden
     * getOperateTime; a positive value is returned unchanged.
     */
    public long getLatestOperateTime() {
        if (latestOperateTime <= 0) {
            latestOperateTime = getOperateTime();
            Date date = new Date(latestOperateTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String myDate = formatter.format(date);
            Logger.d("bookshelftest", "getOperateTime()=" + myDate);
        }
        return latestOperateTime;
    }

    public String getId() {
        return mId;
    }

    public void setId(@NonNull String id) {
        this.mId = id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    @NonNull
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
     * Logs the time in readable form before storing it; the setter returns this so calls can be
     * chained.
     */
    public BookShelfNode setLatestOperateTime(long latestOperateTime) {
        Date date = new Date(latestOperateTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String myDate = formatter.format(date);
        Logger.d("bookshelftest", "setLatestOperateTime=" + myDate);
        this.latestOperateTime = latestOperateTime;
        return this;
    }

    /**
     * By default a node produces no sync payload and returns null; a group overrides this to send
     * its books.
     */
    public JSONObject getJsonObjectForSync() {
        return null;
    }

    /**
     * Unlike getLatestOperateTime, this overwrites the field even when it is already positive.
     */
    public void resetLatestOperateTime() {
        latestOperateTime = getOperateTime();
        Date date = new Date(latestOperateTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String myDate = formatter.format(date);
        Logger.d("bookshelftest", "resetLatestOperateTime=" + myDate);
    }
}
