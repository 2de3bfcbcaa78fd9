/*
 * Shows a wrap-content bubble popup offering reply and report actions for one reply. Callers
 * register receivers with addReceiver, store the target with setReply, then show the window.
 * Tapping an action logs a stat, sends event 2001 or 2002 with the stored reply through the
 * receiver helper, and dismisses. Because dismiss clears the stored reply, setReply has to be
 * called again before each show, or the events carry null.
 */
package com.qq.reader.module.booksquare.reply.list

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.qq.reader.common.receiver.EventReceiver
import com.qq.reader.module.booksquare.reply.ReplyData
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.R
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.inflateLayout as inflate
import com.ixlefen.baseutil.getColorFromRes as resolveColor
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.component.rdm.RDM

/**
 * 用户评论可以进行的操作项
 * */
class BookSquarePostReplyOptionPopupWindow(context: Context) : HookPopupWindow() {
    /**
     * Delivers the 2001 and 2002 events to whoever was added through addReceiver.
     */
    private val receiverHelper = EventReceiver.ReceiverHelper<ReplyData>()
    private var reply: ReplyData? = null

    init {
        contentView = R.layout.popup_book_square_post_reply_option.inflate(context)
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Measured before showing so the content's measured width and height are known while the
        // popup is still hidden.
        contentView.measure(
            measureSpec(width),
            measureSpec(height)
        )
        contentView.background = BubbleDrawable(
            com.xx.pay.R.color.common_color_gray900.resolveColor(context).adjustColorAlpha(0.9f),
            4.toDimensionInt(), 3, 1, 0, 10.toDimensionInt(), 5.toDimensionInt()
        )

        // 2001: reply clicked
        contentView.findViewById<TextView>(R.id.tv_reply_btn)?.setOnClickListener {
            RDM.stat("event_P182", mapOf("x2" to "3"), context)
            // getReply is read before dismiss, because dismiss sets the reply to null.
            receiverHelper.sendEvent(2001, getReply())
            dismiss()
            EventTrackAgent.onClick(it)
        }

        // 2002: report clicked
        contentView.findViewById<TextView>(R.id.tv_report_btn)?.setOnClickListener {
            RDM.stat("event_P183", mapOf("x2" to "3"), context)
            receiverHelper.sendEvent(2002, getReply())
            dismiss()
            EventTrackAgent.onClick(it)
        }

        isOutsideTouchable = true
    }

    /**
     * WRAP_CONTENT gives an UNSPECIFIED spec and any other size an EXACTLY spec; getSize strips
     * the mode bits from the raw value first.
     */
    private fun measureSpec(size: Int): Int {
        val mode = if (size == WindowManager.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.UNSPECIFIED
        } else {
            View.MeasureSpec.EXACTLY
        }
        return View.MeasureSpec.makeMeasureSpec(
            View.MeasureSpec.getSize(size), mode
        )
    }

    fun addReceiver(receiver: EventReceiver<ReplyData>) {
        receiverHelper.addReceiver(receiver)
    }

    fun setReply(reply: ReplyData?) {
        this.reply = reply
    }

    fun getReply(): ReplyData? {
        return reply
    }

    /**
     * Clearing the reply stops a later show from reusing the previous target without a new
     * setReply.
     */
    override fun dismiss() {
        this.reply = null
        super.dismiss()
    }

}
