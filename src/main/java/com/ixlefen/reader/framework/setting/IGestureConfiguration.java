package com.ixlefen.reader.framework.setting;

/**
 * Supplies gesture switches and thresholds; DefaultGestureConfiguration returns the defaults
 * listed on each method.
 */
public interface IGestureConfiguration {

    /**
     * turn on fling gesture
     *
     * @return true(turn on); false(turn off)
     */
    boolean isFlingEnabled();

    /**
     * turn on longPress gesture and onLongPress event
     *
     * @return true(turn on);false(turn off)
     */
    boolean isLongPressEnabled();

    /**
     * turn on doubleTap event
     *
     * @return true(turn on);false(turn off)
     */
    boolean isDoubleTapEnabled();

    /**
     * the default value is ViewConfiguration.getLongPressTimeout
     */
    long getLongPressTimeout();

    /**
     * the default value is ViewConfiguration.getDoubleTapTimeout
     */
    long getDoubleTapTimeout();

    /**
     * the default value is the square of ViewConfiguration.getTouchSlop
     */
    int getTouchSlopSquare();

    /**
     * default 40(ms)
     */
    long getDoubleTapDelay();

    /**
     * the max time for onScroll doing
     * default is 10000(ms)
     */
    int getMaxDuration();
}
