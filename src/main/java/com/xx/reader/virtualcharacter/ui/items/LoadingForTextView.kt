/*
 * Wraps a loading-bar layout in a frame that can be shown, hidden and tinted, and whose own click
 * listener logs and records taps.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.virtualcharacter.databinding.VcLoadingButtonWrapperBinding

class LoadingForTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): HookFrameLayout(context, attrs) {
    /**
     * Inflated straight into this frame as parent, so the bar is a child from construction on.
     */
    private val binding = VcLoadingButtonWrapperBinding.inflate(LayoutInflater.from(context), this)
    init {
        setOnClickListener {
            Logger.i("LoadingForTextView", "click")
            EventTrackAgent.onClick(it)
        }
    }

    fun setProgressBarTintColor(color: Int) {
        binding.loadingBar.indeterminateDrawable.setTint(color)
    }

    fun hide() {
         visibility = View.GONE
    }

    /**
     * INVISIBLE and GONE both count as not showing; only VISIBLE returns true.
     */
    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    fun show() {
        visibility = View.VISIBLE
    }
}
