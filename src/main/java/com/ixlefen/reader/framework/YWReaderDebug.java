/*
 * Process-wide static switches, all starting false, and record collections that start empty. Any
 * code can read or change them, since nothing here limits access.
 */
package com.ixlefen.reader.framework;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Debug switches and records of the reader engine. */
public class YWReaderDebug {
    public static boolean enabled = false;
    public static boolean DEBUG = false;
    public static boolean isDebug = false;
    public static boolean logEnabled = false;
    public static boolean drawDebugRect = false;
    public static boolean crashReportEnable = false;
    /**
     * These three collections are final only as references, so their contents can still be added
     * to and cleared.
     */
    public static final List<String> records = new ArrayList<>();
    public static final List<String> extraRecords = new ArrayList<>();
    public static final Set<Integer> retryChapterIds = new HashSet<>();
}
