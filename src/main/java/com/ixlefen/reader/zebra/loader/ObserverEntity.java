package com.ixlefen.reader.zebra.loader;

import com.ixlefen.reader.zebra.Zebra;

/** Outcome of one load: state 0 is success; zebra holds the response and its rows. */
public class ObserverEntity<T> {
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_FAILED = -1;

    public Zebra<T> zebra;
    public int state = STATE_FAILED;
    public Throwable throwable;

    public boolean isSuccess() {
        return state == STATE_SUCCESS && zebra != null;
    }
}
