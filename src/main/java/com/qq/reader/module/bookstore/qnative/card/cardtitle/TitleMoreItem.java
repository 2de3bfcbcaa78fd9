/*
 * Holds a title and URL pair as two public, mutable string fields.
 */
package com.qq.reader.module.bookstore.qnative.card.cardtitle;

public class TitleMoreItem {
    public String title;
    public String url;
}
