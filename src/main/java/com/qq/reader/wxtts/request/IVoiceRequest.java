/*
 * Contract for a component that turns sentences into playable audio: init supplies context,
 * parameters and the callback, start and stop switch it on and off, requestMp3Data takes one
 * sentence at a time, and results come back through OnRequestCallBack.
 */
package com.qq.reader.wxtts.request;

import android.content.Context;

import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.sdk.InitParams;

public interface IVoiceRequest {

    public void setScene(int scene);

    public boolean requestMp3Data(Sentence sentence);

    public boolean isIdle();

    public boolean isCurrent(int sequence);

    public int getScene();

    public void cancelDownloads();

    void init(Context context, InitParams params, OnRequestCallBack roleTableBack);

    void release();

    public void start();

    public void stop();

    public void setSpeed(int speed);


    /**
     * LongAudioSentenceRequest calls onSentenceReady for each decoded PCM chunk and again when
     * decoding ends, and onSentenceError once per failed request.
     */
    public interface OnRequestCallBack {
        public void onSentenceReady(Sentence sentence);

        public void onSentenceError(Sentence sentences);
    }
}
