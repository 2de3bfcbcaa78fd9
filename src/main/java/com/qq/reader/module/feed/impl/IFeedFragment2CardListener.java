package com.qq.reader.module.feed.impl;

/**
 * Cards that follow the visibility of the feed fragment holding them (banners, entrances).
 */
public interface IFeedFragment2CardListener {

    default void onFeedFragmentResume() {
    }

    default void onFeedFragmentPause() {
    }
}
