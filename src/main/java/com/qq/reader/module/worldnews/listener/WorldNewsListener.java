package com.qq.reader.module.worldnews.listener;

/**
 * A listener the reading page passes the world news' playing and play-over on to.
 */
public interface WorldNewsListener extends com.qq.reader.module.worldnews.controller.WorldNewsListener {
}
