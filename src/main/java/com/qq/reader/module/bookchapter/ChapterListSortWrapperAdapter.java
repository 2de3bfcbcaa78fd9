/*
 * Adds a public sortDescending flag, false by default, to chapter adapters.
 */
package com.qq.reader.module.bookchapter;

public abstract class ChapterListSortWrapperAdapter  extends ChapterListAdapter{
    public boolean sortDescending = false;
}
