/*
 * Entrance bar for a reward video, made of a tip text, a left icon, a reward button and a close
 * icon, with setters that update text or attach click listeners. Child views are found in
 * onFinishInflate, which runs only when the view comes from XML. Until then, or for a view built
 * in code, every setter does nothing because the fields are null.
 */
package com.qq.reader.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.R

class AdRewardVideoEntranceView : HookRelativeLayout {
    private var tipView: TextView? = null
    private var rewardButton: TextView? = null
    private var closeButton: ImageView? = null
    private var leftIcon: ImageView? = null

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.ad_reward_video_view_layout, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        tipView = findViewById(R.id.tv_reward_tip)
        rewardButton = findViewById(R.id.tv_play_reward_video)
        // The close icon's id comes from the ad module's R class, not the app's.
        closeButton = findViewById(com.qq.reader.ad.R.id.iv_close)
        leftIcon = findViewById(R.id.iv_reward_icon)
    }

    fun setCloseBtnListener(listener: View.OnClickListener) {
        closeButton?.run {
            setOnClickListener(listener)
        }
    }

    /**
     * One listener serves both icon and tip, so either area triggers the same action.
     */
    fun setLeftViewListener(listener: View.OnClickListener) {
        leftIcon?.run {
            setOnClickListener(listener)
        }
        tipView?.run {
            setOnClickListener(listener)
        }
    }

    fun setRewardBtnDes(btnDes: String) {
        rewardButton?.run {
            text = btnDes
        }
    }

    fun setRewardBtnListener(listener: View.OnClickListener) {
        rewardButton?.run {
            setOnClickListener(listener)
        }
    }

    fun setRewardTip(tip: String) {
        tipView?.run {
            text = tip
        }
    }
}
