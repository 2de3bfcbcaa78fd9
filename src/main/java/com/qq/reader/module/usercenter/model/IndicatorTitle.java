package com.qq.reader.module.usercenter.model;

/**
 * Holds only a public title string, which is null until assigned.
 */
public class IndicatorTitle {

    public String title;
    /** The tier's place on the line; -1 for the blank title the line starts with. */
    public int index;

    public IndicatorTitle(int index, String title) {
        this.index = index;
        this.title = title;
    }
}
