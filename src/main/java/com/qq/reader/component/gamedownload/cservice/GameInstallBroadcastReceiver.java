/*
 * Listens for package install and removal broadcasts and cleans up after a stored game task when
 * an installed package matches it. The package name is taken from the broadcast data and looked up
 * in the game database. A matching task has its APK deleted, an installed report sent, installed
 * tasks refreshed and the task dropped from the game task manager. Removal broadcasts are parsed
 * but only logged. register must be called before anything is received, and it registers at most
 * once per instance.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.component.gamedownload.TaskModuleTypeGame;
import com.qq.reader.component.gamedownload.db.DownloadGameDBHandler;
import com.qq.reader.component.gamedownload.rdm.Action;

import java.io.File;

public class GameInstallBroadcastReceiver extends BroadcastReceiver {

    private IntentFilter intentFilter;
    /**
     * Set only after registerReceiver returns without throwing, so a failed attempt leaves it
     * false and a later register call tries again.
     */
    private boolean registered = false;

    public GameInstallBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // The data string has the form package:a.b.c; removing the prefix leaves the bare
            // package name a.b.c. Empty data is ignored.
            if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                final String dataString = intent.getDataString();
                if (!TextUtils.isEmpty(dataString)) {
                    handlePackageEvent(true, dataString.replace("package:", ""),
                            context);
                }
            } else if ("android.intent.action.PACKAGE_REMOVED"
                    .equals(action)) {
                final String dataString = intent.getDataString();
                if (!TextUtils.isEmpty(dataString)) {
                    handlePackageEvent(false,
                            dataString.replace("package:", ""), context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePackageEvent(boolean installed, String packageName,
        Context context) {
        QRDownloadPluginManager.getLog()
            .debug("INSTALL", "install success package = " + packageName);
        // Only install events do anything beyond logging; with installed false, the method returns
        // after the debug line.
        if (installed) {
            //安装一个apk的时候，依据包名称查询出来一个apk任务。
            final DownloadTask4Game dbEntity =
                DownloadGameDBHandler.getInstance().queryTaskByPackageName(packageName);
            // Installed tasks are refreshed from the given context whether or not a task matches.
            // Only a match also deletes the APK, sends the report and removes the task.
            if (dbEntity != null) {
                String filePath = dbEntity.getFilePath();
                File apkFile = new File(filePath);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                QRDownloadBusinessPlugin4Game.getInstance()
                    .getRdm().report(new Action(dbEntity.getName(
                        ), dbEntity.getPackageName(), 100, Action.ACTION_INSTALLED, ""));
                DownloadGameDBHandler dbHandler =
                    DownloadGameDBHandler.getInstance();
                dbHandler.refreshInstalledTasks(context);
                ITaskManagerDelegate tmd = TaskModuleCenter
                    .getDelegate(TaskModuleTypeGame.class);
                // If no delegate is found, the task is not removed from the task manager, but the
                // file deletion, report and refresh have already run.
                if (tmd != null) {
                    ((DownloadManagerDelegate4Game) tmd).removeTask(dbEntity);
                }
            } else {
                DownloadGameDBHandler dbHandler =
                    DownloadGameDBHandler.getInstance();
                dbHandler.refreshInstalledTasks(context);
            }
        }
    }

    public void register() {
        if (!registered) {
            try {
                // The filter is built once and reused. The package data scheme is required because
                // these broadcasts carry package: URIs.
                if (intentFilter == null) {
                    intentFilter = new IntentFilter();
                    intentFilter
                        .addAction("android.intent.action.PACKAGE_ADDED");
                    intentFilter
                        .addAction("android.intent.action.PACKAGE_REMOVED");
                    intentFilter.addDataScheme("package");
                }
                QRDownloadPluginManager.getInstance().getContext()
                    .registerReceiver(this, intentFilter);
                registered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
