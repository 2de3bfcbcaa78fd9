package com.ixlefen.pay.core.entity;

/** How an order is charged: once, by month, by a monthly contract, or pay-after-use (score). */
public enum ChargeType {
    Common(1), MonthPay(2), MonthContract(3), ScorePay(4);

    private final int code;

    ChargeType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
