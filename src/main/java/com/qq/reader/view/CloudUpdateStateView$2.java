/*
 * Listens for an animation's end and then sends a message with what 7001 to the handler of the
 * CloudUpdateStateView held in stateView. Start and repeat events are ignored.
 */
package com.qq.reader.view;

import android.os.Message;
import android.view.animation.Animation;

class CloudUpdateStateView$2 implements Animation.AnimationListener {
    /**
     * Must be non-null before the animation ends, or onAnimationEnd throws.
     */
    CloudUpdateStateView stateView;

    public void onAnimationEnd(Animation animation) {
        Message localMessage = Message.obtain();
        localMessage.what = 7001;
        this.stateView.handler.sendMessage(localMessage);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
