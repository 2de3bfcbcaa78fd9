/*
 * Describes one byte range of the download file: its position in the segment array, its starting
 * byte offset, its length in bytes and its progress state.
 */
package com.qq.reader.plugin.audiobook.download;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 下载的代码块
 */
public class DownloadSegment {
    /**
     * 0: 未开始, 1: 正在下载, 2: 下载完成, 3: 下载失败
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

    }

    @State
    private int state;
    private int index;
    private long startPos; // byte
    /**
     * Stays 0 until the segment is written; after that it holds the number of bytes actually
     * received, which can differ from the requested range.
     */
    private long length;  // byte

    public int getIndex() {
        return index;
    }

    public long getLength() {
        return length;
    }

    public long getStartPos() {
        return startPos;
    }

    public int getState() {
        return state;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "DownloadSegment{" + "state=" + state + ", index=" + index + ", startPos=" + startPos + ", length=" + length + '}';
    }
}
