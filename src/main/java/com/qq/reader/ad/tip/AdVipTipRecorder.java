package com.qq.reader.ad.tip;

import com.qq.reader.ad.AdVipManager;
import com.ixlefen.component.kvstorage.KVStorage;

/**
 * Which books have shown the ad VIP's tip (once a book, kept in the preferences), and whether the ad
 * VIP the user opened has run out.
 */
public class AdVipTipRecorder {
    private static final String SP_NAME = "AD_VIP_TIP";
    private static final String KEY_SHOWN = "shown_";

    private static volatile AdVipTipRecorder instance;

    private AdVipTipRecorder() {
    }

    public static AdVipTipRecorder getInstance() {
        if (instance == null) {
            synchronized (AdVipTipRecorder.class) {
                if (instance == null) {
                    instance = new AdVipTipRecorder();
                }
            }
        }
        return instance;
    }

    public boolean hasShown(long bookId) {
        return KVStorage.getPreferences(SP_NAME).getBoolean(KEY_SHOWN + bookId, false);
    }

    public void markShown(long bookId) {
        KVStorage.apply(KVStorage.getEditor(SP_NAME).putBoolean(KEY_SHOWN + bookId, true));
    }

    /** Opened once, no VIP now. */
    public boolean isVipExpired() {
        AdVipManager manager = AdVipManager.getInstance();
        return manager.isAdVipOpened() && !manager.isAdVip();
    }
}
