package com.qq.reader.module.feed.data.impl;

/**
 * Feed cards whose content can be swapped for another batch ("换一换").
 */
public interface CardChangeListener {
}
