package com.xx.reader.common.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "liked" burst: a heart that pops up in the middle of a container, grows, fades and removes
 * itself.
 */
class LikeAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        text = "\u2764"
        textSize = 64f
        setTextColor(0xFFFF4D6A.toInt())
        gravity = Gravity.CENTER
    }

    /**
     * Plays the animation once over [group]. A null group, or a second call while it still plays,
     * does nothing.
     */
    fun showIn(group: ViewGroup?) {
        if (group == null || parent != null) return
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        group.addView(this, lp)
        alpha = 0f
        scaleX = 0.3f
        scaleY = 0.3f
        post {
            if (group !is FrameLayout) {
                x = (group.width - width) / 2f
                y = (group.height - height) / 2f
            }
            animate().alpha(1f).scaleX(1.2f).scaleY(1.2f).setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animate().alpha(0f).scaleX(1.6f).scaleY(1.6f).setDuration(350)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    (parent as? ViewGroup)?.removeView(this@LikeAnimationView)
                                }
                            }).start()
                    }
                }).start()
        }
    }
}
