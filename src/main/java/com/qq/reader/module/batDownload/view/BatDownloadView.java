/*
 * Holds what one buy view needs: a kind fixed when it is built, the download manager, the page's
 * two buy listeners, and the book, chapter and balance values the page sets, each read back as it
 * was set except the book name, which never comes back null.
 */
package com.qq.reader.module.batDownload.view;

import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.module.batDownload.manager.BatDownloadManager;

/**
 * What the batch buy view shows: its kind (1 the whole book, 2 a chapter batch), the book and its
 * chapters, the chapter the user reads, the display mode, the user's balance, and the page's
 * listeners for buying.
 */
public class BatDownloadView {

    public static final int KIND_WHOLE_BOOK = 1;
    public static final int KIND_CHAPTERS = 2;

    /**
     * Final, so a view cannot switch between the whole book and a chapter batch; the constructor
     * keeps any value as given, not only 1 or 2.
     */
    private final int kind;
    private BatDownloadManager manager;
    private BatDownloadPanel.ChargeListener chargeListener;
    private BatDownloadFullBuy.BuyAllListener buyAllListener;
    private long chapterUUID;
    private int mode;
    private String bookName = "";
    private int startChapter;
    private int chapterCount;
    private int freeCount;
    /**
     * Null until setBalance is called, so readers must allow for no balance yet.
     */
    private UserBalance balance;

    public BatDownloadView(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public BatDownloadManager getManager() {
        return manager;
    }

    public void setManager(BatDownloadManager manager) {
        this.manager = manager;
    }

    public BatDownloadPanel.ChargeListener getChargeListener() {
        return chargeListener;
    }

    public void setChargeListener(BatDownloadPanel.ChargeListener chargeListener) {
        this.chargeListener = chargeListener;
    }

    public BatDownloadFullBuy.BuyAllListener getBuyAllListener() {
        return buyAllListener;
    }

    public void setBuyAllListener(BatDownloadFullBuy.BuyAllListener buyAllListener) {
        this.buyAllListener = buyAllListener;
    }

    public long getChapterUUID() {
        return chapterUUID;
    }

    public void setChapterUUID(long chapterUUID) {
        this.chapterUUID = chapterUUID;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        // A null name is stored as "", so getBookName, like the field's initial value, never
        // returns null.
        this.bookName = bookName == null ? "" : bookName;
    }

    public int getStartChapter() {
        return startChapter;
    }

    public void setStartChapter(int startChapter) {
        // Unlike BatDownloadManager.setStartChapter, this does not raise a negative index to 0: a
        // value of -1 stays -1.
        this.startChapter = startChapter;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public UserBalance getBalance() {
        return balance;
    }

    public void setBalance(UserBalance balance) {
        this.balance = balance;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        // No check is made; the count stays 0 until set and is not compared with chapterCount.
        this.freeCount = freeCount;
    }
}
