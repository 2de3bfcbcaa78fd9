package com.qq.reader.ad;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * The reader's ad switch, kept in the preferences: on unless turned off (a first imported text book
 * turns it off).
 */
public class AdSwitchManager {
    private static final String SP_NAME = "AD_SWITCH";
    private static final String KEY_ENABLED = "ad_enabled";

    private static volatile AdSwitchManager instance;

    private AdSwitchManager() {
    }

    public static AdSwitchManager getInstance() {
        if (instance == null) {
            synchronized (AdSwitchManager.class) {
                if (instance == null) {
                    instance = new AdSwitchManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return KVStorage.getPreferences(SP_NAME).getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        KVStorage.apply(KVStorage.getEditor(SP_NAME).putBoolean(KEY_ENABLED, enabled));
    }
}
