/*
 * Holds one red dot record: an id, begin and end times in milliseconds, a clicked flag stored as 0
 * or 1, a type and an extra string. isValid decides whether the dot counts. A dot counts when it
 * is unclicked and the current time is neither before its begin time nor after its end time. Type
 * 1, or a zero time, skips that time check.
 */
package com.qq.reader.common.reddot;

import com.qq.reader.common.monitor.Log;

public class RedDot {


    /*
       ID编码
     */
    private String id;

    /*
    开始时间
     */
    private long beginTime;

    /*
    结束时间
     */
    private long endTime;

    /*
        是否已经点打过
     */
    private int clicked;
    /*
     * 是否为临时红点
     */
    private int type;

    /*
        拓展参数
     */
    private String extra;


    public RedDot(String id, long beginTime, long endTime,
                  int clicked, int type,String extra) {
        this.id = id;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.clicked = clicked;
        this.type = type;
        this.extra = extra;
    }


    /**
     * A clicked dot is invalid whatever its times are.
     */
    public boolean isValid() {
        if (isClicked()) {
            Log.debug("FindPageEntranceItem", "已点击");
            return false;
        }
        boolean e = !isExpired();
        boolean n = !isNotStarted();
        Log.debug("FindPageEntranceItem", "已点击" + e + "" + n);
        return !isExpired() && !isNotStarted();
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getClicked() {
        return clicked;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Only id, begin time and end time are compared. A dot that differs just in clicked, type or
     * extra is equal, and RedDotManager.mergeDots uses this to detect changed times.
     */
    @Override
    public boolean equals(Object a) {
        if (a instanceof RedDot) {
            RedDot temp = (RedDot) a;
            return String.valueOf(temp.id).equals(id) && temp.beginTime == beginTime && temp.endTime == endTime;
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }


    public boolean isClicked() {
        return clicked == 1;
    }

    /**
     * 是否为临时红点，若是，则不进行时间判断
     * @return
     */
    public boolean isTypeOne() {
        return type == 1;
    }

    public boolean isNotStarted() {
        if (isTypeOne()) return false;
        // A zero begin time means there is no start limit.
        if (beginTime == 0) return false;
        return beginTime > System.currentTimeMillis();
    }

    public boolean isExpired() {
        if (isTypeOne()) return false;
        if (endTime == 0) return false;
        // For example, endTime 1000 at current time 2000 is expired, while endTime equal to the
        // current time is not.
        return endTime < System.currentTimeMillis();
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Stored as 1 for true and 0 for false, which is what isClicked and the database column
     * expect.
     */
    public void setClicked(boolean clicked) {
        this.clicked =  clicked ? 1 : 0;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
