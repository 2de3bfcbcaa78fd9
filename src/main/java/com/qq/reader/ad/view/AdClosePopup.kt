/*
 * Builds a popup, anchored to a view, that offers up to three choices when the user wants to close
 * an ad: open VIP, watch a reward video, or complain. The constructor inflates the layout,
 * configures the PopupWindow and wires the buttons, and it fills the VIP and video buttons only
 * when AdvManager has that data. show() dims the host activity window, sizes and positions the
 * popup, then shows it below or above the anchor. A button tap sends a local broadcast, dismisses
 * the popup (whose dismiss listener restores full window opacity) and reports a statistics event,
 * and every event carries pdid.
 */
package com.qq.reader.ad.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.PopupWindow
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.qq.reader.ad.AdvManager
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.component.rdm.RDM

class AdClosePopup(context: Context) {
    private var context: Context? = null
    private var popupWindow: HookPopupWindow? = null
    private var contentView: View? = null
    private var openVipButton: Button? = null
    private var showAdButton: Button? = null
    private var feedbackButton: Button? = null
    /**
     * Reported as pdid on every event; initPopup replaces this initial value with AdvManager's id
     * before any event is sent.
     */
    private var pdid: String = "-1"
    /**
     * Both listeners are created once and shared: all three buttons route to onButtonClick, and
     * every dismissal, whatever its cause, goes through onPopupDismiss.
     */
    private val clickListener = View.OnClickListener { v: View -> onButtonClick(v) }
    private val dismissListener = PopupWindow.OnDismissListener { onPopupDismiss() }

    init {
        this.context = context
        initPopup()
    }

    private fun initPopup() {
        popupWindow = HookPopupWindow(context)
        contentView = LayoutInflater.from(context).inflate(R.layout.qr_layout_ad_close_popup, null)

        // 设置弹窗属性
        popupWindow!!.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            isTouchable = true
            // Because the popup is focusable and outside-touchable, outside touches and the back
            // key close it. The empty BitmapDrawable gives it a background, which older platform
            // versions require before an outside touch dismisses a PopupWindow.
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(BitmapDrawable(context!!.resources, null as Bitmap?))
            setOnDismissListener(dismissListener)
            setContentView(this@AdClosePopup.contentView)
        }

        // Must run before setupButtons, because the exposure events sent there read pdid.
        pdid = AdvManager.getInstance().id.toString()

        // 初始化按钮
        setupButtons()
    }

    private fun setupButtons() {
        val view = contentView!!

        openVipButton = view.findViewById(R.id.btn_open_vip)
        showAdButton = view.findViewById(R.id.btn_show_ad)
        feedbackButton = view.findViewById(R.id.btn_feedback)

        openVipButton!!.setOnClickListener(clickListener)
        showAdButton!!.setOnClickListener(clickListener)
        feedbackButton!!.setOnClickListener(clickListener)

        // 设置Vip引导信息
        if (AdvManager.getInstance().hasVipGuide()) {
            innerSetVipInfo()
        }
        if (AdvManager.getInstance().hasRewardVideo()) {
            innerSetVideoInfo()
        }
        // The complaint entry has no condition, so its exposure is reported when the popup is
        // built, even if show is never called.
        innerSetComplainInfo()
    }

    private fun innerSetVipInfo() {
        val vipButton = openVipButton ?: return
        val vipGuideInfo = AdvManager.getInstance().vipGuideInfo
        vipButton.text = vipGuideInfo.guideText
        vipButton.visibility = View.VISIBLE
        // The did value is the button text just set, so the event records the guide text the user
        // saw.
        val map = HashMap<String?, String?>()
        map.put("pdid", pdid)
        map.put("dt", "text")
        map.put("did", vipButton.text.toString())

        RDM.stat("event_p96", map, ReaderApplication.getApplicationImp())
    }

    private fun innerSetVideoInfo() {
        val videoButton = showAdButton ?: return
        videoButton.text = AdvManager.getInstance().rewardVideoInfo.getVideoAdTitle()
        videoButton.visibility = View.VISIBLE

        val map = HashMap<String?, String?>()
        map.put("pdid", pdid)
        map.put("dt", "text")
        map.put("did", videoButton.text.toString())
        RDM.stat("event_p98", map, ReaderApplication.getApplicationImp())
    }

    private fun innerSetComplainInfo() {
        val map = HashMap<String?, String?>()
        map.put("pdid", pdid) // pdid曝光
        map.put("dt", "text")
        map.put("did", "complain")
        RDM.stat("event_p121", map, ReaderApplication.getApplicationImp())
    }

    /**
     * Each branch sends its broadcast before dismissing, and each click event reports the button's
     * current text as did. The complaint button instead reports the fixed did "complain", matching
     * its exposure event.
     */
    private fun onButtonClick(view: View) {
        when (view.id) {
            R.id.btn_open_vip -> {
                sendOpenVipBroadcast()
                dismiss()
                val map = HashMap<String?, String?>()
                map.put("pdid", pdid)
                map.put("dt", "text")
                map.put("did", openVipButton?.text.toString())
                RDM.stat("event_p97", map, ReaderApplication.getApplicationImp())
            }

            R.id.btn_show_ad -> {
                sendRewardVideoBroadcast()
                dismiss()
                val map = HashMap<String?, String?>()
                map.put("pdid", pdid)
                map.put("dt", "text")
                map.put("did", showAdButton?.text.toString())

                RDM.stat("event_p99", map, ReaderApplication.getApplicationImp())
            }

            R.id.btn_feedback -> {
                sendFeedbackBroadcast()
                dismiss()
                val map = HashMap<String?, String?>()
                map.put("pdid", pdid)
                map.put("dt", "text")
                map.put("did", "complain")
                RDM.stat("event_p122", map, ReaderApplication.getApplicationImp())
            }
        }
        // Runs for every click, including ids that match no branch.
        EventTrackAgent.onClick(view)
    }

    private fun onPopupDismiss() {
        // 弹窗消失时恢复窗口透明度
        setWindowAlpha(1.0f)
    }

    /**
     * Dims or restores the whole host window. It changes nothing when the content view's context
     * is not an Activity, for example a popup built with an application context.
     */
    private fun setWindowAlpha(alpha: Float) {
        popupWindow?.let {
            val context = it.contentView.context
            if (context is Activity) {
                val window = context.window
                val attributes = window.attributes
                attributes.alpha = alpha
                window.setAttributes(attributes)
            }
        }
    }

    private fun sendOpenVipBroadcast() {
        val intent = Intent()
        intent.setAction("com.xx.reader.readpage.openvip")
        intent.putExtras(AdvManager.getInstance().buildVipBundle("by071"))
        // Only receivers registered with LocalBroadcastManager in this process for this action get
        // the intent.
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    private fun sendRewardVideoBroadcast() {
        val intent = Intent()
        intent.setAction("com.xx.reader.readpage.playrewardvideo")
        val bundle = Bundle()
        // The reward video info travels as a Serializable extra, so the receiver reads it back by
        // this key.
        bundle.putSerializable("reward_video_ad_INFO", AdvManager.getInstance().rewardVideoInfo)
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    private fun sendFeedbackBroadcast() {
        val intent = Intent()
        intent.setAction("com.xx.reader.readpage.adfeedback")
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    /**
     * 计算弹窗相对锚点的偏移量，并限制弹窗的最大宽度
     */
    fun calculatePopupOffset(anchorView: View, contentView: View): IntArray {
        // Returns offsets for showAsDropDown, which by default puts the popup's top-left at the
        // anchor's bottom-left. It also caps the popup width as a side effect, so it must run
        // before the popup is shown.
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        val anchorHeight = anchorView.height
        val anchorWidth = anchorView.width
        val screenHeight = YWDeviceUtil.getScreenHeight()
        val screenWidth = YWDeviceUtil.getScreenWidth()

        Logger.d(
            "calculatePopWindowPos",
            "anchorHeight:" + anchorHeight + " anchorWidth:" + anchorWidth + " anchorLocX:" + location[0] + " anchorLocY:" + location[1] + " "
        )
        Logger.d("calculatePopWindowPos", "screenHeight:$screenHeight screenWidth:$screenWidth ")
        /**
         * 获取 popupWindow Content 的像素点大小
         * */
        contentView.measure(0, 0) // 测量 View
        val contentHeight = contentView.measuredHeight
        val contentWidth = contentView.measuredWidth

        Logger.d("calculatePopWindowPos", "contentHeight:$contentHeight contentWidth:$contentWidth ")

        val maxAvailableWidth = YWCommonUtil.dpToPx(294f)
        Logger.d("calculatePopWindowPos", "maxAvailableWidth:$maxAvailableWidth")

        // Example: content 1000px wide at density 3 is capped to 882px (294dp); narrower content
        // keeps its own width.
        val finalWidth = if (contentWidth > maxAvailableWidth) maxAvailableWidth else contentWidth
        popupWindow?.setWidth(finalWidth)

        val margin = YWCommonUtil.dpToPx(8f)
        // Both values are 8dp in pixels; oneDp is used as the vertical gap between anchor and
        // popup.
        val oneDp = YWCommonUtil.dpToPx(8f)

        val xOffset: Int
        val yOffset: Int

        // Example at density 3 (gap 24px): on a 2000px screen, an anchor with its top at 1800 and
        // 100px high leaves 100px below, less than a 300px popup. So yOffset is -(100+300+24) =
        // -424, and the popup's bottom ends 24px above the anchor's top. With room below, yOffset
        // is 24, leaving a 24px gap under the anchor.
        if (screenHeight - location[1] - anchorHeight < contentHeight) {
            yOffset = -(anchorHeight + contentHeight + oneDp) // 下方放不下时向上偏移
        } else {
            yOffset = 0 + oneDp // 向下的全显示
        }
        // Example: on a 1080px screen, an anchor at x=900 and 100px wide leaves only 180px for an
        // 800px popup. So xOffset = -(800-100-24) = -676, and the popup's right edge lands at
        // 1024, 24px past the anchor's right edge. With enough room, the popup starts 24px left of
        // the anchor.
        if (screenWidth - location[0] > finalWidth) { // 右侧放得下时左对齐
            xOffset = 0 - margin
        } else { // 右侧放不下时右对齐
            xOffset = -(finalWidth - anchorWidth - margin)
        }
        return intArrayOf(xOffset, yOffset)
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    fun show(target: View) {
        val popup = popupWindow ?: return

        // Dimming happens before showing; onPopupDismiss sets the alpha back to 1.0 whatever
        // closes the popup.
        setWindowAlpha(0.7f)

        // Offsets are computed on each show, so a moved anchor or a changed screen size is picked
        // up.
        val (xOffset, yOffset) = calculatePopupOffset(target, popup.contentView)
        popup.showAsDropDown(target, xOffset, yOffset)

        val map = HashMap<String?, String?>()
        map.put("pdid", pdid) // pdid曝光

        // Popup exposure is reported on every show and carries only pdid.
        RDM.stat("event_p95", map, ReaderApplication.getApplicationImp())
    }
}
