package com.qq.reader.component.offlinewebview.async.multilDownload;

/**
 * One file to download: its URL, and the folder and file name it is saved under.
 */
public class DownloadEntity {
    private final String url;
    private final String saveDir;
    private final String fileName;

    public DownloadEntity(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getFileName() {
        return fileName;
    }
}
