package com.qq.reader.module.readpage.readerui.layer.core;

import android.os.Message;

/**
 * A layer drawn over the reader's page (ads, notes, the pay layer); it follows the screen's life
 * and takes the messages sent to the page's layers.
 */
public class PageLayer {

    public static final int STATE_CREATED = 0;
    public static final int STATE_RESUMED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    private int state = STATE_CREATED;
    private boolean preloaded;

    public int getState() {
        return state;
    }

    public void onResume() {
        state = STATE_RESUMED;
    }

    public void onPause() {
        state = STATE_PAUSED;
    }

    public void onStop() {
        state = STATE_STOPPED;
    }

    /** Readies what the layer shows before its page comes. */
    public void preload() {
        preloaded = true;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    /** A message to the page's layers; true when this layer took it. */
    public boolean handleMessage(Message msg) {
        return false;
    }
}
