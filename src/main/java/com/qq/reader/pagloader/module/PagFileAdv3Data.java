package com.qq.reader.pagloader.module;

import com.xx.reader.common.Constant;

/**
 * The PAG animation of one ad position: the ad gives its version and download url; the file is
 * kept as parentDir/version/name.pag.
 */
public class PagFileAdv3Data {
    private final String name;
    private final String positionId;
    private String version = "-1";
    private String downloadUrl;
    private String savePath;
    private boolean needDownload;

    public PagFileAdv3Data(String name, String positionId) {
        this.name = name;
        this.positionId = positionId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    /** The ad position's own folder under the app's pag folder; "" until the storage root is known. */
    public String getParentDir() {
        return Constant.rootDir == null ? "" : Constant.rootDir + "pag/adv/" + positionId;
    }

    @Override
    public String toString() {
        return "PagFileAdv3Data{name=" + name + ", positionId=" + positionId + ", version=" + version
                + ", downloadUrl=" + downloadUrl + ", savePath=" + savePath + ", needDownload=" + needDownload + "}";
    }
}
