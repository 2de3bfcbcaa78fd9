/*
 * Adapts PagAnimCache to URL keys for PagFileLoader: each method hashes the URL with
 * PagAnimUtils.toMd5 and passes the digest to the cache, and the same digest names the saved file.
 * Building the singleton also starts the cache's asynchronous load, count reset and trim.
 */
package com.qq.reader.pagloader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.pagloader.module.PagLruData;

import java.util.ArrayList;

/**
 * 这个类主要服务于PagFileLoader，提供PagAnimCache的缓存服务
 */
public class PagFileLruCacheHandler {
    private final PagAnimCache animCache;
    private static PagFileLruCacheHandler instance;

    private PagFileLruCacheHandler() {
        animCache = PagAnimCache.getInstance();
        animCache.initCacheAsync();
    }

    public static PagFileLruCacheHandler getInstance() {
        if (instance == null) {
            synchronized (PagFileLruCacheHandler.class) {
                if (instance == null) {
                    instance = new PagFileLruCacheHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Newly downloaded files start with display count 1.
     */
    public void cachePagFile(@NonNull final String url, @NonNull final String savePath) {
        final String pagUrlMd5 = PagAnimUtils.toMd5(url);
        PagLruData pagLruData = new PagLruData(savePath, pagUrlMd5, url, 1);
        animCache.addPagFileData(pagUrlMd5, pagLruData);
    }

    /**
     * 生成存储文件路径名
     * @param url 标记数据
     * @return 准备好的有效文件名
     */
    public String getSavePath(String url) {
        // An empty URL yields an empty path.
        if( TextUtils.isEmpty(url) ) {
            return "";
        }
        final String pagUrlMd5 = PagAnimUtils.toMd5(url);
        return PagAnimCache.pagAnimDir + pagUrlMd5;
    }


    /**
     * Null is logged and ignored; otherwise the record is removed from map, table and disk through
     * a one-item list.
     */
    public void deleteCachedData(PagLruData pagFileData) {
        if (pagFileData == null) {
            Logger.e("pagFileCacheHandler", "deleteDataInDB data is null!");
            return;
        }
        ArrayList<PagLruData> list = new ArrayList<>();
        list.add(pagFileData);
        animCache.removeCachedData(list);
    }

    public PagLruData getPagFileData(@NonNull final String url) {
        final String pagUrlMd5 = PagAnimUtils.toMd5(url);
        return  animCache.getPagFileData(pagUrlMd5);
    }

    public void recordDisplay(@NonNull final String url) {
        final String pagUrlMd5 = PagAnimUtils.toMd5(url);
        animCache.incrementDisplayCount(pagUrlMd5);
    }

}
