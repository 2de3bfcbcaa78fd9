/*
 * Holds one reason a user can give for not being interested in an item: a numeric reason type, the
 * text shown for it, and the id that belongs to that text.
 */
package com.qq.reader.module.feed.subtab.recommend.model;

/**
 * 不感兴趣的理由
 */
public class DislikeReason {

    /**
     * 不喜欢的理由类型
     */
    private int reasonType;


    /**
     * 不喜欢的理由的描述
     */
    private String reasonText;

    /**
     * reasonText的id
     *
     */
    private String reasonId;

    public int getReasonType() {
        return reasonType;
    }

    public String getReasonText() {
        return reasonText;
    }

    public String getReasonId() {
        return reasonId;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }
}
