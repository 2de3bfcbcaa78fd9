package com.qq.reader.module.tts.adv;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether reading a book aloud carries ads, per book id, as the reading page learns it from the
 * book's ad config.
 */
public class TtsAdManager {

    private static volatile TtsAdManager instance;

    private final ConcurrentHashMap<String, Boolean> adEnabled = new ConcurrentHashMap<>();

    public static TtsAdManager getInstance() {
        if (instance == null) {
            synchronized (TtsAdManager.class) {
                if (instance == null) {
                    instance = new TtsAdManager();
                }
            }
        }
        return instance;
    }

    public void setAdEnabled(String bookId, boolean enabled) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        adEnabled.put(bookId, enabled);
    }
}
