package com.qq.reader.utils.brightness;

/**
 * Sets the older reader screen's brightness; the screen keeps one (ReaderPageActivity.brightnessHelper) and calls no member of it.
 */
public class BrightnessHelper {
}
