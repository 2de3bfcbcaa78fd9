/*
 * Connects a RecyclerView's scroll state to a RecyclerViewScrollGradientController. It starts the
 * fade-in when the list settles and the fade-out on any other state. Repeated state changes do not
 * restart a running fade, because startShow and startHide return early while their animator runs.
 */
package com.xx.reader.utils

import android.util.Log
import androidx.recyclerview.widget.RecyclerView

class ScrollGradientListener : RecyclerView.OnScrollListener() {

    /**
     * Both fields are set by addEntity before the listener is added; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var controller: RecyclerViewScrollGradientController
    lateinit var entity: RecyclerViewScrollGradientController.Entity

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        Log.d("ScrollGradient", "onScrollStateChanged: newState: ${newState} show: ${controller.showAnim.isRunning} hide:${controller.hideAnim.isRunning}")

        // Idle shows the view; dragging and settling both hide it.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            controller.startShow(entity)
        } else {
            controller.startHide(entity)
        }
    }
}
