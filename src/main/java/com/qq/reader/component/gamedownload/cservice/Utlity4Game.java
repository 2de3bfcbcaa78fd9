/*
 * Static Android helpers for the game download flow. They install a downloaded APK, asking for
 * unknown-source permission first on API 26 and later, and build a shareable Uri for the file.
 * They also check whether a package is installed and launch it, derive the final and temporary APK
 * paths from a package name, and build download notifications. installApk goes through
 * openInstaller, which relies on getApkUri. Notification building relies on decodeResourceBitmap
 * and the plugin's notification configuration.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.qq.reader.component.download.sdk.IQRDownloadNotificationConfig;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.gamedownload.listener.ApkInstallListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utlity4Game {
    /**
     * 安装apk
     *
     * @param context context
     * @param apkPath apk路径
     */
    public static void installApk(final Context context, final File apkPath) {
        try {
            // From API 26 the app needs the user's permission to install unknown-source packages,
            // and without it the settings screen for this app is requested first.
            if (Build.VERSION.SDK_INT >= 26) {
                if (!(context.getPackageManager().canRequestPackageInstalls())) {
                    Uri packageUri = Uri.parse("package:" + context.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    // With a listener, the listener receives the settings intent plus a Runnable
                    // that opens the installer, and decides when to run it. Without a listener,
                    // only the settings screen is started and this call never opens the installer.
                    ApkInstallListener apkInstallListener = QRDownloadBusinessPlugin4Game.getInstance().getInstallListener();
                    if (apkInstallListener != null) {
                        apkInstallListener.onInstallRequested(intent, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    openInstaller(context, apkPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    openInstaller(context, apkPath);
                }
            } else {
                openInstaller(context, apkPath);
            }
        } catch (Exception e) {
            // Any failure is only printed and never reported to the caller.
            e.printStackTrace();
        }
    }

    /**
     * 打开安装界面，安装apk
     *
     * @param context context
     * @param apkPath apk路径
     */
    private static void openInstaller(Context context, final File apkPath) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getApkUri also adds the read-grant flag to this intent on API 24 and later, and returns
        // null for a missing file.
        intent.setDataAndType(getApkUri(intent, apkPath), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取apk文件的Uri，文件不存在时返回null
     *
     * @param intent 需要授予读权限的intent，可为null
     * @param file   apk文件
     * @return apk的Uri
     */
    public static Uri getApkUri(Intent intent, File file) {
        File apkFile = file;
        // A null or nonexistent file gives null.
        if (apkFile != null && apkFile.exists()) {
            Uri apkUri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                String pn = QRDownloadPluginManager.getInstance().getContext().getPackageName();
                apkUri = FileProvider.getUriForFile(QRDownloadPluginManager.getInstance().getContext(), pn + ".fileprovider", apkFile);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }
            return apkUri;
        } else {
            return null;
        }
    }

    /**
     * 判断包名为packageName的应用是否已经安装并且可以被点亮
     *
     * @param context     当前应用上下文环境
     * @param packageName 包名
     * @return 是否已经安装并且可以点亮
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed;
        try {
            // A package counts as installed only when it is found and declares at least one
            // activity. A package with none, or any lookup failure, gives false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info == null || info.activities == null || info.activities.length <= 0) {
                installed = false;
            } else {
                installed = true;
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public static NotificationCompat.Builder createNotificationBuilder(Application context) {
        return NotificationBuilderFactory.create(context);
    }

    /**
     * 点亮包名为packageName的应用
     *
     * @param activity    当前Activity
     * @param packageName 要点亮应用包名
     * @return 是否成功
     */
    public static boolean launchApp(Activity activity, String packageName) {
        if (packageName == null || activity == null) {
            return false;
        }
        // A package with no launch entry yields a null intent, so false is returned and nothing
        // starts.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return false;
        }
        activity.startActivity(launchIntent);
        return true;
    }

    public static int dpToPx(Application context, int dp) {
        // Scales by display density and truncates. For example, 3 dp at density 1.5 gives 4.5,
        // which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    /**
     * 将Resources中的图片转化为Bitmap
     */
    public static Bitmap decodeResourceBitmap(Context context, int id) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = null;
        // Any resource or decode failure is swallowed and null is returned, and the stream is
        // closed in finally either way.
        try {
            is = context.getResources().openRawResource(id);
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    public static File getApkFile(String packageName, String saveDir) {
        // Names ending in ".apk" are rejected so the suffix is never doubled. For example, package
        // "com.x" with saveDir "d" maps to "d/com.x.apk".
        if (packageName.endsWith(".apk")) {
            throw new RuntimeException("packagename can not end with apk");
        }
        File file = new File(saveDir + "/" + packageName + ".apk");
        return file;
    }

    public static File getTempApkFile(String packageName, String saveDir) {
        if (packageName.endsWith(".apk")) {
            throw new RuntimeException("packagename can not end with apk");
        }
        // The temporary path is the final path plus ".temp", such as "d/com.x.apk.temp". Names
        // already ending in ".apk" or ".temp" throw.
        if (packageName.endsWith(".temp")) {
            throw new RuntimeException("packagename can not end with temp");
        }
        File file = new File(saveDir + "/" + packageName + ".apk" + ".temp");
        return file;
    }

    public static class NotificationBuilderFactory {
        public static NotificationCompat.Builder create(Context context) {
            NotificationCompat.Builder builder;
            // On API 26 and later the builder needs a channel id, taken from the plugin's
            // notification config, while older versions use the channelless constructor.
            if (Build.VERSION.SDK_INT >= 26) {
                builder = new NotificationCompat.Builder(context, QRDownloadBusinessPlugin4Game.getInstance().getNotificationConfig().getChannel().id);
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            builder.setWhen(System.currentTimeMillis());
            // Auto-cancel dismisses the notification when it is tapped, and its timestamp is the
            // time it was built.
            builder.setAutoCancel(true);
            IQRDownloadNotificationConfig notificationConfig = QRDownloadBusinessPlugin4Game.getInstance().getNotificationConfig();
            // The large icon is decoded from a resource id in the config, and may be null if
            // decoding fails.
            builder.setLargeIcon(Utlity4Game.decodeResourceBitmap(context.getApplicationContext(), notificationConfig.getNotificationLargeIcon()));
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                builder.setSmallIcon(notificationConfig.getNotificationSmallIcon());
            } else {
                builder.setSmallIcon(notificationConfig.getNotificationSmallIcon());
            }
            return builder;
        }
    }
}
