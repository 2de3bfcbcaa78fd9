/*
 * Holds one book's comment draft as it moves to and from the draft table; the view model fills it
 * on save, the DAO fills it on read, and imageList is stored as JSON text.
 */
package com.xx.reader.bookcomment.post.db;

import com.qq.reader.common.imagepicker.bean.ImageItem;

import java.util.List;

public class BookCommentDraft {
    private String cbid;
    private String title;
    private String content;
    private List<ImageItem> imageList;
    private String appVersion;
    /**
     * Filled from the row's _ID on read; it has no getter, so insert never writes it.
     */
    private long id;

    public String getAppVersion() {
        return appVersion;
    }

    public String getCbid() {
        return cbid;
    }

    public String getContent() {
        return content;
    }

    /**
     * Milliseconds from System.currentTimeMillis() at save time; deleteOldest sorts on it.
     */
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    public String getTitle() {
        return title;
    }

    public void setCbid(String cbid) {
        this.cbid = cbid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageList(List<ImageItem> imageList) {
        this.imageList = imageList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
