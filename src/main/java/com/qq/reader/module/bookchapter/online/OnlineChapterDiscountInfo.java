/*
 * Carries a single public integer discount value with no behavior.
 */
package com.qq.reader.module.bookchapter.online;

public class OnlineChapterDiscountInfo {
    public  int discountValue;
}
