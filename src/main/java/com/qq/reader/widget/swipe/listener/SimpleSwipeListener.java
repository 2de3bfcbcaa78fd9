/*
 * Gives every SwipeListener callback an empty body, so a listener can extend this class and
 * override only the swipe events it needs while the others do nothing.
 */
package com.qq.reader.widget.swipe.listener;

import com.qq.reader.widget.swipe.SmartSwipeWrapper;
import com.qq.reader.widget.swipe.SwipeConsumer;

public class SimpleSwipeListener implements SwipeListener {
    @Override
    public void onSwipeBegin(SmartSwipeWrapper wrapper, SwipeConsumer consumer) {

    }

    @Override
    public void onSwipeStart(SmartSwipeWrapper wrapper, SwipeConsumer consumer,int direction) {

    }

    @Override
    public void onSwipeRelease(SmartSwipeWrapper wrapper, SwipeConsumer consumer,int direction) {

    }

    @Override
    public void onSwipeEnd(SmartSwipeWrapper wrapper, SwipeConsumer consumer,int direction) {

    }

    @Override
    public void onSwipeProcess(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction, float percent, float distanceX, float distanceY) {

    }

    @Override
    public void onSwipeScroll(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction, int scrollPosition, float scrollProgress) {

    }

    @Override
    public void onSwipeSettle(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction, boolean settleDone, float finalProgress) {

    }

}
