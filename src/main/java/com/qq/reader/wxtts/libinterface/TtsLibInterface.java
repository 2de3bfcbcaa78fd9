/*
 * Contract for a speech synthesis backend: init it with a context and params, set a listener,
 * start it, then convert sentences one by one; results arrive later through the listener, and
 * release frees its resources.
 */
package com.qq.reader.wxtts.libinterface;

import android.content.Context;

import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.sdk.InitParams;

public interface TtsLibInterface {

    interface Mode {
    }

    void start();

    int convert(Sentence sentence, boolean useOffline);

    void setMode(int mode);

    void setListener(OnGetTtsDataListener listener);

    void init(Context context, InitParams params);


    int getModel();

    /**
     * 资源释放
     */
    void release();

}
