package com.qq.reader.common.config;

/**
 * The screen size in pixels as the reading screen last measured it (set on each configuration
 * change), for the page layout code that has no view at hand.
 */
public class ScreenConfig {
    public static int screenWidth;
    public static int screenHeight;
}
