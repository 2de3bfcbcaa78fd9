package com.qq.reader.common.utils;

/**
 * What the audio floating window of the reading screen shows of the audio playing now: its
 * progress in milliseconds, whether it plays and its title. The player side hands it in through
 * update; the screen reads it when it shows the window.
 */
public class AudioFloatingState {
    private static volatile AudioFloatingState instance;

    private long progress;
    private boolean playing;
    private String title = "";

    public static AudioFloatingState getInstance() {
        if (instance == null) {
            synchronized (AudioFloatingState.class) {
                if (instance == null) {
                    instance = new AudioFloatingState();
                }
            }
        }
        return instance;
    }

    public synchronized void update(long progress, boolean playing, String title) {
        this.progress = progress;
        this.playing = playing;
        this.title = title == null ? "" : title;
    }

    public synchronized long getProgress() {
        return progress;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized String getTitle() {
        return title;
    }
}
