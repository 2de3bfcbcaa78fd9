/*
 * One synthesis source: init it and attach a listener before start, then request sentences; each
 * sentence's result is reported to the OnRequestListener set here.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts;

import android.content.Context;

import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.sdk.InitParams;

public interface TtsVoiceRequest {
    void init(Context context, InitParams params);

    void start();

    void request(Sentence sentence);

    void setRequestListener(OnRequestListener listener);

    void release();
}
