/*
 * Pauses and resumes other audio around video playback, and reads or changes system audio
 * settings. pauseAudio records in static flags which sources it paused. resumeAudio resumes just
 * those sources and clears the flags, so the two are meant to be called in pairs.
 */
package com.qq.reader.view.videoplayer.utils;

import android.content.Context;
import android.media.AudioManager;

import com.xx.reader.ReaderApplication;

public class VolumeUtils {

    /**
     * Set only when pauseAudio paused the source, so audio paused elsewhere is never resumed here.
     */
    private static boolean sTtsPausedByUs = false;
    private static boolean sQQPlayerPausedByUs = false;

    public static void pauseAudio() {

        if (isTtsPlaying()) {
            pauseTts();
            sTtsPausedByUs = true;
        }
        if (isQQPlayerPlaying()) {
            pauseQQPlayer();
            sQQPlayerPausedByUs = true;
        }

    }

    public static void resumeAudio() {
        if (sTtsPausedByUs) {
            // Clearing the flag before resuming makes a second resumeAudio call do nothing.
            sTtsPausedByUs = false;
            resumeTts();
        }
        if (sQQPlayerPausedByUs) {
            sQQPlayerPausedByUs = false;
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

    private static AudioManager getAudioManager() {
        return (AudioManager) ReaderApplication.getApplicationImp().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 媒体音量是否为0
     */
    public static boolean isMusicVolumeMuted() {
        // Reads the media stream only; the ringer and other streams are ignored.
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * 媒体音量调高一档
     */
    public static void restoreMusicVolume() {
        // Flags 0 raises the volume by one step without showing the system volume panel.
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    /**
     * 是否静音或振动模式
     */
    public static boolean isSilentMode() {
        // Vibrate mode counts as silent too, since any mode other than normal returns true.
        return getAudioManager().getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 退出静音模式（没有免打扰权限时系统拒绝，保持原样）
     */
    public static void exitSilentMode() {
        try {
            getAudioManager().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
