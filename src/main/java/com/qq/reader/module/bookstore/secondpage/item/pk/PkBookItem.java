/*
 * A plain holder for one book's id and name, both kept as strings.
 */
package com.qq.reader.module.bookstore.secondpage.item.pk;

/**
 * @description 每一本书
 */
public class PkBookItem {
    public String bookId;
    public String bookName;
}
