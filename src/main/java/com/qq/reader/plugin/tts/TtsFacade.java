package com.qq.reader.plugin.tts;

import com.xx.reader.ttsplay.XxTtsPlayManager;

/**
 * The reading page's view of the app's text-to-speech (XxTtsPlayManager): whether it speaks, and
 * whether a listening session is open (speaking or paused).
 */
public class TtsFacade {
    private static final TtsFacade FACADE = new TtsFacade();

    private TtsFacade() {
    }

    public static TtsFacade myFacade() {
        return FACADE;
    }

    public boolean isPlaying() {
        return XxTtsPlayManager.INSTANCE.isPlaying();
    }

    public boolean isTtsMode() {
        return XxTtsPlayManager.INSTANCE.isPlaying() || XxTtsPlayManager.INSTANCE.isPaused();
    }

    /** Goes on speaking where a paused session stopped. */
    public void resume() {
        XxTtsPlayManager.INSTANCE.resume();
    }
}
