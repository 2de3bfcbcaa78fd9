package com.ixlefen.baseutil.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The overlay permission on Flyme: the security app's screen of this app.
 */
public class MeizuUtils {
    private static final String TAG = "MeizuUtils";

    /** Opens the ROM's screen where the user lets this app draw over other apps. */
    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
