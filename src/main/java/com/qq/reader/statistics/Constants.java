package com.qq.reader.statistics;

/** Switches of the statistics engine. */
public class Constants {
    /** Debug builds add readable paths and toasts. */
    public static boolean debugEnabled = false;
    /** Minimum gap between two layout-driven exposure checks, ms. */
    public static final long LAYOUT_EVENT_INTERVAL = 300L;
    /** The app's id on the statistics server (Configuration.setAppId sets it). */
    public static String b = "";
    /** The platform the records are saved for. */
    public static String c = "android";
}
