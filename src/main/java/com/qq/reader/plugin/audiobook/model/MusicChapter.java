/*
 * Models an audio chapter as an online chapter whose unit label is a fixed string returned by
 * getChapterUnit.
 */
package com.qq.reader.plugin.audiobook.model;

import com.qq.reader.module.bookchapter.online.OnlineChapter;

public class MusicChapter extends OnlineChapter {
    public void setAudioPath(String audioPath) {
    }

    public void setAudioUrl(String audioUrl) {
    }

    public void setDuration(long duration) {
    }

    public void setFileSize(long fileSize) {
    }

    @Override
    public String getChapterUnit() {
        return "集";
    }
}
