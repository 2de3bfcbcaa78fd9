/*
 * Animator listener that, once an animation ends, tells its owning agree popup to close; owner
 * must be set before the animation ends.
 */
package com.qq.reader.view.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AgreeAnimationEndListener extends AnimatorListenerAdapter {
    AgreePopupWindow owner;

    @Override
    public void onAnimationEnd(Animator animator) {
        owner.dismissAfterAnimation();
    }
}
