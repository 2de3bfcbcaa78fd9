package com.qq.reader.common.theme.night;

import android.content.Context;

import com.ixlefen.component.kvstorage.KVStorage;
import com.qq.reader.common.view.nightmode.NightModeConfig;

/**
 * The reader's night switch: enabled mirrors the user's choice ("nightMode" of the user config,
 * 1 for night) and save persists it. The mode the screens show is {@link NightModeConfig#isNightMode},
 * which the reader's theme switch sets.
 */
public class NightModeState {
    private static final String PREFS = "USERCONFIG";
    private static final String KEY = "nightMode";

    public static boolean enabled = KVStorage.getPreferences(PREFS).getInt(KEY, 0) == 1;

    public static void save(Context context, boolean night) {
        enabled = night;
        KVStorage.apply(KVStorage.getEditor(PREFS).putInt(KEY, night ? 1 : 0));
    }
}
