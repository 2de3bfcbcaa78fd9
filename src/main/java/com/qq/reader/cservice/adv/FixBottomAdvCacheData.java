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

    /** The book shows the fixed bottom ad (has_bottom_adv is 1). */
    public boolean isNeedShow() {
        return hasBottomAdv == 1;
    }

}
