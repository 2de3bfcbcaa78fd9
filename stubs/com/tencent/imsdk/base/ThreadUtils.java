// Stand-in for Tencent IM SDK (com.tencent.imsdk): its main-thread helper.
package com.tencent.imsdk.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Runs now when on the main thread, else posts to it. */
    public static boolean runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return true;
        }
        return sMainHandler.post(runnable);
    }
}
