/*
 * Holds one bullet comment's text, author, type and duration. The controller matches the type
 * against pooled views for reuse, and may re-queue or discard the comment after it is shown.
 */
package com.qq.reader.module.danmaku.entity;

/**
 * 弹幕实体
 */
public class Danmaku {
    private Boolean discarded = false;
    /**
     * Compared with a view's type when the worker picks a pooled view.
     */
    private int type;
    private int duration;
    private String text;
    private String author;

    public String getText() {
        return text;
    }

    public String getAuthor() {
        return author;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public void discard() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
