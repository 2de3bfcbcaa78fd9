package com.qq.reader.component.download.custom;

import android.app.Activity;

/**
 * Asks the user before a download starts on mobile data; finallyRunnable starts it once the user
 * agrees.
 */
public interface IDownloadOn4GAlertDialog {
    void show(Activity activity, Runnable finallyRunnable);
}
