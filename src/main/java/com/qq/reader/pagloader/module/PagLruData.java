package com.qq.reader.pagloader.module;

/**
 * A cached PAG file: where it was downloaded from, its url's md5 (the cache key) and how often it
 * was shown, which decides what the LRU cache drops first.
 */
public class PagLruData extends PagFileBaseData {
    private final String pagUrlMd5;
    private final String pagUrl;
    private int displayCount;

    public PagLruData(String filePath, String pagUrlMd5, String pagUrl, int displayCount) {
        super(filePath);
        this.pagUrlMd5 = pagUrlMd5;
        this.pagUrl = pagUrl;
        this.displayCount = displayCount;
    }

    public String getUrlMd5() {
        return pagUrlMd5;
    }

    public String getPagUrl() {
        return pagUrl;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }
}
