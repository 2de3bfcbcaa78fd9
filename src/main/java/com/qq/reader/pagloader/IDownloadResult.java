/*
 * Callback for a download: onSuccess receives the local file path, while onFail carries no detail.
 */
package com.qq.reader.pagloader;

public interface IDownloadResult {
    void onSuccess(String path);

    void onFail();
}
