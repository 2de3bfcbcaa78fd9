/*
 * Decides how to request the overlay permission and shows one confirm dialog whose buttons feed a
 * per-ROM OnConfirmResult. applyPermission picks the handler first from the API level and then
 * from the manufacturer. Each ROM-specific apply method builds its handler, gives it the context,
 * and passes it to showConfirmDialog. Both dialog listeners share that handler, so it receives
 * true from the positive button and false from the negative one, and the handler itself does the
 * settings navigation.
 */
package com.xx.reader.monitor.ubt;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Asks for the permission to draw the floating logger over other apps: after the user confirms, it
 * opens the system's overlay screen (Android M and later) or the ROM's own screen (MIUI, EMUI,
 * Flyme, 360).
 */
public class FloatPermissionManager {
    /**
     * Receives the user's choice from the confirm dialog; true means go on to the settings screen.
     */
    interface OnConfirmResult {
        void onConfirmed(boolean hasConfirmed);
    }

    public static void applyPermission(Context context) {
        // From Android M on, the generic settings action is used for every manufacturer, so the
        // ROM checks below run only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            commonROMPermissionApply(context);
            return;
        }
        // The name is lower-cased with Locale.ROOT so matching does not depend on the device
        // locale. A null manufacturer becomes empty and matches no branch. The first matching
        // substring wins, and an unrecognised maker gets no dialog at all.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (manufacturer.contains("xiaomi")) {
            miuiROMPermissionApply(context);
        } else if (manufacturer.contains("meizu")) {
            meizuROMPermissionApply(context);
        } else if (manufacturer.contains("huawei")) {
            huaweiROMPermissionApply(context);
        } else if (manufacturer.contains("qiku") || manufacturer.contains("360")) {
            qikuROMPermissionApply(context);
        }
    }

    private static void qikuROMPermissionApply(Context context) {
        QikuPermissionConfirmResult result = new QikuPermissionConfirmResult();
        result.context = context;
        showConfirmDialog(context, result);
    }

    private static void huaweiROMPermissionApply(Context context) {
        HuaweiPermissionConfirmResult result = new HuaweiPermissionConfirmResult();
        result.context = context;
        showConfirmDialog(context, result);
    }

    private static void meizuROMPermissionApply(Context context) {
        MeizuPermissionConfirmResult result = new MeizuPermissionConfirmResult();
        result.context = context;
        showConfirmDialog(context, result);
    }

    private static void miuiROMPermissionApply(Context context) {
        MiuiPermissionConfirmResult result = new MiuiPermissionConfirmResult();
        result.context = context;
        showConfirmDialog(context, result);
    }

    private static void commonROMPermissionApply(Context context) {
        CommonRomPermissionConfirmResult result = new CommonRomPermissionConfirmResult();
        result.context = context;
        showConfirmDialog(context, result);
    }

    private static void showConfirmDialog(Context context, OnConfirmResult result) {
        FloatPermissionConfirmClickListener confirm = new FloatPermissionConfirmClickListener();
        confirm.confirmResult = result;
        FloatPermissionRefuseClickListener refuse = new FloatPermissionRefuseClickListener();
        refuse.confirmResult = result;
        // The dialog is cancelable but has no cancel listener, so closing it with back or an
        // outside touch reports neither true nor false to the handler.
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage("您的手机没有授予悬浮窗权限，请开启后再试")
                .setPositiveButton("现在去开启", confirm)
                .setNegativeButton("暂不开启", refuse)
                .create()
                .show();
    }
}
