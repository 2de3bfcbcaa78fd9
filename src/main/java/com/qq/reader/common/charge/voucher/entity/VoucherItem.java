package com.qq.reader.common.charge.voucher.entity;

/**
 * One voucher of the user: its amount, the limit text of where it may be spent, and its label.
 */
public class VoucherItem {
    private double amount;
    private String limit;
    private String label;

    public double getAmount() {
        return amount;
    }

    public String getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }
}
