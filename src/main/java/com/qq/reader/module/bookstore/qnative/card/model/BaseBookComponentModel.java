/*
 * Base for the parts shown around a book; the int type selects a style.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class BaseBookComponentModel {
    public int type;
}
