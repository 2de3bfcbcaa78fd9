package com.qq.reader.module.audio.model;

/**
 * 期间第几天的惊喜卡数量
 */
public class PanicGiftDay {
    /**
     * 天数
     */
    public int day;
    /**
     * 当天放惊喜卡的数量
     */
    public int count;


}
