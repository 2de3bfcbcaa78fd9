/*
 * Wraps one online chapter for the chapter purchase flow. It exposes the chapter's name, index and
 * prices, and tracks whether the chapter's file is already cached on disk and whether a purchase
 * is pending. The cache flag is computed once in the constructor and only changes when
 * refreshCached is called, so callers must refresh it after a download. Equality and hashing both
 * use the chapter ID and index, so items can serve as set or map keys.
 */
package com.qq.reader.cservice.buy.chapter;

import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.qq.reader.module.bookchapter.online.OnlineChapter;

import java.io.File;

public class OnlineChapterPayItem {
    private File cacheFile;
    private boolean cached;
    private OnlineChapter chapter;
    private boolean pending;

    /**
     * The chapter must be non-null, since its ID and sequence are read right away to look up the
     * cached file path.
     */
    public OnlineChapterPayItem(OnlineChapter chapter) {
        this.cacheFile = null;
        this.cached = false;
        this.chapter = chapter;
        // The ID is passed as its decimal text, so 1024 becomes "1024". A null path leaves
        // cacheFile null and cached false.
        String file = OnlineTagHandle.getChapterFilePath(new StringBuilder(String.valueOf(this.chapter.getChapterId())).toString(), this.chapter.getSequence());
        if (file != null) {
            this.cacheFile = new File(file);
            this.cached = this.cacheFile.exists();
        }
    }

    public OnlineChapter getChapter() {
        return this.chapter;
    }

    public String getChapterName() {
        return this.chapter.getChapterUnit();
    }

    public int getChapterIndex() {
        return this.chapter.getIndex();
    }

    public float getPrice() {
        return this.chapter.getPrice();
    }

    public String getDesc() {
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OnlineChapterPayItem)) {
            return false;
        }
        long chapterID = this.chapter.getChapterId();
        int index = this.chapter.getIndex();
        OnlineChapterPayItem other = (OnlineChapterPayItem) obj;
        if (chapterID != other.chapter.getChapterId()) {
            return false;
        }
        if (index != other.chapter.getIndex()) {
            return false;
        }
        return true;
    }

    public float getDiscountPrice() {
        return this.chapter.getRate();
    }

    public boolean getCached() {
        return this.cached;
    }

    public boolean isFree() {
        return this.chapter.isPaid();
    }

    @Override
    public int hashCode() {
        // Mixes the same two values that equals compares; for chapter ID 5 and index 2 this gives
        // (5 + 31) * 31 + 2 = 1118.
        return ((((int) (this.chapter.getChapterId() ^ (this.chapter.getChapterId() >>> 32))) + 31) * 31) + this.chapter.getIndex();
    }

    public boolean getPending() {
        return this.pending;
    }

    public boolean isDiscountAvailable() {
        return this.chapter.isAvailable() && this.chapter.getChargeType() > 0;
    }

    /**
     * A chapter can be bought only if it is not already paid and no purchase is pending for it.
     */
    public boolean isBuyable() {
        return (this.chapter.isPaid() || this.pending) ? false : true;
    }

    public void refreshCached() {
        boolean exists;
        // With no cache path from the constructor, the chapter always counts as not cached.
        if (this.cacheFile != null) {
            exists = this.cacheFile.exists();
        } else {
            exists = false;
        }
        this.cached = exists;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
