package com.ixlefen.component;

import android.os.Handler;
import android.os.Looper;

/** The main thread's handler, shared by the components that post their answers to the UI. */
public class YWHandler extends Handler {
    private static volatile YWHandler sInstance;

    private YWHandler() {
        super(Looper.getMainLooper());
    }

    public static YWHandler getInstance() {
        if (sInstance == null) {
            synchronized (YWHandler.class) {
                if (sInstance == null) {
                    sInstance = new YWHandler();
                }
            }
        }
        return sInstance;
    }
}
