package com.qq.reader.view.videoplayer.commondata;

/**
 * Book details shown beside a video: score, book type and an extra line.
 */
public class BookSupplentInfo {

    private final String score;
    private final String bookType;
    private final String extraInfo;

    public BookSupplentInfo(String score, String bookType, String extraInfo) {
        this.score = score;
        this.bookType = bookType;
        this.extraInfo = extraInfo;
    }

    public String getScore() {
        return score;
    }

    public String getBookType() {
        return bookType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
