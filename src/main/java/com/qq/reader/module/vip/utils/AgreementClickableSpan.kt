/*
 * Clickable span for agreement links: a click opens url as a web page and logs a click event, and
 * the text is drawn blue without an underline.
 */
package com.qq.reader.module.vip.utils

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.statistics.EventTrackAgent
import com.xx.pay.R

class AgreementClickableSpan : ClickableSpan() {
    /**
     * activity and url must both be set before the span is drawn or clicked, because
     * updateDrawState and onClick read them.
     */
    lateinit var activity: Activity
    lateinit var url: String

    override fun onClick(widget: View) {
        JumpActivityUtil.jumpToWebPage(activity, url, null)
        EventTrackAgent.trackViewClickDirect(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = activity.resources.getColor(R.color.common_color_blue500)
        ds.isUnderlineText = false
    }
}
