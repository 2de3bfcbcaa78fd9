/*
 * Has no fields, so an instance carries no data.
 */
package com.qq.reader.module.bookshelf;

import java.util.ArrayList;

public class BookShelfData {
    public BookShelfData() {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }
}
