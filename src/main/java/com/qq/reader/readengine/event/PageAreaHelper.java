package com.qq.reader.readengine.event;

import android.view.View;

/**
 * The tap zones of the page: the middle third (in both directions) opens the menu, the left third
 * and the upper part of the middle column go back a page, the rest goes forward.
 */
public final class PageAreaHelper {

    /** Tap zone: the next page. */
    public static final int AREA_NEXT = 0;
    /** Tap zone: the previous page. */
    public static final int AREA_PREVIOUS = 1;
    /** Tap zone: the menu. */
    public static final int AREA_MENU = 2;

    private PageAreaHelper() {
    }

    public static int getArea(View view, float x, float y) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        if (x < width / 3f) {
            return AREA_PREVIOUS;
        }
        if (x > width * 2f / 3f) {
            return AREA_NEXT;
        }
        if (y < height / 3f) {
            return AREA_PREVIOUS;
        }
        if (y > height * 2f / 3f) {
            return AREA_NEXT;
        }
        return AREA_MENU;
    }
}
