/*
 * Describes a download task for one offline resource. On top of the base entity's URL, base URL
 * and save path, it carries the resource id, the offline flag and the SubResData record. The
 * download manager updates that record and stores it once the content is installed.
 */
package com.qq.reader.component.offlinewebview.offline;

import com.qq.reader.component.offlinewebview.async.multilDownload.DownloadEntity;

public class OfflineDownloadEntity extends DownloadEntity {
    private String resId;
    /**
     * The -1 default is overwritten by every call to the constructor shown.
     */
    private int enableOffline = -1;
    private OfflinePack.SubResData subResData;

    public OfflineDownloadEntity(String resId, String downloadUrl, String baseUrl, String urlSavePath,
                                 int enableOffline, OfflinePack.SubResData subResData) {
        super(downloadUrl, baseUrl, urlSavePath);
        this.resId = resId;
        this.enableOffline = enableOffline;
        this.subResData = subResData;
    }

    public int getEnableOffline() {
        return enableOffline;
    }

    public String getResId() {
        return resId;
    }

    /**
     * Reads through subResData, so it throws NullPointerException if the entity was built with a
     * null subResData.
     */
    public int getUpdateType() {
        return subResData.updateType;
    }

    public OfflinePack.SubResData getSubResData() {
        return subResData;
    }
}
