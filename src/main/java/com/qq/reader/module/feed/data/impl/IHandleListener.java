package com.qq.reader.module.feed.data.impl;

/**
 * Told when a card has been handled (for example removed by the user).
 */
public interface IHandleListener {

    void onHandle(Object card);
}
