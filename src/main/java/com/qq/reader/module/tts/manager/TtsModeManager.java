package com.qq.reader.module.tts.manager;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * The page-turn mode the reader had before reading aloud switched it (kept in the "TTS_MODE"
 * preferences): 1 when the reader used page-turn mode 1, which reading aloud cannot show, else 0.
 */
public class TtsModeManager {

    private static final String SP_NAME = "TTS_MODE";
    private static final String KEY_PAGE_MODE = "pageMode";

    private static volatile TtsModeManager instance;

    public static TtsModeManager getInstance() {
        if (instance == null) {
            synchronized (TtsModeManager.class) {
                if (instance == null) {
                    instance = new TtsModeManager();
                }
            }
        }
        return instance;
    }

    public void setPageMode(int pageMode) {
        KVStorage.apply(KVStorage.getEditor(SP_NAME).putInt(KEY_PAGE_MODE, pageMode));
    }
}
