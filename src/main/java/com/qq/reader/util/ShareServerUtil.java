/*
 * Sharing helpers: one builds a content or file Uri for an image to attach to a share Intent, and
 * one checks whether a package is installed.
 */
package com.qq.reader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.share.server.api.ShareServerRuntime;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.io.File;

public class ShareServerUtil {
    public static Uri createShareUri(Intent intent, File imgFile, Context context) {
        if (imgFile != null && imgFile.exists()) {
            // From API 24 a FileProvider Uri is returned, with ShareServerRuntime.getAppKey() as
            // the authority, and the intent gets read permission so the receiving app can open it.
            // Older versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= 24) {
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                return FileProvider.getUriForFile(context, ShareServerRuntime.getAppKey(),
                        imgFile);
            } else {
                return Uri.fromFile(imgFile);
            }
        }
        return null;
    }

    /**
     * 查看某包名应用是否安装
     *
     * @param context
     * @param packageName
     * @return false：未安装， true:安装
     */
    public static boolean isAppExist(Context context, String packageName) {
        boolean installed = false;
        try {
            // Only NameNotFoundException counts as not installed; any other exception reaches the
            // caller.
            InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("isAppExist", e.getMessage());
            installed = false;
        }
        return installed;
    }
}
