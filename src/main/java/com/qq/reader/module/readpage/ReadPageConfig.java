package com.qq.reader.module.readpage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * The reading page's own settings, kept in the "READPAGECONFIG" preferences: the view setting the reader
 * applies to its page views, whether the navigation bar is hidden while reading, and the reading gift's tip
 * (the days it counts down, the default days, the interval between tips and whether the tip was shown).
 * The reader screen reaches the static part also as {@code AppConfigTimestamp.ReadPageConfig}.
 */
public class ReadPageConfig extends KVStorage {

    private static final String NAME = "READPAGECONFIG";

    private static final String KEY_HIDE_NAVIGATION_BAR = "hideNavigationBar";

    private static final String KEY_GIFT_COUNTDOWN_DAYS = "giftCountdownDays";

    private static final String KEY_GIFT_DEFAULT_DAYS = "giftDefaultDays";

    private static final String KEY_GIFT_INTERVAL_DAYS = "giftIntervalDays";

    private static final String KEY_GIFT_TIP_SHOWN = "giftTipShown";

    /** The view setting the reader's page views follow (set by the reader screen as it lays out). */
    public static int viewSetting;

    private static volatile ReadPageConfig current;

    private boolean hideNavigationBar;

    /** The config the reader built last, or null before one was initialised. */
    public static ReadPageConfig getCurrent() {
        return current;
    }

    /** Reads the stored settings into this config and makes it the current one. */
    public void init(Context context) {
        SharedPreferences sp = getPreferences(NAME);
        hideNavigationBar = sp.getBoolean(KEY_HIDE_NAVIGATION_BAR, false);
        current = this;
    }

    public boolean isNavigationBarHidden() {
        return hideNavigationBar;
    }

    public static boolean isHideNavigationBar(Context context) {
        return getPreferences(NAME).getBoolean(KEY_HIDE_NAVIGATION_BAR, false);
    }

    /** The days the reading gift counts down; 0 when no countdown is configured. */
    public static int getGiftCountdownDays() {
        return getPreferences(NAME).getInt(KEY_GIFT_COUNTDOWN_DAYS, 0);
    }

    /** The reading gift's days when no countdown is configured. */
    public static int getGiftDefaultDays() {
        return getPreferences(NAME).getInt(KEY_GIFT_DEFAULT_DAYS, 0);
    }

    /** The days between two reading-gift tips. */
    public static int getGiftIntervalDays() {
        return getPreferences(NAME).getInt(KEY_GIFT_INTERVAL_DAYS, 0);
    }

    public static void setGiftTipShown(boolean shown) {
        apply(getEditor(NAME).putBoolean(KEY_GIFT_TIP_SHOWN, shown));
    }
}
