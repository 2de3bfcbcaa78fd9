package com.qq.reader.view.videoplayer.utils;

public class VolumeUtils {

    /**
     * The TTS is paused first and then the other player, each only when its check reports it
     * playing.
     */
    public static void pauseAudio() {

        if (isTtsPlaying()) {
            pauseTts();
        }
        if (isQQPlayerPlaying()) {
            pauseQQPlayer();
        }

    }

    public static void resumeAudio() {
        if (isTtsPlaying()) {
            resumeTts();
        }
        if (isQQPlayerPlaying()) {
            resumeQQPlayer();
        }
    }

    /**
     * QQplayer是否在播放
     */
    public static boolean isQQPlayerPlaying() {
        return false;
    }

    /**
     * QQplayer暂停播放
     */
    public static void pauseQQPlayer() {

    }

    /**
     * QQplayer恢复播放
     */
    public static void resumeQQPlayer() {

    }

    /**
     * Tts是否在播放
     */
    public static boolean isTtsPlaying() {
        return false;
    }

    /**
     * Tts暂停播放
     */
    public static void pauseTts() {

    }

    /**
     * Tts恢复播放
     */
    public static void resumeTts() {

    }
}
