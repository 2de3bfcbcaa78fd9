package com.qq.reader.module.tts.listener;

/**
 * Told whenever the state of reading aloud changes; the state is read from the TtsManager.
 */
public interface TtsStateCallback {
    void onStateChanged();
}
