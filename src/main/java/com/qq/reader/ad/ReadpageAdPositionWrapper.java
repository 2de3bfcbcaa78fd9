/*
 * Records an ad id together with the chapter offsets of the start of its first line and the end of
 * its last line. It also holds the down and up touch points, which stay -1 until their setters
 * run.
 */
package com.qq.reader.ad;

/**
 * 用于维持广告位、广告位对应的文字位置
 */
public class ReadpageAdPositionWrapper {
    private long startOffset;
    private long endOffset;
    private String adId;

    //down,up
    private long downX = -1;
    private long downY = -1;
    private long upX = -1;
    private long upY = -1;

    public ReadpageAdPositionWrapper(String adId, long firstLineStartOffsetInChapter, long lastLineEndOffsetInChapter) {
        this.adId = adId;
        this.startOffset = firstLineStartOffsetInChapter;
        this.endOffset = lastLineEndOffsetInChapter;
    }

    public void setUpPosition(long x,long y) {
        upX = x;
        upY = y;
    }

    public void setDownPosition(long x,long y) {
        downX = x;
        downY = y;
    }
}
