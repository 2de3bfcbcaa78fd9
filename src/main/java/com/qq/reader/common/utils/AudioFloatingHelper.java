package com.qq.reader.common.utils;

/**
 * The audio floating window over the reading screen: the book whose audio it stands for, its
 * cover and whether it is showing. show and hide are called by the side that starts and stops
 * the audio.
 */
public class AudioFloatingHelper {
    private static volatile AudioFloatingHelper instance;

    private long bookId;
    private String coverUrl = "";
    private boolean showing;

    public static AudioFloatingHelper getInstance() {
        if (instance == null) {
            synchronized (AudioFloatingHelper.class) {
                if (instance == null) {
                    instance = new AudioFloatingHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void show(long bookId, String coverUrl) {
        this.bookId = bookId;
        this.coverUrl = coverUrl == null ? "" : coverUrl;
        this.showing = true;
    }

    public synchronized void hide() {
        showing = false;
    }

    public synchronized long getBookId() {
        return bookId;
    }

    public synchronized boolean isShowing() {
        return showing;
    }

    public synchronized String getCoverUrl() {
        return coverUrl;
    }
}
