package com.qq.reader.cservice.onlineread;

import com.qq.reader.common.protocol.ReadOnline;

import java.util.List;

/**
 * What the reading page hears of the chapters of the online book it reads (OnlineReadTask).
 */
public interface OnlineReadListener {

    /** The chapter could not be fetched (the result's fail code). */
    void getBookFailed(OnlineTag tag, ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask downloadTask);

    /** The chapter came and is stored. */
    void getBookSucces(OnlineTag tag, OnlineChapterDownloadTask downloadTask, ReadOnline.ReadOnlineResult result);

    /** The chapter is not out yet: the book is still being written. */
    void getBookIsSerialized(OnlineTag tag, ReadOnline.ReadOnlineResult result);

    /** The chapter must be bought (or read as a VIP) first. */
    void getBookNeedVIPOrPay(OnlineTag tag, ReadOnline.ReadOnlineResult result);

    /** The server refused the login: the page checks it again. */
    void loggingVip();

    /** The book has more chapters than the tag knew. */
    void updateChapterCount(OnlineTag tag);

    /** Chapter files came (a batch of chapters). */
    void updateChapterFileList(List<ReadOnline.ReadOnlineFile> fileList);
}
