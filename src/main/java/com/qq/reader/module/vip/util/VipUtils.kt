package com.qq.reader.module.vip.util

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.Toast
import com.qq.reader.appconfig.AppUrlConfig
import com.qq.reader.module.vip.utils.AgreementClickableSpan
import com.qq.reader.view.ReaderToast
import com.xx.reader.ReaderApplication

/** Helpers of the open-VIP offers: toasts and the agreement line. */
object VipUtils {

    /** The VIP service agreement and the automatic renewal agreement (web pages). */
    private val VIP_AGREEMENT_URL = AppUrlConfig.WEB_BASE_URL + "vip/agreement"
    private val AUTO_RENEW_AGREEMENT_URL = AppUrlConfig.WEB_BASE_URL + "vip/agreement/autorenew"

    @JvmStatic
    fun showToast(msg: String?) {
        if (msg.isNullOrEmpty()) {
            return
        }
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * "开通前请阅读《会员服务协议》《自动续费服务协议》": each title opens its agreement page. Without an
     * activity the titles are plain text.
     */
    @JvmStatic
    fun getAgreementText(activity: Activity?): CharSequence {
        val vip = "《会员服务协议》"
        val autoRenew = "《自动续费服务协议》"
        val text = SpannableStringBuilder("开通前请阅读").append(vip).append(autoRenew)
        if (activity != null) {
            addLink(text, vip, activity, VIP_AGREEMENT_URL)
            addLink(text, autoRenew, activity, AUTO_RENEW_AGREEMENT_URL)
        }
        return text
    }

    private fun addLink(text: SpannableStringBuilder, title: String, activity: Activity, link: String) {
        val start = text.indexOf(title)
        val span = AgreementClickableSpan()
        span.activity = activity
        span.url = link
        text.setSpan(span, start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
