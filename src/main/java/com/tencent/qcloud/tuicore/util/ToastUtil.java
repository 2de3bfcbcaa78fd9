/*
 * Shows short or long toasts from any thread, switching to the main thread through BackgroundTasks
 * and using the application context, so no activity is needed.
 */
package com.tencent.qcloud.tuicore.util;

import android.widget.Toast;

import com.xx.reader.ReaderApplication;

public class ToastUtil {
    public static void toastShortMessage(final String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(final String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    private static void toast(final String message, final int duration) {
        // Called on the main thread, the toast shows at once; from any other thread it is posted
        // to the main thread.
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReaderApplication.getApplicationImp(), message, duration).show();
            }
        });
    }
}
