/*
 * Holds one entry of the around section's dynamic list. BookDetailAroundBean.parse fills every
 * field through the setters from the matching JSON keys, with qurl going to url.
 */
package com.qq.reader.module.bookdetail.bean;

public class BookDetailAroundDynaBean {
    private String desc;
    private String picUrl;
    private String url;
    private String title;
    private int type;
    /**
     * createTime and time are separate values read from the createTime and time keys. Both default
     * to 0 when absent.
     */
    private long createTime;
    private long time;
    private int id;
    private long bid;
    /**
     * urlType and type come from integer keys and default to 0 when missing.
     */
    private int urlType;
    private String typeIcon;

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

}
