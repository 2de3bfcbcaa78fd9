/*
 * Checks whether each requested runtime permission is granted to the app, stopping at the first
 * one that is not.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionUtil {

    private static boolean hasPermission(Context context, String permission) {
        // Below Android M permissions are granted at install time, so every permission counts as
        // granted there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty permission list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
