/*
 * Declares the callbacks a listener gets about a swipe on a SmartSwipeWrapper handled by a
 * SwipeConsumer: the begin, start, release and end of a swipe, and ongoing updates for its
 * progress, scroll position and settling, all except onSwipeBegin with the swipe direction.
 */
package com.qq.reader.widget.swipe.listener;

import com.qq.reader.widget.swipe.SmartSwipeWrapper;
import com.qq.reader.widget.swipe.SwipeConsumer;

public interface SwipeListener {
    void onSwipeBegin(SmartSwipeWrapper wrapper, SwipeConsumer consumer);

    void onSwipeStart(SmartSwipeWrapper wrapper, SwipeConsumer consumer,int direction);

    void onSwipeRelease(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);

    void onSwipeEnd(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);

    void onSwipeProcess(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction, float progress, float totalDeltaX, float totalDeltaY);

    void onSwipeScroll(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction, int position, float offset);

    void onSwipeSettle(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction, boolean hasBeenSettled, float progress);
}
