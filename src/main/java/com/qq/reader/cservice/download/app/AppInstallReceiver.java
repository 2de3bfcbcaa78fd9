/*
 * Listens for package added and replaced broadcasts. On a queued background task it reports an ad
 * event for the stored ad record whose package name matches the installed package.
 */
package com.qq.reader.cservice.download.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.ad.ApiAdvEventManager;
import com.qq.reader.ad.module.api.ApiAdInfo;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.download.app.db.AppDownloadDBHelper;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;

public class AppInstallReceiver extends BroadcastReceiver {
    private static final String TAG = AppInstallReceiver.class.getSimpleName();

    /**
     * Returns the first record whose package name equals pkg, ignoring case. It returns null when
     * the query gives null or nothing matches, and that null is then passed on to
     * reportEventByType.
     */
    private static ApiAdInfo getAdInfoByPakcage(String pkg) {
        ArrayList<ApiAdInfo> apiAdInfoList = AppDownloadDBHelper.getInstance().queryAllAdInfo();
        if (apiAdInfoList == null) {
            return null;
        }
        for (int i = 0; i < apiAdInfoList.size(); i++) {
            ApiAdInfo apiAdInfo = apiAdInfoList.get(i);
            if (apiAdInfo != null && pkg.equalsIgnoreCase(apiAdInfo.getPackageName())) {
                return apiAdInfo;
            }
        }
        return null;
    }

    private void handlePackageAdded(final String pkg) {
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                ApiAdvEventManager.reportEventByType(2, AppInstallReceiver.getAdInfoByPakcage(pkg));
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Logger.d(TAG, "onReceive: intent = " + intent);
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                // The data URI has the form "package:com.example.app", so the scheme-specific part
                // is the bare package name.
                handlePackageAdded(intent.getData().getSchemeSpecificPart());
            }
        }
    }
}
