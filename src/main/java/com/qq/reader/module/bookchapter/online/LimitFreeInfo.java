package com.qq.reader.module.bookchapter.online;

import org.json.JSONObject;

/**
 * A limited-free offer on an online book: its kind (1 free for a time), whether the user paid
 * (0 not paid) and the period it runs, in milliseconds.
 */
public class LimitFreeInfo {

    private int freeType;
    private int payStatus;
    private long startTime;
    private long endTime;

    public static LimitFreeInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LimitFreeInfo info = new LimitFreeInfo();
        info.freeType = json.optInt("freeType");
        info.payStatus = json.optInt("payStatus");
        info.startTime = json.optLong("startTime");
        info.endTime = json.optLong("endTime");
        return info;
    }

    /** The offer runs now (an end of 0 is open). */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return now >= startTime && (endTime <= 0 || now < endTime);
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getFreeType() {
        return freeType;
    }
}
