package com.qq.reader.api;

import com.xx.reader.ReaderApplication;

/**
 * App-wide switches and broadcast actions of the older reading screen.
 */
public class AppConstants {
    /** The reading page's help layer is shown once, on the first reading after a fresh install. */
    public static boolean showReadPageHelp = ReaderApplication.isFirstInstall;

    /** The menu key opens the reading menu 200 ms later instead of at once (off by default). */
    public static boolean DELAY_SHOW_MENU = false;

    /** The chapter cache check removed chapters of a book (extra "syncresult"). */
    public static final String ACTION_SYNC_RESULT = "com.xx.reader.correct.syncchapter";

    /** A push told of corrected content of books (extra "bidset": their ids). */
    public static final String ACTION_SYNC_BOOK_SET = "com.xx.reader.correct.chapterpush";
}
