/*
 * Wraps a vector of page infos with a changed flag, which is false until setChanged is called. The
 * vector is held by reference.
 */
package com.ixlefen.reader.framework.entity.reader;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

public class PageItemBundles {

    private final Vector<ReadPageInfo> pages;
    private boolean changed = false;

    public PageItemBundles(Vector<ReadPageInfo> pages) {
        this.pages = pages;
    }

    public Vector<ReadPageInfo> getPages() {
        return pages;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean mChanged) {
        this.changed = mChanged;
    }
}
