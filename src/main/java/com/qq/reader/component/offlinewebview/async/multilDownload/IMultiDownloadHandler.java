package com.qq.reader.component.offlinewebview.async.multilDownload;

/**
 * Downloads offline package files for YOPM; the app supplies it through Configuration.
 */
public interface IMultiDownloadHandler {
    void download(DownloadEntity entity, MultiDownloadListener listener);
}
