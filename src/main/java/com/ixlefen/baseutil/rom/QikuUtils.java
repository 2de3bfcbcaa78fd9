package com.ixlefen.baseutil.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The overlay permission on 360 (Qiku) phones: the settings' overlay screen.
 */
public class QikuUtils {
    private static final String TAG = "QikuUtils";

    /** Opens the ROM's screen where the user lets this app draw over other apps. */
    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
