package com.qq.reader.module.bookstore.qnative;

/**
 * A page that can take the data of a following page (the next page of a list) into itself.
 */
public interface IAddMoreAble {
    /** Appends what other holds; true when something was added. */
    boolean addMore(IAddMoreAble other);
}
