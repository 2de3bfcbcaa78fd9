/*
 * Keeps one static, mutable category value shared across the process, starting at -1.
 */
package com.xx.reader.bookshelf;

public class BookCategory {
    public static int currentCategory = -1 ;

}
