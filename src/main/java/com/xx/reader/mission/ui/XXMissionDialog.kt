/*
 * Shows a mission reward in a dialog and reports exposure and click statistics for it. The
 * constructor inflates the layout, looks up the views and wires the two buttons. bindReward then
 * fills the views, stores the priority and content that buildStatParam reports, binds click
 * statistics and, only when the reward has extra text, makes the question button visible and
 * builds a pre-measured tip popup. A later tap on that button places the popup above the button
 * using the stored measurements and the screen width.
 */
package com.xx.reader.mission.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.R
import com.xx.reader.mission.data.XXReward
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXMissionDialog constructor(activity: Activity) : BaseDialog() {

    private var giftIcon: ImageView? = null
    private var titleView: TextView? = null
    private var tipButton: ImageView? = null
    private var titleAssistView: TextView? = null
    private var knowButton: Button? = null
    /**
     * Set only by showTipPopup, so it stays null when the reward has no extra text; showTipBubble
     * needs it already built and measured.
     */
    private var tipPopup: PopupWindow? = null

    /**
     * Holds reward.priority; getReadState reports 1 only for the exact value 1 and 0 for anything
     * else.
     */
    private var rewardType = 0
    /**
     * Holds reward.content; stays null until bindReward and is then reported as an empty string.
     */
    private var bid: String? = null

    private val knowClickListener = View.OnClickListener {
        onKnowClick(it)
    }

    init {
        // The layout must be set here before initViews looks up its views by id.
        initDialog(activity, null, R.layout.xx_mission_dialog, 1, true)
        setEnableNightMask(true)
        initViews()
    }

    /**
     * The x5 value is built when collect runs, so it reflects the most recent bindReward, or
     * defaults before any.
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        set?.put("pdid", "xxticket_pkg_window")
        set?.put("x2", "1")
        set?.put("x5", buildStatParam())
    }

    private fun buildStatParam() : String {
        // Example: bid "123" with rewardType 1 gives "{bid: 123,is_read: 1}", and a null bid with
        // rewardType 0 gives "{bid: ,is_read: 0}".
        return "{bid: ${this.bid ?: ""},is_read: ${this.getReadState()}}"
    }

    private fun getReadState(): Int {
        return if (this.rewardType == 1) {
            /*有阅读要求*/
            1
        } else {
            /*无阅读要求*/
            0
        }
    }

    private fun showTipPopup(text: String?) {
        // The description keeps its layout text unless non-empty text is passed in.
        val view = LayoutInflater.from(activity).inflate(R.layout.xx_mission_tip,null,false)
        val descView = view.findViewById<TextView>(R.id.tv_desc)
        if(descView != null && !text.isNullOrEmpty()) {
            descView.text = text
        }

        tipPopup = HookPopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true)
        tipPopup?.let {
            it.isOutsideTouchable = true
            it.isFocusable = true
            // Measuring now, before the popup is shown, lets showTipBubble read measuredWidth and
            // measuredHeight to work out offsets; WRAP_CONTENT sizes become UNSPECIFIED specs.
            it.contentView.measure(toMeasureSpec(it.width),toMeasureSpec(it.height))
        }
    }

    private fun initViews() {
        // These are non-null casts, so a missing id or a view of another type throws during
        // construction.
        giftIcon = findViewById(R.id.mission_gift_icon) as ImageView
        titleView = findViewById(R.id.title) as TextView
        titleAssistView = findViewById(R.id.title_assist) as TextView
        tipButton = findViewById(R.id.tip_btn) as ImageView
        knowButton = findViewById(R.id.know_btn) as Button
        knowButton?.setOnClickListener(knowClickListener)

        tipButton?.setOnClickListener {
            showTipBubble()
            EventTrackAgent.onClick(it)
        }
    }

    private fun showTipBubble() {
        val popupWidth = tipPopup?.contentView?.measuredWidth
        val popupHeight = tipPopup?.contentView?.measuredHeight
        val buttonWidth = tipButton?.width
        val buttonHeight = tipButton?.height
        //视图左右边距+尖锐底部按钮距离氨气左边界的距离
        val screeWidth = activity.resources.displayMetrics.widthPixels
        val arrowMargin = YWCommonUtil.dpToPx(8f)
        val popupMargin = YWCommonUtil.dpToPx(3f)
        //尖锐样式的各项参数定义
        val arrowWidth = YWCommonUtil.dpToPx(11f)
        val arrowHeight = arrowWidth / 2
        // Example with screeWidth 1080, button x 1000, width 48, arrowMargin 24 and arrowHeight
        // 16: 1080 - 1000 - 24 - 24 - 16 = 16, passed to BubbleDrawable as the arrow position;
        // buttonWidth / 2 is integer division.
        val startXOfArrow = screeWidth - tipButton!!.x - arrowMargin - buttonWidth!! / 2 - arrowHeight
        tipPopup?.setBackgroundDrawable(
            BubbleDrawable(
                ContextCompat.getColor(activity,R.color.common_color_gray901),
                YWCommonUtil.dpToPx(4f),
                3,
                2,
                startXOfArrow.toInt(),
                arrowWidth,
                arrowHeight
            )
        )
        //弹窗窗口x轴在控件左下角的偏移
        val windowMoveLeftDistance = -popupWidth!!.toFloat() + (screeWidth - tipButton!!.x) - arrowMargin
        //弹窗窗口在y轴方向的偏移
        val windowMoveRTopDistance = -popupHeight!! - buttonHeight!! - popupMargin
        tipPopup?.showAsDropDown(tipButton,windowMoveLeftDistance.toInt(),windowMoveRTopDistance)
    }

    private fun onKnowClick(view: View) {
        // Only the know button dismisses; the click is tracked either way.
        if (view.id == R.id.know_btn) {
            this.safeDismiss()
        }
        EventTrackAgent.onClick(view)
    }

    private fun toMeasureSpec(size: Int): Int {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(size),
                View.MeasureSpec.UNSPECIFIED
            )
        }
        // Any size other than WRAP_CONTENT is measured as EXACTLY that size.
        return View.MeasureSpec.makeMeasureSpec(
            View.MeasureSpec.getSize(size),
            View.MeasureSpec.EXACTLY
        )
    }

    fun bindReward(reward: XXReward) {
        giftIcon?.let {
            // Empty values leave the view's layout defaults in place; the icon falls back to
            // xx_mission_gift.
            if (!reward.title.isNullOrEmpty()) {
                YWImageLoader.loadImage(it, reward.title, YWImageOptionUtil.getInstance().resourceDefaultConfig(R.drawable.xx_mission_gift))

            }
        }
        titleView?.let {
            if (!reward.subtitle.isNullOrEmpty()) {
                it.text = reward.subtitle
            }
        }

        titleAssistView?.let {
            if (!reward.detail.isNullOrEmpty()) {
                it.text = reward.detail
            }
        }

        // Stored before the statistics binders below, whose x5 values come from buildStatParam.
        this.rewardType = reward.priority
        this.bid = reward.content

        StatisticsBinder.bindStatistical(knowButton) {
            // 确定
            it.put("dt","button")
            it.put("did","ok")
            it.put("x2","3")
            it.put("x5",this.buildStatParam())
        }

        StatisticsBinder.bindStatistical(tipButton) {
            // 问号
            it.put("dt","button")
            it.put("did","question")
            it.put("x2","3")
            it.put("x5",this.buildStatParam())
        }

        // Without extra text no popup is built, and the hidden button cannot reach showTipBubble.
        if (reward.extra.isNullOrEmpty()) {
            tipButton?.visibility = View.GONE
            return
        }

        tipButton?.visibility = View.VISIBLE
        showTipPopup(reward.extra)
    }

    companion object
}
