/*
 * Holds one process-wide application Context, reached through a lazily created singleton.
 */
package com.ixlefen.reader.engine.sdk;

import android.content.Context;

public class ReaderRunTime {

    /**
     * Volatile so the double-checked lock in getInstance never publishes a partly built instance
     * to another thread.
     */
    private static volatile ReaderRunTime instance = null;

    private Context appContext = null;

    private ReaderRunTime() {

    }

    public static ReaderRunTime getInstance() {
        if(instance == null) {
            synchronized (ReaderRunTime.class) {
                if(instance == null) {
                    instance = new ReaderRunTime();
                }
            }
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppContext(Context mContext) {
        appContext = mContext;
    }
}
