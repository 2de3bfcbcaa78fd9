/*
 * Reports whether the app may post notifications and opens the system screens where the user can
 * change that. Opening notification settings first tries the app's notification screen and falls
 * back to the app details screen when no activity accepts that intent; both go through a shared
 * launcher that reports failure instead of throwing.
 */
package com.qq.reader.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications, and the system screens where the user turns them on.
 */
public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        // A null context counts as notifications disabled.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean b(Context context) {
        return isNotificationEnabled(context);
    }

    /** The app's notification settings (the app details screen where that is missing). */
    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // A false result means no activity handled the intent, so the broader app details screen
        // is tried instead.
        if (!start(context, intent)) {
            openAppSettings(context);
        }
    }

    public static void openNotificationSetting(Context context) {
        openNotificationSettings(context);
    }

    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task flag or Android refuses the launch.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
