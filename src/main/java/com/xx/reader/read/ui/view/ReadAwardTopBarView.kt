/*
 * A dismissible banner inflated from a layout. show attaches it near the top of a given
 * FrameLayout with side margins, fades it in, and schedules hide ten seconds later. hide shrinks
 * it to nothing over 300 ms and then removes it from its parent. Both the close button and the
 * timer go through hide, while the caller supplies the action for the receive button.
 */
package com.xx.reader.read.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.read.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader

class ReadAwardTopBarView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HookLinearLayout(context, attrs, defStyleAttr) {

    private val tag = "ReadAwardTopBarView"
    private var iconView: ImageView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var receiveButton: TextView? = null
    private var closeButton: View? = null

    init {
        View.inflate(context, R.layout.view_read_award_topbar, this)
        iconView = findViewById(R.id.read_award_top_bar_icon)
        titleView = findViewById(R.id.read_award_top_bar_title)
        descView = findViewById(R.id.read_award_top_bar_desc)
        receiveButton = findViewById(R.id.read_award_receive_top_bar_btn)
        closeButton = findViewById(R.id.read_award_receive_top_bar_close_btn)
        // Closing hides the banner and records the click.
        closeButton?.setOnClickListener {
            hide()
            EventTrackAgent.onClick(it)
        }
    }

    fun updateContent(title: String?, desc: String?, icon: String?) {
        titleView?.text = title
        descView?.text = desc
        YWImageLoader.displayImageSized(iconView, icon)
    }

    /**
     * 隐藏顶部条（动画）
     */
    fun hide() {
        Logger.i(tag, "[hide] invoked.", true)
        // If the banner is not attached, there is nothing to remove. This also happens when the
        // delayed hide from show fires after the user has already closed the banner.
        if (parent == null) {
            Logger.e(tag, "[hide] failed.", true)
            return
        }
        // Scales toward the pivot set in show, which is the top-right corner.
        animate().scaleX(0f).scaleY(0f).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // The view is set to GONE and detached only after the animation ends, so the
                    // shrink is visible.
                    visibility = GONE
                    (parent as? ViewGroup)?.removeView(this@ReadAwardTopBarView)
                }
            }).start()
    }

    fun setButtonClickListener(clickListener: OnClickListener?) {
        receiveButton?.setOnClickListener(clickListener)
    }

    fun show(layout: FrameLayout?) {
        if (layout == null) {
            Logger.e(tag, "[show] failed.", true)
            return
        }
        // Any banner already in the container is removed, so a container holds at most one.
        layout.children.find { it is ReadAwardTopBarView }?.let {
            layout.removeView(it)
        }
        layout.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            marginStart = YWCommonUtil.dpToPx(16.0f)
            marginEnd = YWCommonUtil.dpToPx(16.0f)
            topMargin = YWCommonUtil.dpToPx(24.0f)
        })
        // The banner starts invisible. The post waits for layout so that `width` is known when the
        // pivot is placed on the right edge.
        alpha = 0f
        post {
            pivotX = width.toFloat()
            pivotY = 0f
            animate().alpha(1f).setDuration(300).start()
        }
        // Auto-hide after 10 × 1000 = 10,000 ms. A manual close does not cancel this callback.
        postDelayed({hide()},10*1000L)
        Logger.i(tag, "[show] invoked.", true)
    }
}
