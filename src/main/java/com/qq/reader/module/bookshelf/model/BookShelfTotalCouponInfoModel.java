/*
 * Groups the bookshelf offer block: one title, one recommendation slot and a list of coupons.
 */
package com.qq.reader.module.bookshelf.model;

import java.util.ArrayList;

/**
 * 书架优惠信息
 */

public class BookShelfTotalCouponInfoModel {

    private String title;//优惠标题
    /**
     * 推荐位信息
     */
    private BookShelfRecInfo recInfo;

    /**
     * The setter stores the caller's list itself, so later changes to that list show through, and
     * null is accepted.
     */
    private ArrayList<BookShelfCouponInfoModel> couponList;

    public void setCouponList(ArrayList<BookShelfCouponInfoModel> couponList) {
        this.couponList = couponList;
    }

    public void setRecInfo(BookShelfRecInfo recInfo) {
        this.recInfo = recInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
