/*
 * Callbacks for the app entering the foreground or background, an activity resuming, and the app
 * exiting.
 */
package com.qq.reader.statistics;

import android.app.Activity;

/** App-level lifecycle seen by ActLifecycleCallbacks. */
public interface OnAppStateChangedListener {
    void onAppForeground(Activity activity);

    void onActivityResume(Activity activity);

    void onAppBackground();

    void onAppExit();
}
