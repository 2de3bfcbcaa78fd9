package com.qq.reader.cservice.adv;

/**
 * One cached row: a book's online id and its has_bottom_adv value as stored in the database.
 */
public class FixBottomAdvCacheData {

    private String onlineId;
    private int hasBottomAdv;

    public FixBottomAdvCacheData(String onlineId, int hasBottomAdv) {
        this.onlineId = onlineId;
        this.hasBottomAdv = hasBottomAdv;
    }

    public int getHasBottomAdv() {
        return hasBottomAdv;
    }

    /** The book had the fixed bottom ad when it was read last, so the page keeps room for it. */
    public boolean isNeedShow() {
        return hasBottomAdv == 1;
    }

}
