/*
 * Groups four empty nested interfaces, one each for TTS and QQPlayer play and pause.
 */
package com.qq.reader.view.videoplayer.listener;

public class OnVideoVolumeListener {

    public interface OnTTSPlayListener {
    }

    public interface OnTTSPauseListener {
    }

    public interface OnQQPlayerPlayListener {
    }

    public interface OnQQPlayerPauseListener {
    }

}
