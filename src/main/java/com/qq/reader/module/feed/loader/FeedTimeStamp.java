/*
 * Records the current hour stamp at construction, with a sequence that starts at 0.
 */
package com.qq.reader.module.feed.loader;

public class FeedTimeStamp {
    public String hourStamp;
    public int sequence;

    public FeedTimeStamp() {
        hourStamp = FeedTimeUtil.currentHourStamp();
    }
}
