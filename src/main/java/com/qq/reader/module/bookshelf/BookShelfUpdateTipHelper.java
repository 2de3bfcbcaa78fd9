/*
 * Holds a public, mutable, initially empty list of empty BookUpdateTip entries.
 */
package com.qq.reader.module.bookshelf;

import java.util.ArrayList;
import java.util.List;

public class BookShelfUpdateTipHelper {

    public static class BookUpdateTip{

    }

    public List<BookUpdateTip> bookUpdateTips = new ArrayList<>();


}
