/*
 * Turns activity lifecycle callbacks into app-level state changes for an
 * OnAppStateChangedListener. It keeps two counters. A rise in started activities from zero reports
 * foreground, and their fall to zero reports background. A fall in created activities to zero
 * reports exit. Each resume is passed on by itself. The listener may be null, and every call
 * checks it first.
 */
package com.qq.reader.statistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private OnAppStateChangedListener listener;
    int createdCount;
    int startedCount;

    ActLifecycleCallbacks(OnAppStateChangedListener statEventCallback) {
        listener = statEventCallback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        createdCount++;

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step up from no started activities reports foreground: starting A then B calls
        // onAppForeground once, for A.
        if (startedCount <= 0) {
            startedCount = 0;
            if (listener != null) {
                listener.onAppForeground(activity);
            }
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (listener != null) {
            listener.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Clamped at zero, so a stop with no counted start, such as for an activity started before
        // registration, leaves 0 rather than a negative count and still reports background. With A
        // and B started, stopping A leaves 1, and stopping B reaches 0 and reports background.
        if (startedCount <= 0) {
            startedCount = 0;
            if (listener != null) {
                listener.onAppBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        // Same pattern for created activities: destroying the last one fires onAppExit. The count
        // rises in onActivityCreated without any listener call.
        if (createdCount <= 0) {
            createdCount = 0;
            if (listener != null) {
                listener.onAppExit();
            }
        }
    }
}
