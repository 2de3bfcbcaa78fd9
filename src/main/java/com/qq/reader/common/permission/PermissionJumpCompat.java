/*
 * Opens a settings screen where the user can change this app's permissions. jumpPermissionPage
 * picks a route from Build.MANUFACTURER. One manufacturer value goes to
 * jumpToMiuiPermissionEditor, which reads a system property through a getprop child process and,
 * for versions V6 to V10, targets a vendor permission-editor activity. Another goes to an
 * app-details intent that always carries FLAG_ACTIVITY_NEW_TASK, and every other value opens the
 * standard app-details page. The context and package name are fixed at construction, and
 * jumpPermissionPageAndFinish finishes that context afterward when it is an Activity.
 */
package com.qq.reader.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.qq.reader.component.logger.Logger;
import com.tencent.qmethod.pandoraex.monitor.RuntimeMonitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 功  能:权限管理界面跳转
 *
 */
public class PermissionJumpCompat {
    private final String logTag = "PermissionPageManager";
    private String packageName;
    private Context context;

    /**
     * The package name is captured once here, so both kinds of intent built later point at the app
     * that owns this context.
     */
    public PermissionJumpCompat(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    private Intent createAppDetailsIntent(String packageName) {
        // Always adds FLAG_ACTIVITY_NEW_TASK, even for an Activity context; exceptions from
        // startActivity are not caught in jumpToAppDetailsWithIntent.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 获取MIUI版本号
     * @return String
     */
    private static String getMiuiVersionName() {
        String line;
        String versionName = null;
        BufferedReader input = null;
        Process process = null;
        try {
            // Runs getprop as a child process and takes the first output line as the version name,
            // for example "V9"; the result stays null if exec or reading throws.
            process = RuntimeMonitor.exec(Runtime.getRuntime(),"getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
            input.close();
            versionName = line;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the reader if it was opened and destroys the process on
            // every path, so the child process does not outlive the call.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        // Null when the property could not be read; the caller compares it with equals on a
        // literal, so null falls through to the default branch.
        return versionName;
    }

    private void jumpToAppDetailsWithIntent() {
        Intent intent = createAppDetailsIntent(packageName);
        context.startActivity(intent);
    }

    private void openAppDetailsSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; any
            // failure is swallowed and nothing opens.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToMiuiPermissionEditor() {
        try {
            String versionName = getMiuiVersionName();
            Intent intent = new Intent();
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // V6 and V7 use AppPermissionsEditorActivity and V8 to V10 use
            // PermissionsEditorActivity, both with the package in extra_pkgname; any other
            // version, or null, opens the standard page.
            if ("V6".equals(versionName) || "V7".equals(versionName)) {
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", packageName);
                context.startActivity(intent);
            } else if ("V8".equals(versionName) || "V9".equals(versionName) || "V10".equals(versionName)) {
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", packageName);
                context.startActivity(intent);
            } else {
                openAppDetailsSettings();
            }
        } catch (Exception e) {
            // If the vendor activity cannot be started, startActivity throws and this falls back
            // to the standard app-details page.
            openAppDetailsSettings();
        }
    }

    /**
     * 跳转到权限管理页面
     */
    public void jumpPermissionPage() {
        // The comparisons are case-sensitive except in the last two named branches, which use
        // equalsIgnoreCase.
        String name = Build.MANUFACTURER;
        Logger.i(logTag, "jumpPermissionPage --- name : " + name);
        if ("HUAWEI".equals(name)) {
            openAppDetailsSettings();
        } else if ("vivo".equals(name)) {
            openAppDetailsSettings();
        } else if ("OPPO".equals(name)) {
            openAppDetailsSettings();
        } else if ("Coolpad".equals(name)) {
            openAppDetailsSettings();
        } else if ("Meizu".equals(name)) {
            openAppDetailsSettings();
        } else if ("Xiaomi".equals(name)) {
            jumpToMiuiPermissionEditor();
        } else if ("samsung".equals(name)) {
            jumpToAppDetailsWithIntent();
        } else if ("Sony".equals(name)) {
            openAppDetailsSettings();
        } else if ("LG".equals(name)) {
            openAppDetailsSettings();
        } else if ("honor".equalsIgnoreCase(name)) {
            openAppDetailsSettings();
        } else if ("oneplus ".equalsIgnoreCase(name)) {
            openAppDetailsSettings();
        } else {
            openAppDetailsSettings();
        }
    }

    /**
     * 跳转到权限管理页面且finish当前界面
     */
    public void jumpPermissionPageAndFinish() {
        // Finishing happens only after the settings activity has been started; a non-Activity
        // context is left as is.
        jumpPermissionPage();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
