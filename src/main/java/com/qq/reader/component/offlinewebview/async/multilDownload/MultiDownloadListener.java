package com.qq.reader.component.offlinewebview.async.multilDownload;

/**
 * Reports the outcome of a DownloadEntity; success carries the resulting file path.
 */
public interface MultiDownloadListener {

    /**
     * 下载成功
     * @param downloadEntity 下载实体
     * @param filePath 下载结果
     */
    void onDownloadSuccess(DownloadEntity downloadEntity, String filePath);

    /**
     * 下载失败
     * @param downloadEntity 下载实体
     */
    void onDownloadFailed(DownloadEntity downloadEntity);
}
