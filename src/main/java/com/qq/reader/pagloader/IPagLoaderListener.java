/*
 * Callback for a PAG load, given the loaded file's path on success and nothing on failure.
 */
package com.qq.reader.pagloader;

public interface IPagLoaderListener {

    /**
     * 加载成功
     *
     */
    void onSuccess(String path);

    /**
     * 加载失败
     */
    void onFail();
}
