/*
 * URLSpan whose click runs onClickAction with the url instead of URLSpan's own handling and then
 * reports the view to EventTrackAgent. It is drawn without underline in the common_color_blue500
 * color.
 */
package com.xx.reader.common.agree

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.basic.R
import com.ixlefen.baseutil.YWResUtil

@SuppressLint("ParcelCreator")
class AgreementClickSpan(
    @SuppressLint("StaticFieldLeak") val context: Context?,
    var url: String?,
    var onClickAction: ((url: String?) -> Unit)?,
) : URLSpan(url) {

    override fun onClick(widget: View) {
        // With a null onClickAction, a click only produces the tracking call.
        onClickAction?.invoke(url)
        EventTrackAgent.trackViewClickDirect(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the default link color and underline first, and both are then overridden.
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = YWResUtil.getColor(
            context,
            R.color.common_color_blue500
        )
    }

    /**
     * Follows baseContext through nested ContextWrapper layers until it reaches an Activity, and
     * returns null when context is null or the chain ends elsewhere.
     */
    fun getActivity(context: Context?): Activity? {
        return when (context) {
            is Activity -> context
            is ContextWrapper -> getActivity(context.baseContext)
            else -> null
        }
    }
}
