/*
 * Download task for an app offered by an API ad. The constructor takes the name and URL from the
 * ad info and targets the app's external downloads directory. The file path, display name and icon
 * are read back from the download manager or the ad info.
 */
package com.qq.reader.ad.task;

import android.os.Environment;

import com.qq.reader.ad.module.api.ApiAdInfo;
import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.cservice.download.app.AppDownloadManager;
import com.qq.reader.cservice.download.app.TaskModuleTypeApp;
import com.xx.reader.ReaderApplication;

public class AppDownloadTask extends NetCommonTask {

    private ApiAdInfo apiAdInfo;

    public AppDownloadTask(ApiAdInfo apiAdInfo) {
        // apiAdInfo must be non-null here, and getExternalFilesDir returns null when external
        // storage is unavailable.
        super(apiAdInfo.getAppName(),apiAdInfo.getDownloadUrl(),
                ReaderApplication.getApplicationImp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
        this.apiAdInfo = apiAdInfo;
    }

    public ApiAdInfo getApiAdInfo() {
        return apiAdInfo;
    }

    @Override
    public String getFilePath() {
        // The file path is the download manager's apk path for this task's object URI.
        return AppDownloadManager.getApkPath(getObjectURI());
    }

    @Override
    public String getFullName() {
        return apiAdInfo.getAppName();
    }

    public String getIconUrl() {
        // Returns an empty string when no ad info is held.
        if (apiAdInfo!=null) {
            return apiAdInfo.getIconUrl();
        }
        return "";
    }

    @Override
    public Class<? extends TaskModuleType> getTaskType() {
        return TaskModuleTypeApp.class;
    }
}
