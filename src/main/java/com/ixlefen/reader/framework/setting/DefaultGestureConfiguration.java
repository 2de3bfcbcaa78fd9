/*
 * Supplies default gesture settings: timeouts come from ViewConfiguration, fling and long press
 * are turned off, and double tap is on.
 */
package com.ixlefen.reader.framework.setting;

import android.view.ViewConfiguration;

public class DefaultGestureConfiguration implements IGestureConfiguration {

    @Override
    public long getLongPressTimeout() {
        return ViewConfiguration.getLongPressTimeout();
    }

    @Override
    public long getDoubleTapTimeout() {
        return ViewConfiguration.getDoubleTapTimeout();
    }

    @Override
    public int getTouchSlopSquare() {
        // Squared so callers can compare squared distances without a square root; a slop of 8 px
        // gives 64.
        int slop = ViewConfiguration.getTouchSlop();
        return slop * slop;
    }

    @Override
    public long getDoubleTapDelay() {
        return 40L;
    }

    @Override
    public int getMaxDuration() {
        return 10000;
    }

    @Override
    public boolean isFlingEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressEnabled() {
        return false;
    }

    @Override
    public boolean isDoubleTapEnabled() {
        return true;
    }
}
