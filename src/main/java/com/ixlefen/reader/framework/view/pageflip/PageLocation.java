/*
 * Identifies a page by an id and a page index, and carries a mutable offset alongside them.
 * Equality and hashing use only the id and the page index, so two locations that differ only in
 * offset are equal and fall on the same key in hash sets and maps. toString includes all three
 * values, and each construction writes a debug log entry with the id.
 */
package com.ixlefen.reader.framework.view.pageflip;

import com.ixlefen.reader.framework.utils.log.Logger;

import java.util.Objects;

public class PageLocation {
    /**
     * Because equals and hashCode ignore it, changing it never alters a location's hash.
     */
    private int offset = 0;
    private final long id;
    private final int pageIndex;

    public PageLocation(long id, int pageIndex) {
        Logger.debug("LocalTxt", "PageLocation" + id);
        this.id = id;
        this.pageIndex = pageIndex;
    }

    public long getId() {
        return this.id;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PageLocation pageLocation = (PageLocation) obj;
        return this.id == pageLocation.id && this.pageIndex == pageLocation.pageIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Long.valueOf(this.id), Integer.valueOf(this.pageIndex));
    }

    @Override
    public String toString() {
        return "PageLocation{id=" + this.id + ", pageIndex=" + this.pageIndex + ", offset=" + this.offset + '}';
    }
}
