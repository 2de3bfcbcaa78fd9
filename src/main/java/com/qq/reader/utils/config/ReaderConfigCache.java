package com.qq.reader.utils.config;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * The reader's configuration, read once from its preference file and then served from memory.
 * {@link #isEnabled()} tells whether the end page is set up for the read page (its floating
 * group is then kept hidden).
 */
public class ReaderConfigCache extends KVStorage {

    private static final String NAME = "READER_CONFIG_CACHE";

    private static volatile ReaderConfigCache sInstance;

    private final boolean enabled;

    private ReaderConfigCache() {
        enabled = getPreferences(NAME).getBoolean("endPageEnabled", false);
    }

    public static ReaderConfigCache getInstance() {
        if (sInstance == null) {
            synchronized (ReaderConfigCache.class) {
                if (sInstance == null) {
                    sInstance = new ReaderConfigCache();
                }
            }
        }
        return sInstance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
