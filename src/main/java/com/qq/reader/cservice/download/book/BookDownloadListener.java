package com.qq.reader.cservice.download.book;

/**
 * Result of asking the server for the download address of a whole book (see DownloadUrlResult.getStatus()).
 */
public interface BookDownloadListener {
    void getDownloadUrlSuccess(DownloadUrlResult result);

    void getDownloadUrlFailed(DownloadUrlResult result);

    void getDownloadUrlNeedBuy(DownloadUrlResult result);
}
