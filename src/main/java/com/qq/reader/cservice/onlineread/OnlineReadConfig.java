package com.qq.reader.cservice.onlineread;

/**
 * The process-wide state of online reading: whether a reading page is open (set when the page is
 * created, cleared when it is destroyed), and whether its reading statistics are off.
 */
public class OnlineReadConfig {
    public static volatile boolean readPageActive;

    /** The reading statistics (payload events of the reading page) are sent unless this is set. */
    public static volatile boolean statDisabled;
}
