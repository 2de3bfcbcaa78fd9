/*
 * Spins the image without end using an ObjectAnimator on its rotation property. stopRotation
 * cancels the animator and resets the angle, and detaching from the window stops it as well.
 */
package com.xx.reader.common.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image that can spin in place (for example a refresh or loading icon) between startRotation()
 * and stopRotation().
 */
open class RotationImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var animator: ObjectAnimator? = null

    fun startRotation(durationMs: Long = 1000L) {
        // A start call while already spinning is ignored, so the running spin keeps its duration.
        if (animator?.isRunning == true) return
        // Starting from the current angle avoids a jump; each cycle adds one full turn.
        animator = ObjectAnimator.ofFloat(this, ROTATION, rotation, rotation + 360f).apply {
            duration = durationMs
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun stopRotation() {
        animator?.cancel()
        animator = null
        // Cancelling leaves the image at whatever angle it reached, so it is set back upright.
        rotation = 0f
    }

    override fun onDetachedFromWindow() {
        stopRotation()
        super.onDetachedFromWindow()
    }
}
