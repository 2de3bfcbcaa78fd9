package com.qq.reader.wxtts.sdk;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

/**
 * 播放器接口定义
 */
public interface TtsService {


    /**
     * 初始化播放器，必须调用
     */
    void init(Context context, InitParams initParams);

    /**
     * 设置播放声音大小
     *
     * @param volume
     */
    void setVolume(float volume);

    /**
     * 设置播放的sessionId
     *
     * @param sessionId
     */
    void setSessionId(int sessionId);

    /**
     * 播放文本
     *
     * @param text        文本
     * @param chapterId   章节ID
     * @param startOffset 文字的偏移位置，表示从文字的那个位置开始播放
     */
    void speak(String text, int startOffset, @Nullable String bid, String chapterId);

    /**
     * 播放本地文本
     *
     * @param text        文本
     * @param externalTag 业务对应的标识
     * @param offset      文字的偏移位置，表示从文字的那个位置开始播放
     */
    void speakOffline(String text, String externalTag, int offset);

    /**
     * 播放文本
     *
     * @param text        文本
     * @param chapterId   章节ID
     * @param startOffset 文字的偏移位置，表示从文字的那个位置开始播放
     * @param sessionId
     */
    void speakFromOffset(String text, int startOffset, @Nullable String bid, String chapterId, int sessionId);

    /**
     * 设置播放器的播放速度, 默认是1
     *
     * @param rate
     */
    void setSpeed(float rate);

    /**
     * 设置监听音频播放过程的各个阶段的
     *
     * @param mSpeakListener
     */
    void setSpeakListener(OnSpeakListener mSpeakListener);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 开始播放，只有在暂停之后才能有效调用
     */
    void resume();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 释放播放器资源
     */
    void release();

    //这里写播放过程的监听效果
    interface OnSpeakListener {

        /**
         * 播放完毕
         *
         * @param completeReason 播放完毕的原因
         */
        void onComplete(int completeReason);

        /**
         * LongAudioControlCenter never calls this directly; it hands the listener to
         * LongAudioProgressNotifier instead. Unlike onSpeakEvent, most callbacks there are posted
         * to the main looper, but onSpeakEvent may also be called straight from split callbacks
         * and buffering paths.
         */
        void onSentenceProgress(int sequence, int cur, int length);

        /**
         * 播放事件回调
         */
        @AnyThread
        boolean onSpeakEvent(int what);

        /**
         * 播放器播放状态改变
         */
        void onPlayStateChanged(int state);

        /**
         * 缓冲时回调
         */
        void onBuffering();

        /**
         * 缓冲好 开始播放音频
         */
        void onPlayStart();

        /**
         * 播放的偏移量
         */
        void onProgressUpdate(int offset);

        /**
         * 句子开始播放
         */
        void onSentenceStart(int sequence, int progress);
    }

}
