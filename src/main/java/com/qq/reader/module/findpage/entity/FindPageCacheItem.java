/*
 * Plain holder for one cached find-page card, carrying the fields FindPageDBManager reads from and
 * writes to its findstream table.
 */
package com.qq.reader.module.findpage.entity;

public class FindPageCacheItem {
    private String cardId;
    private int cardType;
    private long createTime;
    /**
     * The card's serialized content; the table column it maps to is NOT NULL.
     */
    private String data;
    private long pageIndex;

    public String getCardId() {
        return this.cardId;
    }

    public int getCardType() {
        return this.cardType;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getData() {
        return this.data;
    }

    public long getPageIndex() {
        return this.pageIndex;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPageIndex(long pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setRowId(int rowId) {
    }
}
