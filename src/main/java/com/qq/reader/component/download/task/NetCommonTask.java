package com.qq.reader.component.download.task;

import android.text.TextUtils;

import java.io.File;

/**
 * A file fetched over HTTP into a directory: it is written to "path.tmp" and renamed when complete.
 * Sizes are in bytes; the speed is in bytes per millisecond.
 */
public abstract class NetCommonTask extends Task {
    private static final long serialVersionUID = 1L;

    private String downloadDirectory;
    private long size;
    private long currentSize;
    private int progress;
    private float downloadSpeed;
    private String failReason;
    private int statusCode;
    private int failHttpCode;

    protected NetCommonTask(String fileName, String url, String downloadDirectory) {
        super(fileName, url);
        this.downloadDirectory = downloadDirectory;
    }

    public String getDownloadDirectory() {
        return downloadDirectory;
    }

    public void setDownloadDirectory(String downloadDirectory) {
        this.downloadDirectory = downloadDirectory;
    }

    public String getFilePath() {
        if (TextUtils.isEmpty(downloadDirectory)) {
            return getFullName();
        }
        return new File(downloadDirectory, getFullName()).getAbsolutePath();
    }

    public String getTempFilePath() {
        return getFilePath() + ".tmp";
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
        if (size > 0) {
            progress = (int) (currentSize * 100 / size);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(float downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    /** The HTTP status code of the server's last answer. */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** The HTTP status code of the answer that failed the download, 0 when none did. */
    public int getFailHttpCode() {
        return failHttpCode;
    }

    public void setFailHttpCode(int failHttpCode) {
        this.failHttpCode = failHttpCode;
    }
}
