package com.qq.reader.plugin.audiobook.core;

import com.qq.reader.plugin.audiobook.model.MusicChapter;

/**
 * One playable chapter of an audio book: the book, the chapter it belongs to, where its audio is,
 * whether the file is encrypted and the last playback error.
 */
public class SongInfo {

    /** The chapter this song plays. */
    public MusicChapter relatedChapter;
    /** Downloaded audio is encrypted with the book's RC4 key and must be decrypted before playing. */
    public boolean mIsNeedDecrypt;

    private long id;
    private long bookId;
    private String filePath;
    private int err;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getChapterId() {
        return relatedChapter != null ? relatedChapter.getChapterId() : id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }
}
