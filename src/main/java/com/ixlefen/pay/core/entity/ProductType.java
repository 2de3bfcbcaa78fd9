package com.ixlefen.pay.core.entity;

/** What is bought: coins (Common) or a member benefit. */
public enum ProductType {
    Common(0), MemberBenefit(1);

    private final int code;

    ProductType(int code) {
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
