package com.qq.reader.common.permission;

import android.os.SystemClock;

/**
 * Tells a permission refused for good ("don't ask again") from one refused in the system dialog:
 * when the refusal comes back faster than a person can answer, no dialog was shown, so asking again
 * is useless and the user should be sent to the app's settings page instead.
 */
public class ReqPermissionRecord {

    /** A refusal faster than this came without a system dialog. */
    private static final long NO_DIALOG_MS = 400;

    private long requestTime;
    private long resultTime;

    /** Call right before asking the system. */
    public void startRequest() {
        requestTime = SystemClock.elapsedRealtime();
        resultTime = 0;
    }

    /** Call when the system's answer arrives. */
    public void finishRequest() {
        resultTime = SystemClock.elapsedRealtime();
    }

    public boolean isDeniedForever() {
        return requestTime > 0 && resultTime >= requestTime && resultTime - requestTime < NO_DIALOG_MS;
    }

    public boolean canRequestAgain() {
        return !isDeniedForever();
    }

    public boolean shouldJumpToSettings() {
        return isDeniedForever();
    }

    public void markRequestStart() {
        startRequest();
    }

    public void markRequested() {
        startRequest();
    }

    public void recordRequest() {
        startRequest();
    }

    public void markRequestEnd() {
        finishRequest();
    }

    public void markResult() {
        finishRequest();
    }

    public void onResult() {
        finishRequest();
    }

    public void recordResult() {
        finishRequest();
    }

    public void recordDenial() {
        finishRequest();
    }

    public boolean shouldJumpToSetting() {
        return isDeniedForever();
    }

    public boolean shouldJumpSettings() {
        return isDeniedForever();
    }

    public boolean shouldGoToSettings() {
        return isDeniedForever();
    }

    public boolean shouldOpenSettingsPage() {
        return isDeniedForever();
    }
}
