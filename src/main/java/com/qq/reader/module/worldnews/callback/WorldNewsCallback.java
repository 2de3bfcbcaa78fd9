package com.qq.reader.module.worldnews.callback;

import com.qq.reader.module.worldnews.listener.WorldNewsListener;

/**
 * What the ad layer hands the reading page to hear when the world news plays over it (it hides
 * its ads meanwhile).
 */
public interface WorldNewsCallback extends WorldNewsListener {
}
