package com.qq.reader.appconfig;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * Settings of the WeChat TTS, kept like {@link Config} in their own preference file: whether the
 * fetched auth code is to be used at once (passed along with it to the token callback).
 */
public class TtsConfig extends KVStorage {

    public static boolean isImmediately() {
        return getPreferences("TTSCONFIG").getBoolean("immediately", false);
    }
}
