/*
 * Callback for a library load, giving the final result and the download progress.
 */
package com.qq.reader.common.rn.so;

public interface IExternalLibLoaderListener {
    public void onResult(boolean result);
    public void onProgress(int progress);
}
