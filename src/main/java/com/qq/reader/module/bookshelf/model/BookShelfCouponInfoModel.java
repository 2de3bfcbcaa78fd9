/*
 * Holds one bookshelf coupon's details: its id, name, description, link, tag, discount, scope,
 * rule and a start and end time. Each field is filled through its own setter, and nothing is
 * checked on the way in.
 */
package com.qq.reader.module.bookshelf.model;

/**
 * 书架优惠券信息
 */

public class BookShelfCouponInfoModel {
    private String couponId;
    private String couponName;
    private String couponDesc;
    private String couponUrl;
    private String couponTag;
    /**
     * The discount is kept as a plain int, with no range or unit enforced here.
     */
    private int discount;
    private String couponScope;
    /**
     * Start and end times are raw long values, so a start later than the end is stored exactly as
     * given.
     */
    private long endTime;//end time
    private long startTime;
    private String couponRule;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCouponTag(String couponTag) {
        this.couponTag = couponTag;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setCouponScope(String couponScope) {
        this.couponScope = couponScope;
    }

    public void setCouponRule(String couponRule) {
        this.couponRule = couponRule;
    }
}
