package com.xx.reader.utils

import android.animation.ObjectAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Fades a view out while the list scrolls and back in when it stops (the book comment list's
 * write-comment bar): addEntity makes the view's show and hide animations and listens to the list
 * through a ScrollGradientListener.
 */
class RecyclerViewScrollGradientController(private val recyclerView: RecyclerView) {
    /**
     * Both animators must be assigned before startShow or startHide, or lateinit access throws.
     */
    internal lateinit var showAnim: ObjectAnimator
    internal lateinit var hideAnim: ObjectAnimator

    fun addEntity(entity: Entity) {
        showAnim = ObjectAnimator.ofFloat(entity.view, "alpha", 0f, 1f)
        hideAnim = ObjectAnimator.ofFloat(entity.view, "alpha", 1f, 0f)
        val listener = ScrollGradientListener()
        listener.controller = this
        listener.entity = entity
        recyclerView.addOnScrollListener(listener)
    }

    internal fun startShow(entity: Entity) {
        // An animation already running is never restarted.
        if (showAnim.isRunning) return
        showAnim.start()
    }

    internal fun startHide(entity: Entity) {
        if (hideAnim.isRunning) return
        hideAnim.start()
    }

    class Entity(val view: View) {
    }
}
