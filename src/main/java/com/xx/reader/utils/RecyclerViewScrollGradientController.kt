package com.xx.reader.utils

import android.animation.ObjectAnimator

class RecyclerViewScrollGradientController {
    /**
     * Both animators must be assigned before startShow or startHide, or lateinit access throws.
     */
    internal lateinit var showAnim: ObjectAnimator
    internal lateinit var hideAnim: ObjectAnimator

    internal fun startShow(entity: Entity) {
        // An animation already running is never restarted.
        if (showAnim.isRunning) return
        showAnim.start()
    }

    internal fun startHide(entity: Entity) {
        if (hideAnim.isRunning) return
        hideAnim.start()
    }

    class Entity {
    }
}
