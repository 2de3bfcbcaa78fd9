/*
 * Plain holder for what an audio-book share capture view shows: title, book and chapter names,
 * author, cover, audio url and share url. It extends CaptureBaseView.CaptureViewData and adds only
 * getters and setters without checks. Every field stays null until it is set.
 */
package com.qq.reader.share.audio;

import com.qq.reader.view.capture.CaptureBaseView;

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

    /**
     * Setters accept null and overwrite silently, so callers fill every field the view will read.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
