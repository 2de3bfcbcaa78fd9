package com.qq.reader.module.bookshelf.signup.model;

/**
 * One prize of the sign-in make-up tip: the name shown and the icon drawn beside it.
 */
public class SignPrizeBaseInfo {
    private final String name;
    private final int iconRes;

    public SignPrizeBaseInfo(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
