/*
 * Holds one option of the batch grid: a title, the chapters it covers and their ids, prices and
 * display flags. BatDownloadTotalController.buildItem fills the title, chapters, ids, index and
 * price. The adapter reads the title, selection, discount and welfare flags, and
 * BaseBatViewCreater prices the chapters and counts the ids. Subtitle, locked, discounted,
 * discount type, discount text and available have no setter, so they keep their defaults of null,
 * false or 0.
 */
package com.qq.reader.module.batDownload.model;

import com.qq.reader.module.bookchapter.online.OnlineChapter;

import java.util.ArrayList;

public class BatDownloadChapterItem {
    private String title;
    private String subtitle;
    private int index;
    /**
     * Null until set; BaseBatViewCreater then counts the item as 0 chapters.
     */
    private ArrayList<Integer> chapterIds;
    /**
     * Null until set; getItemPrice then prices the item at 0.
     */
    private ArrayList<OnlineChapter> chapters;
    private boolean locked; // 是否锁住
    private boolean selected; // 是否选中
    private boolean discounted;
    private boolean welfare; // 是否是福利章节
    private int price;
    /**
     * 0 makes the adapter hide the discount bubble; 5 makes getItemPrice use the controller's
     * discount rate.
     */
    private int discountType;
    private String discountText;
    private boolean available = false; // 是否可用

    public ArrayList<OnlineChapter> getChapters() {
        return chapters;
    }

    public String getDiscountText() {
        return discountText;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscountType() {
        return discountType;
    }

    public ArrayList<Integer> getChapterIds() {
        return chapterIds;
    }

    public boolean isDiscounted() {
        return discounted;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getIndex() {
        return index;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isWelfare() {
        return welfare;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChapterIds(ArrayList<Integer> chapterIds) {
        this.chapterIds = chapterIds;
    }

    public void setChapters(ArrayList<OnlineChapter> chapters) {
        this.chapters = chapters;
    }

    /** The price before any discount, what getIndex gives. */
    public void setIndex(int index) {
        this.index = index;
    }

    /** The price to pay. */
    public void setPrice(int price) {
        this.price = price;
    }

    public void setWelfare(boolean welfare) {
        this.welfare = welfare;
    }

    public void setSelected(boolean select) {
        this.selected = select;
    }
}
