/*
 * Defines the player contract: start, pause, resume, stop and release, speed, volume and voice
 * settings, progress and state queries, and buffer notifications. OnPlayCallBack receives
 * completion with a status code, and buffering events. The players here report a PlayState
 * position through getState.
 */
package com.qq.reader.wxtts.play;

import android.content.Context;

public interface IPlay {

    interface AudioStreamType {

    }

    interface OnPlayCallBack {
        void onComplete(int sessionId, int status);

        void onBuffering();
    }

    /**
     * Declaration order matters, because the implementations here return ordinal() from getState.
     */
    enum PlayState {
        IDLE("IDLE"),
        PREPARE("PREPARE"),
        BUFFERING("BUFFERING"),
        PLAY("PLAY"),
        PAUSE("PAUSE"),
        STOP("STOP"),
        RELEASE("RELEASE"),
        PAUSE_BUFFERING("PAUSE_BUFFERING");

        private final String name;

        PlayState(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * 播放语音数据
     */
    void startPlay(int utteranceId, String playPath, long seek, int playMode);

    /**
     * 播放语音数据
     * 使用默认的播放方式
     */
    void play(int utteranceId, String playPath, int playMode);

    //暂停播放
    void pause();

    //继续播放
    void resume();

    //停止播放
    void stop();

    //释放播放资源
    void release();

    //设置语速
    void setSpeed(float speed);

    void setVolume(float volume);

    void setCallback(OnPlayCallBack callback);

    int getState();

    //设置音色id
    void setVoiceId(int voiceId);

    float getCurrentPosition();

    void init(Context context);

    void onBufferUpdate(long buffer, String playPath, int playMode);

    void onBufferEnd();

    int getVoiceLatency();
}
