package com.qq.reader.module.worldnews.dialog;

import android.app.Activity;

import com.xx.reader.common.app.XXActivityMonitor;

/**
 * Finds the screen a world news dialog opens over.
 */
public class WorldNewsDialogHelper {

    /**
     * The host itself while it is alive; otherwise the screen now in front, or null when there is
     * none that can take a dialog.
     */
    public static Activity getDialogActivity(Activity host) {
        if (isAlive(host)) {
            return host;
        }
        Activity current = XXActivityMonitor.Companion.getInstance().getCurrentActivity();
        return isAlive(current) ? current : null;
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
