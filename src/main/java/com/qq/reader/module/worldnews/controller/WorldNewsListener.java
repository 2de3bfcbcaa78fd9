package com.qq.reader.module.worldnews.controller;

/**
 * Hears the world news playing over a screen: its animation starts and it is over.
 */
public interface WorldNewsListener {
    void WorldNewsPlaying();

    void WorldNewsPlayOver();
}
