package com.qq.reader.module.bookstore.qnative.storage.disk;

/**
 * Told the result of reading a page from the disk cache.
 */
public interface LoadDiskDataListener {
    void onLoadSucess(Object recieveData);

    void onLoadFailed(Object recieveData);
}
