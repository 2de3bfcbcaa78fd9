/*
 * Static switches for logging and crash reporting, plus page-count bounds defaulting to 20 and 40.
 */
package com.ixlefen.reader.engine.sdk;

public class ReadEngineConstants {
    public static boolean logEnabled;

    public static boolean crashReportEnabled;

    public static int minPageCount = 20;
    public static int maxPageCount = 40;
}
