package com.qq.reader.common.monitor;

/** Chooses the events that carry a "statcode" parameter, and gives its value. */
public interface IRDMEventFilter {
    boolean needStatCode(String eventName);

    int getStatCode();
}
