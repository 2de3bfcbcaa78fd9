package com.ixlefen.reader.framework.constants;

/**
 * 阅读引擎常量
 */
public class YWReaderConstants {

    /**
     * Public, static and mutable, so any caller can flip these at runtime for every reader in the
     * process.
     */
    public static boolean debugEnabled = false;

    public static boolean monitorEnabled = false;

    /**
     * 日志TAG前缀
     */
    public static String logTagPrefix = "ReaderNano_";

    /**
     * Process-wide mutable state shared by all readers; both start at 0.
     */
    public static long lastSyncTime = 0;
    public static long lastLoadTime = 0;
    /** Uptime when a book began to open, and when its first non-empty page was drawn (0: not yet). */
    public static long openBookStartTime = 0;
    public static long firstPageDrawTime = 0;

    public interface Error {
    }

    public interface Paragraph {
    }

    /**
     * 页面类型常量
     */
    public interface PageViewType {
    }
}
