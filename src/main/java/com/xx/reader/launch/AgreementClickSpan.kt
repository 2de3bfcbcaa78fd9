/*
 * A link span that routes clicks on agreement links through the app's URL jump utility instead of
 * the plain URLSpan behaviour. It also draws the link in the app's blue without an underline. It
 * finds the Activity by unwrapping the given Context. If online agreements are off in config or
 * there is no network, it first swaps in a local terms URL.
 */
package com.xx.reader.launch

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.qq.reader.appconfig.Config
import com.qq.reader.common.qurl.JumpActivityParameter
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil

class AgreementClickSpan(val context: Context?, var url: String?) : URLSpan(url) {

    /**
     * 沿ContextWrapper递归查找Activity,找不到时返回null.
     */
    fun getActivity(context: Context?): Activity? {
        // Activity is checked before ContextWrapper because an Activity is itself a
        // ContextWrapper. Without that order, the recursion would step past the Activity to its
        // base context.
        return if (context is Activity) context
        else if (context is ContextWrapper) getActivity((context as ContextWrapper).baseContext)
        else null
    }

    override fun onClick(widget: View) {
        try {
            val activity = getActivity(context)
            // The rewritten address is stored back into url. Later clicks on this span therefore
            // start from the local URL, and toLocalTermsUrl is applied to it again whenever the
            // condition still holds.
            if (!Config.isOnlineAgreementEnabled() || !YWNetUtil.isNetworkAvailable(activity)){
                url = ServerUrl.H5.toLocalTermsUrl(url)
            }
            JumpActivityUtil.openUrl(activity,url, JumpActivityParameter())
        } catch (e: Exception) {
            e.printStackTrace()
            super.onClick(widget)
        }
        // Tracking runs after both the normal and the fallback path.
        EventTrackAgent.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Called after super.updateDrawState so these settings override the link colour and
        // underline that the base span applies.
        ds.isUnderlineText = false
        ds.color = YWResUtil.getColor(
            context, R.color.common_color_blue500
        )
    }
}
