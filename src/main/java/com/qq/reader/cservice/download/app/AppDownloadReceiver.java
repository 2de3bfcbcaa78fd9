/*
 * Handles the click and cancel broadcasts sent by the app download notifications. A click looks up
 * the stored ad info for the download id on a queued background task. It launches the app by
 * package name if it can, and otherwise installs the APK at the given path, provided the file lies
 * inside the app's download directory. A cancel removes the notification and its cache entry
 * through AppDownloadManager, then drops the matching task from the delegate.
 */
package com.qq.reader.cservice.download.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.qq.reader.ad.module.api.ApiAdInfo;
import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.download.task.AbTaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.download.app.db.AppDownloadDBHelper;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AppDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = AppDownloadReceiver.class.getSimpleName();

    /**
     * Removes only the first AppDownloadTask with the id; if none matches, nothing changes.
     */
    private void removeTaskById(int downloadId) {
        ADDownloadTaskDelegate delegate = (ADDownloadTaskDelegate) TaskModuleCenter.getDelegate(TaskModuleTypeApp.class);
        List<Task> tasks = delegate.getTasks();
        for (Task task : tasks) {
            if ((task instanceof AppDownloadTask) && downloadId == ((AppDownloadTask) task).getId()) {
                delegate.removeTask(task);
                return;
            }
        }
    }

    /**
     * The database query and the launch or install run as a queued ReaderShortTask rather than
     * inside onReceive.
     */
    private void openDownloadedApp(final Context context, final int id, final String filePath) {
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                ApiAdInfo appInfo = AppDownloadDBHelper.getInstance().queryAdInfo(id);
                // Installing is the fallback when no record exists for the id or the package
                // cannot be launched.
                if (appInfo == null || !Utility.AppSystem.launchApp(context, appInfo.getPackageName())) {
                    // The extra is a path stem, so ".apk" is appended here.
                    File file = new File(filePath + ".apk");
                    if (isInDownloadDir(context, file)) {
                        Utility.AppSystem.installApk(context, file);
                    }
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling such as ".../Download2/x.apk" from matching ".../Download". An unavailable
     * directory or an IOException gives false, so nothing is installed.
     */
    private static boolean isInDownloadDir(Context context, File file) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                Logger.d(TAG, "onReceive: intent = " + intent);
                String action = intent.getAction();
                // A missing id becomes -1.
                int downloadId = intent.getIntExtra("downloadId", -1);
                String filePath = intent.getStringExtra("fileName");
                // Actions are matched case-insensitively; any other action is ignored.
                if ("com.qq.reader.ad.download.action.click".equalsIgnoreCase(action)) {
                    openDownloadedApp(context, downloadId, filePath);
                } else if ("com.qq.reader.ad.download.action.cancel".equalsIgnoreCase(action)) {
                    AppDownloadManager.getInstance().cancelNotification(downloadId, filePath);
                    removeTaskById(downloadId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
