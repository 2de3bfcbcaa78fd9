package com.qq.reader.cservice.onlineread;

/**
 * The download states of an online book's tag (OnlineTag.setDownloadState).
 */
public class OnlineTagState {
    /** Nothing of the book is downloaded, or a failed download was reset. */
    public static final int INITIAL = 0;
}
