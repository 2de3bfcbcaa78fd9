/*
 * Holds one bookshelf recommendation slot: an id, a title, a description and a link, each set
 * separately with no validation.
 */
package com.qq.reader.module.bookshelf.model;

/**
 * 书架推荐信息
 */

public class BookShelfRecInfo {

    private String recId;
    private String recTitle;
    private String recDesc;
    private String recUrl;

    public void setRecDesc(String recDesc) {
        this.recDesc = recDesc;
    }

    public void setRecTitle(String recTitle) {
        this.recTitle = recTitle;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setRecUrl(String recUrl) {
        this.recUrl = recUrl;
    }
}
