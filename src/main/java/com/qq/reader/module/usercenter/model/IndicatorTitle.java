package com.qq.reader.module.usercenter.model;

/**
 * Holds only a public title string, which is null until assigned.
 */
public class IndicatorTitle {

    public String title;
}
