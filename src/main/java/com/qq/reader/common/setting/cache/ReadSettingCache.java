package com.qq.reader.common.setting.cache;

import android.content.Context;

import com.qq.reader.appconfig.Config;

/**
 * The reader's settings as read once from Config.ReadConfig when a book is set up, so the page
 * code reads them from memory: page turn mode, text size, style, display and read mode, full screen.
 */
public class ReadSettingCache {

    /** The settings of the book open now (ReaderPageActivity sets it when the book is ready). */
    public static ReadSettingCache current;

    public final int pageTurnMode;
    public final float textSize;
    public final int readStyle;
    public final int displayMode;
    public final int readMode;
    public final boolean fullScreen;

    private ReadSettingCache(Context context) {
        pageTurnMode = Config.ReadConfig.getAnimMode(context);
        textSize = Config.ReadConfig.getNewTextSize(context);
        readStyle = Config.ReadConfig.getReadingStyle(context);
        displayMode = Config.ReadConfig.getDisplayMode(context);
        readMode = Config.ReadConfig.getReadMode(context);
        fullScreen = Config.ReadConfig.isFullScreen(context);
    }

    /** Reads the settings stored now. */
    public static ReadSettingCache load(Context context) {
        return new ReadSettingCache(context);
    }
}
