package com.qq.reader.component.offlinewebview.async.multilDownload;

/**
 * Reports the outcome of a DownloadEntity.
 */
public interface MultiDownloadListener {

    /**
     * 下载成功
     * @param downloadEntity 下载实体
     */
    void onDownloadSuccess(DownloadEntity downloadEntity);

    /**
     * 下载失败
     * @param downloadEntity 下载实体
     * @param msg 失败原因
     */
    void onDownloadFailed(DownloadEntity downloadEntity, String msg);
}
