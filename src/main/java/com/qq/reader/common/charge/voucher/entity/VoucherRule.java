package com.qq.reader.common.charge.voucher.entity;

/**
 * 代金券对象
 * A rule of a book's vouchers: buying at least chapterCount chapters returns returnRate percent of the price
 * as vouchers of the kind label names.
 */
public class VoucherRule {
    private int chapterCount;
    private int returnRate;
    private String label;

    public int getChapterCount() {
        return chapterCount;
    }

    public int getReturnRate() {
        return returnRate;
    }

    public String getLabel() {
        return label;
    }
}
