package com.qq.reader.share.audio;

import com.qq.reader.view.capture.CaptureBaseView;

/**
 * Plain holder for an audio book share capture; every field stays null until its setter runs.
 */
public class CaptureShareAudioBookViewData extends CaptureBaseView.CaptureViewData {
    private String audioUrl;
    private String author;
    private String bookName;
    private String chapterName;
    private String cover;
    private String shareUrl;
    private String title;

    public String getTitle() {
        return this.title;
    }

    public String getAudioUrl() {
        return this.audioUrl;
    }

    public String getBookName() {
        return this.bookName;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getCover() {
        return this.cover;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setAudioUrl(String str) {
        this.audioUrl = str;
    }

    public void setBookName(String str) {
        this.bookName = str;
    }

    public void setChapterName(String str) {
        this.chapterName = str;
    }

    public void setAuthor(String str) {
        this.author = str;
    }

    public void setCover(String str) {
        this.cover = str;
    }

    public void setShareUrl(String str) {
        this.shareUrl = str;
    }
}
