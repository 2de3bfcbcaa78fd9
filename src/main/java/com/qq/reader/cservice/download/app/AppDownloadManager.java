/*
 * Starts ad app downloads from an activity and keeps a progress notification for each download.
 * The public entry points either start at once or first show a confirmation dialog, depending on
 * the network. Each path ends in startDownload. That method installs an APK already saved for the
 * URL, or hands an AppDownloadTask to the app task delegate. Notifications are cached in one map
 * keyed by download id, built on first request and posted with the package name as tag. Callers
 * must pass the same id and package name to cancelNotification to remove both the posted
 * notification and its cache entry.
 */
package com.qq.reader.cservice.download.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.qq.reader.ad.ApiAdvEventManager;
import com.qq.reader.ad.module.api.ApiAdInfo;
import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.common.utils.MD5;
import com.qq.reader.common.utils.ResourceUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.view.AlertDialog;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppDownloadManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a half-built instance.
     */
    private static volatile AppDownloadManager instance;
    /**
     * A cached notification is reused as built, so a title or logo passed after the first build
     * for an id has no effect until the entry is removed.
     */
    private Map<Integer, Notification> notifications = new HashMap<>();
    /**
     * Looked up once from the application context when the singleton is created.
     */
    private NotificationManager notificationManager = ((NotificationManager) ReaderApplication.getApplicationImp().getSystemService("notification"));

    private AppDownloadManager() {
    }

    /**
     * Builds an ongoing notification on a custom layout, whose click broadcast carries the
     * download id and package name to AppDownloadReceiver.
     */
    private Notification buildProgressNotification(String title, int downloadId, String packageName, String logoUrl) {
        // The layout is resolved by resource name at runtime, so renaming the layout file breaks
        // this lookup without a compile error.
        int layoutId = ResourceUtil.getLayoutResId(ReaderApplication.getApplicationImp(), "download_app_notification_pregress");
        RemoteViews views = new RemoteViews(ReaderApplication.getApplicationImp().getPackageName(), layoutId);
        NotificationCompat.Builder builder0 = Utility.createNotificationBuilder(ReaderApplication.getApplicationImp());
        builder0.setContent(views);
        builder0.setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away, while auto-cancel still clears it
        // when the user taps it.
        builder0.setOngoing(true);
        // Repeated notify calls for the same notification then update it silently instead of
        // alerting each time.
        builder0.setOnlyAlertOnce(true);
        if (!TextUtils.isEmpty(logoUrl)) {
            RequestOptionsConfig.RequestConfig.Builder configBuilder = RequestOptionsConfig.getDefaultConfig().newBuilder().setRoundCorner(YWCommonUtil.dpToPx(8.0f));
            YWImageLoader.fetchBitmap(ReaderApplication.getApplicationImp(), logoUrl, 20L, TimeUnit.SECONDS, configBuilder.build());
        }
        // The cancel intent is built but not attached to the notification.
        Intent cancelIntent = new Intent(ReaderApplication.getApplicationImp(), AppDownloadReceiver.class);
        cancelIntent.setAction("com.qq.reader.ad.download.action.cancel");
        cancelIntent.putExtra("downloadId", downloadId);
        cancelIntent.putExtra("fileName", packageName);
        PendingIntent.getBroadcast(ReaderApplication.getApplicationImp(), (int) System.currentTimeMillis(), cancelIntent, 268435456);
        // AppDownloadReceiver reads the "fileName" extra as a file path stem, but here it carries
        // the package name argument.
        Intent clickIntent = new Intent(ReaderApplication.getApplicationImp(), AppDownloadReceiver.class);
        clickIntent.setAction("com.qq.reader.ad.download.action.click");
        clickIntent.putExtra("downloadId", downloadId);
        clickIntent.putExtra("fileName", packageName);
        // The download id as request code gives each download its own PendingIntent.
        // FLAG_UPDATE_CURRENT (268435456) replaces its extras with those of the most recent build for that id.
        builder0.setContentIntent(PendingIntent.getBroadcast(ReaderApplication.getApplicationImp(), downloadId, clickIntent, 268435456));
        builder0.setContentTitle(title);
        builder0.setContentText("正在下载");
        return builder0.build();
    }

    /**
     * Initialises the delegate first. It then checks for a file at the URL-derived path and
     * installs it if present. Otherwise it creates a task whose id is the URL's hashCode, the same
     * id that findDownloadTask and the notifications use.
     */
    private void startDownload(Activity activity, ApiAdInfo appInfo) {
        ADDownloadTaskDelegate delegate = (ADDownloadTaskDelegate) TaskModuleCenter.getDelegate(TaskModuleTypeApp.class);
        // With no delegate registered for TaskModuleTypeApp, nothing happens: no toast and no
        // event report.
        if (delegate == null) {
            return;
        }
        delegate.init(ReaderApplication.getApplicationImp());
        // The path depends only on the URL, so a repeat click on the same URL finds the earlier
        // file.
        String path = getApkPath(appInfo.getDownloadUrl());
        File apkFile = new File(path);
        // An existing file short-circuits everything below: no task is created and no event is
        // reported.
        if (apkFile.exists()) {
            Utility.AppSystem.installApk(activity, apkFile);
            return;
        }
        if (!TextUtils.isEmpty(appInfo.getDownloadUrl()) && YWNetUtil.isValidUrl(appInfo.getDownloadUrl())) {
            NetCommonTask task = new AppDownloadTask(appInfo);
            task.setId(appInfo.getDownloadUrl().hashCode());
            // If the delegate does not accept the new task, an existing AppDownloadTask with the
            // same id is looked up. The new task is passed to restartTask and the found one is
            // resumed. When none is found, no toast is shown.
            if (delegate.startTask(task)) {
                HookToast.makeText(activity, "开始下载", 0).show();
            } else {
                AppDownloadTask downloadTask = findDownloadTask(delegate.getTasks(), appInfo.getDownloadUrl().hashCode());
                if (downloadTask != null) {
                    delegate.restartTask(task);
                    delegate.resumeTask(downloadTask);
                    HookToast.makeText(activity, "正在下载", 0).show();
                }
            }
            // Reported for every valid URL, whether the task was started, resumed or neither.
            ApiAdvEventManager.reportEventByType(0, appInfo);
        }
    }

    /**
     * The wrapper carries only the URL, so every other field of the ApiAdInfo is left unset.
     */
    private void downloadByUrl(Activity activity, String link) {
        ApiAdInfo appInfo = new ApiAdInfo();
        appInfo.setDownloadUrl(link);
        startDownload(activity, appInfo);
    }

    /**
     * For example, a URL whose digest is D gives <app external files>/Download/D.apk.
     */
    public static String getApkPath(String url) {
        return ReaderApplication.getApplicationImp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getApkFileName(url);
    }

    /**
     * Hashing the URL gives one fixed file name per URL, whatever characters the URL contains.
     */
    public static String getApkFileName(String url) {
        return MD5.toMD5(url) + ".apk";
    }

    public static AppDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AppDownloadManager.class) {
                if (instance == null) {
                    instance = new AppDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The empty logo URL means no image is fetched when the notification is built here.
     */
    private Notification getNotification(String title, int downloadId, String packageName) {
        return getOrCreateNotification(title, downloadId, packageName, "");
    }

    /**
     * The first call for a given id decides the title, package name and logo; later calls return
     * the cached object unchanged.
     */
    private Notification getOrCreateNotification(String title, int downloadId, String packageName, String logoUrl) {
        Notification notification = this.notifications.get(downloadId);
        if (notification == null) {
            notification = buildProgressNotification(title, downloadId, packageName, logoUrl);
            this.notifications.put(downloadId, notification);
        }
        return notification;
    }

    /**
     * Linear scan that returns the first AppDownloadTask with a matching id. It returns null for
     * an empty list, or when only other task types match.
     */
    private AppDownloadTask findDownloadTask(List<Task> taskList, int id) {
        for (Task task : taskList) {
            if (task instanceof AppDownloadTask) {
                AppDownloadTask appTask = (AppDownloadTask) task;
                if (id == appTask.getId()) {
                    return appTask;
                }
            }
        }
        return null;
    }

    /**
     * Confirmation shown on a mobile network. The positive button runs startDownload, the negative
     * button only dismisses, and back-cancel does nothing beyond closing.
     */
    private void showMobileDataDialog(Activity activity, ApiAdInfo appInfo) {
        new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.exit).setMessage("当前为移动网络，开始下载应用？").setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDownloadManager.this.startDownload(activity, appInfo);
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).create().show();
    }

    /**
     * The message is the app name cut to 10 characters. For example, a 12-character name
     * "ABCDEFGHIJKL" becomes 下载应用“ABCDEFGHIJ...”, while names of 10 characters or fewer appear
     * whole. On a mobile network a second line with a data-use warning is appended.
     */
    private void showWifiDialog(Activity activity, ApiAdInfo appInfo, boolean isMobile) {
        String title = appInfo.getAppName();
        title = "下载应用“" + (title.length() > 10 ? title.substring(0, 10) + "..." : title) + "”";
        if (isMobile) {
            title = title + "\n当前非wifi，下载将消耗流量";
        }
        // Final copies captured by the anonymous listener below.
        final ApiAdInfo apiAdInfo = appInfo;
        final Activity activity2 = activity;
        new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.exit).setMessage(title).setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDownloadManager.this.startDownload(activity2, apiAdInfo);
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).create().show();
    }

    /**
     * Same dialog as showMobileDataDialog, but the positive button goes through downloadByUrl,
     * since only a link is known.
     */
    private void showMobileDialogForLink(Activity activity, String link) {
        new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.exit).setMessage("当前为移动网络，开始下载应用？").setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDownloadManager.this.downloadByUrl(activity, link);
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).create().show();
    }

    /**
     * The tag and id must match those used in notify. Removing the cache entry makes the next show
     * or update build a fresh notification. With an empty package name, nothing is cancelled or
     * removed.
     */
    public void cancelNotification(int downloadId, String packageName) {
        if (this.notificationManager != null && !TextUtils.isEmpty(packageName)) {
            this.notificationManager.cancel(packageName, downloadId);
            this.notifications.remove(Integer.valueOf(downloadId));
        }
    }

    /**
     * Empties only the cache; notifications already posted stay visible.
     */
    public void clearNotifications() {
        this.notifications.clear();
    }

    /**
     * On a mobile network the download waits for the dialog's positive button; otherwise it starts
     * at once.
     */
    public void onDownloadClick(Activity activity, ApiAdInfo appInfo) {
        if (YWNetUtil.isMobileNetwork(activity)) {
            showMobileDataDialog(activity, appInfo);
        } else {
            startDownload(activity, appInfo);
        }
    }

    public void onDownloadClickByUrl(Activity activity, String link) {
        if (YWNetUtil.isMobileNetwork(activity)) {
            showMobileDialogForLink(activity, link);
        } else {
            downloadByUrl(activity, link);
        }
    }

    /**
     * Always asks before downloading; the network type only changes the dialog's wording.
     */
    public void showDownloadDialog(Activity activity, ApiAdInfo appInfo) {
        boolean isMobile = YWNetUtil.isMobileNetwork(activity);
        showWifiDialog(activity, appInfo, isMobile);
    }

    /**
     * Builds the notification without a logo if none is cached, then posts it under the
     * package-name tag and download id.
     */
    public void showNotification(String title, int downloadId, String packageName, int progress) {
        Notification notification = getNotification(title, downloadId, packageName);
        if (notification != null) {
            this.notificationManager.notify(packageName, downloadId, notification);
        }
    }

    /**
     * A progress of 0 skips posting but still builds and caches the notification. The logo given
     * on that first call is therefore the one kept.
     */
    public void updateNotification(String title, int downloadId, String packageName, String logoUrl, int progress) {
        Notification notification = getOrCreateNotification(title, downloadId, packageName, logoUrl);
        if (notification != null && progress != 0) {
            this.notificationManager.notify(packageName, downloadId, notification);
        }
    }
}
