/*
 * Holds a view's moving position within a width-by-height area; subclasses decide how
 * updatePosition advances it and whether a view may show.
 */
package com.qq.reader.module.danmaku.provider;

import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

public abstract class LocationProvider {

    public abstract int updatePosition(IDanmakuView view,int displayTimeSeconds, int displayTimeMillis);

    protected int position;
    protected int width;
    protected int height;

    public int getPosition() {
       return position;
    }

    public int getWidth() {
        return width;
    }

    /** The horizontal offset the danmaku has reached (its moving position). */
    public float getLocationX() {
        return position;
    }

    /**
     * A positive width starts the position at 0; otherwise it starts at height, so width 0 and
     * height 500 start at 500.
     */
    public LocationProvider(int width, int height) {
        this.width = width;
        this.height = height;
        if (width > 0) {
            position = 0;
        } else {
            position = height;
        }
    }

    public abstract boolean canShow(IDanmakuView view);

    /**
     * Repeats the constructor's start rule, so a reused view begins again from the start for the
     * new size.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (width > 0) {
            position = 0;
        } else {
            position = height;
        }
    }
}
