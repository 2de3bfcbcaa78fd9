/*
 * Holds a tip text, an action text and a jump URL, together with an optional time window in
 * milliseconds checked against System.currentTimeMillis. A bound of 0 means no limit on that side,
 * and isActive is true only when the info is neither expired nor not yet started.
 */
package com.qq.reader.module.feed.activity.tabfragment;

public class ForceJumpInfo {
    private String actionText;
    private long endTime;
    private String jumpUrl;
    private long startTime;
    private String tipText;

    public String getActionText() {
        return this.actionText;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public String getTipText() {
        return this.tipText;
    }

    public boolean isActive() {
        return !isExpired() && !isNotYetStarted();
    }

    public boolean isExpired() {
        long end = this.endTime;
        // With endTime 0 this is never expired; with an endTime one second in the past it is, so
        // isActive turns false.
        return end != 0 && end < System.currentTimeMillis();
    }

    public boolean isNotYetStarted() {
        long start = this.startTime;
        return start != 0 && start > System.currentTimeMillis();
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
