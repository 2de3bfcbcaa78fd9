/*
 * Describes the end of one paragraph in a chapter. The key, chapter id and paragraph index are
 * fixed at construction. The paragraph's last laid-out line, its spacings, its paddings, a tag and
 * an end-mark flag are set later through setters.
 */
package com.ixlefen.reader.framework.entity;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;

public class ParaEndSignature {

    private final String key;
    private final long chapterId;
    private final int paraIndex;

    private boolean showEndMark = true; // 显示结束标记

    /**
     * The constructor does not set this field, so it stays null until setLastLine is called,
     * despite the NonNull mark. getLastLine should only be relied on after that call.
     */
    @NonNull
    private ReadLineInfo lastLine;
    /**
     * Both spacings start at 60 until their setters overwrite them, and the paddings start at 0.
     */
    private int lineSpacing = 60;  // 行间距
    private int paraSpacing = 60;  // 段间距
    private int startPadding;
    private int endPadding;
    private Object tag;

    public ParaEndSignature(String key, long chapterId, int paraIndex) {
        this.key = key;
        this.chapterId = chapterId;
        this.paraIndex = paraIndex;
    }

    public String getKey() {
        return key;
    }

    public long getChapterId() {
        return chapterId;
    }

    @NonNull
    public ReadLineInfo getLastLine() {
        return lastLine;
    }

    public int getParaIndex() {
        return paraIndex;
    }

    public Object getTag() {
        return tag;
    }

    public int getParaSpacing() {
        return paraSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getStartPadding() {
        return startPadding;
    }

    public int getEndPadding() {
        return endPadding;
    }

    public void setShowEndMark(boolean showEndMark) {
        this.showEndMark = showEndMark;
    }

    public void setLastLine(@NonNull ReadLineInfo lastLine) {
        this.lastLine = lastLine;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setParaSpacing(int paraSpacing) {
        this.paraSpacing = paraSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
    }

    @Override
    public String toString() {
        // The key, spacings and paddings are left out of the printed form.
        return "ParaEndSignature{" +
                "chapterId=" + chapterId +
                ", paraIndex=" + paraIndex +
                ", tag=" + tag +
                '}';
    }
}
