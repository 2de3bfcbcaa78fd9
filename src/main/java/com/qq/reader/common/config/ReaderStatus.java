package com.qq.reader.common.config;

/**
 * Process-wide state of the reading screen: whether its guide layer is showing, and the ad level
 * of the current reading session against the highest level at which in-page ads are shown.
 */
public class ReaderStatus {
    /** The ad level of the current session (0: the plain level). */
    public static int adLevel = 0;
    /** Ads are shown while adLevel is at most this. */
    public static int adLevelLimit = 1;

    private static volatile boolean guideShowing;

    public static void setGuideShowing(boolean showing) {
        guideShowing = showing;
    }

    public static boolean isGuideShowing() {
        return guideShowing;
    }
}
