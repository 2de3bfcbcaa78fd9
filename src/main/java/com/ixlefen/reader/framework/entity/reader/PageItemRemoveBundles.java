/*
 * Pairs a vector of page infos with the indexes of the pages to remove from it. Both are stored by
 * reference, and the constructor replaces the field's default empty list.
 */
package com.ixlefen.reader.framework.entity.reader;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 移除多个的数据对象
 */
public class PageItemRemoveBundles {

    private final Vector<ReadPageInfo> pages;
    private ArrayList<Integer> removeIndexes = new ArrayList<>();

    public PageItemRemoveBundles(Vector<ReadPageInfo> pages, ArrayList<Integer> removeIndexes) {
        this.pages = pages;
        this.removeIndexes = removeIndexes;
    }

    public ArrayList<Integer> getRemoveIndexes() {
        return removeIndexes;
    }

    public Vector<ReadPageInfo> getPages() {
        return pages;
    }
}
