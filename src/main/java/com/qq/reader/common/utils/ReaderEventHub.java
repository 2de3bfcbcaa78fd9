package com.qq.reader.common.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reader's event subscribers: a screen registers itself while it is open and takes itself
 * off when it closes.
 */
public class ReaderEventHub {
    private static volatile ReaderEventHub instance;
    private final CopyOnWriteArrayList<Object> subscribers = new CopyOnWriteArrayList<Object>();

    public static ReaderEventHub getInstance() {
        if (instance == null) {
            synchronized (ReaderEventHub.class) {
                if (instance == null) {
                    instance = new ReaderEventHub();
                }
            }
        }
        return instance;
    }

    public void register(Object subscriber) {
        if (subscriber != null) {
            subscribers.addIfAbsent(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
