/*
 * Single-book "add" request with subtype 1. Besides the fields passed to the parent constructor,
 * it carries an update time and a book resource type, which stay zero until their setters run.
 */
package com.qq.reader.cservice.cloud.action;

public class CloudAddBookAction extends CloudSyncSingleBookAction {


    public CloudAddBookAction(long bookId, long timestamp, int type, long offset, int resType) {
        super(bookId, timestamp, type, offset, resType);
        this.method = "add";
        this.subType = 1;
    }
    private long updateTime;
    private int bookResType;

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setBookResType(int bookResType) {
        this.bookResType = bookResType;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public int getBookResType() {
        return bookResType;
    }
}
