/*
 * Declares an empty public class with no fields or methods.
 */
package com.qq.reader.module.bookshelf;

public class BookShelfLocalBookListItem {

}
