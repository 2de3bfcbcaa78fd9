package com.ixlefen.reader.framework.controller.buff;

/** Whether more content can follow a buffer: it is loading, or there is no more. */
public enum BuffState {
    ON_LOADING, NO_MORE
}
