/*
 * When the user confirms, this opens the system overlay-permission settings screen for this app.
 * It reads the action string through reflection on Settings. On refusal it only writes a debug log
 * line.
 */
package com.xx.reader.monitor.ubt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;

class CommonRomPermissionConfirmResult implements FloatPermissionManager.OnConfirmResult {
    /**
     * FloatPermissionManager sets this before the dialog is shown. It is used to build the package
     * URI and to start the activity.
     */
    Context context;

    /**
     * 通用 rom 权限申请
     */
    @Override
    public void onConfirmed(boolean confirmed) {
        if (confirmed) {
            try {
                // The field is static, so get(null) reads it. If the field does not exist, the
                // exception is caught below and only an error log results.
                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                String action = field.get(null).toString();
                Intent intent = new Intent(action);
                // This flag is required because the context may not be an Activity, and starting
                // an activity from a non-Activity context without NEW_TASK fails.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("FloatPermissionManager", Log.getStackTraceString(e));
            }
        } else {
            Log.d("FloatPermissionManager", "user manually refuse OVERLAY_PERMISSION");
        }
    }
}
