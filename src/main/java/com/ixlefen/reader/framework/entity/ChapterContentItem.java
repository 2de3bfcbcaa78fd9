/*
 * Carries the result of loading one chapter: its text, buffer length, charset, chapter id, success
 * flag and the Chapter model. The no-argument constructor leaves every field at its default, and
 * callers fill them in through the setters.
 */
package com.ixlefen.reader.framework.entity;

import android.text.TextUtils;

import com.ixlefen.reader.engine.model.Chapter;

import java.nio.charset.Charset;

/**
 * 保存加载获取的章节信息
 */

public class ChapterContentItem {
    private long buffLen;
    private String content;
    private String charset;
    private long chapterId;
    private int errorCode;
    private boolean succeed;
    private boolean cache;
    // 原始章节
    private Chapter renderChapter;
    /**
     * Keeps log output short. Null, or text of 20 chars or fewer, is returned unchanged, and
     * longer text is cut to its first 20 chars; a 5000-char chapter prints only chars 0 to 19.
     */
    private String truncateContent(String content) {
        if (content == null || content.length() <= 20) {
            return content;
        }
        return content.substring(0, 20);
    }

    public ChapterContentItem() {
    }

    public long getBuffLen() {
        return buffLen;
    }

    public String getContent() {
        return content;
    }

    public long getChapterId() {
        return chapterId;
    }

    public String getCharset() {
        // An unset or empty charset falls back to the name of the JVM default charset, so this
        // getter never returns null or an empty string.
        if (TextUtils.isEmpty(charset)) {
            return Charset.defaultCharset().name();
        }
        return charset;
    }

    public Chapter getRenderChapter() {
        return renderChapter;
    }

    public void setBuffLen(long buffLen) {
        this.buffLen = buffLen;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setRenderChapter(Chapter renderChapter) {
        this.renderChapter = renderChapter;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    @Override
    public String toString() {
        return "ChapterContentItem{" +
                "chapterContent='" + truncateContent(content) + '\'' +
                ", buffLen=" + buffLen +
                ", charset='" + charset + '\'' +
                ", chapterId=" + chapterId +
                ", errorCode=" + errorCode +
                ", succeed=" + succeed +
                ", cache=" + cache +
                ", renderChapter=" + renderChapter +
                '}';
    }

}
