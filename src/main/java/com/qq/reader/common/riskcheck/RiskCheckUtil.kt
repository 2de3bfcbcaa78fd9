/*
 * Runs a risk check for a CheckInfoEntity on the UI thread. startRiskCheck posts the work to
 * runOnUiThread, dispatchRiskCheck picks a path from banId and captchaType, and the captcha
 * helpers forward their outcome to the RiskCheckCallback. When a captcha passes, the entity is
 * serialized to JSON, the captcha's own result fields are added, and that text goes to onResult.
 */
package com.qq.reader.common.riskcheck

import android.app.Activity
import com.xx.reader.captcha.GT3GeeCaptchaModel
import com.xx.reader.captcha.GT3GeeCaptchaUtils
import com.xx.reader.captcha.TencentCaptchaUtils
import com.ixlefen.baseutil.toJson2
import org.json.JSONObject

object RiskCheckUtil {
    @JvmStatic
    fun startRiskCheck(activity: Activity, entity: CheckInfoEntity, callback: RiskCheckCallback){
        // Posting to the UI thread lets callers start a check from a background thread, since the
        // captcha helpers show UI.
        activity.runOnUiThread {
            dispatchRiskCheck(entity, activity, callback)
        }
    }

    private fun dispatchRiskCheck(checkInfo: CheckInfoEntity, activity: Activity, callback: RiskCheckCallback) {
        // Example: banId 2 with captchaType 1 starts the Gee captcha. banId 2 with a null or
        // unknown captchaType ends in onError, as does any banId other than 2 and 3.
        when (checkInfo.banId) {
            RiskCheckConstant.LOGIN_LIMIT -> {
                when (checkInfo.captchaType){
                    0->{startTencentCaptcha(activity, checkInfo, callback)}
                    1->{startGeeCaptcha(activity, checkInfo, callback)}
                    else->{
                        callback.onError()
                    }
                }
            }
            RiskCheckConstant.BLACK_LIMIT -> {
                handleBannedUrl(checkInfo.captchaURL, callback)
            }
            else -> {
                callback.onError()
            }
        }
    }

    @JvmStatic
    private fun startTencentCaptcha(activity: Activity, checkInfo: CheckInfoEntity, callback: RiskCheckCallback) {
        TencentCaptchaUtils.showCaptcha(activity, checkInfo.captchaAId, object : TencentCaptchaUtils.Callback{
            override fun onCancel() {
                callback.onCancel()
            }

            override fun onVerifySuccess(ticket: String?, randStr: String?) {
                // The JSON starts from the entity fields that toJson2 writes, so the result
                // carries them plus the ticket and random string.
                val bodyData = JSONObject(toJson2(checkInfo))
                bodyData.put("captchaTicket",ticket)
                bodyData.put("captchaRandStr",randStr)
                callback.onResult(bodyData.toString())
            }

            override fun onError(code: Int, errorMsg: String?) {
                callback.onError()
            }
        })
    }

    @JvmStatic
    private fun startGeeCaptcha(activity: Activity, checkInfo: CheckInfoEntity, callback: RiskCheckCallback) {
        GT3GeeCaptchaUtils(activity).apply {
            setCallBack(object : GT3GeeCaptchaUtils.GTsGeeCaptchaCallBack{
                override fun onValidated(challenge: String?, seccode: String?, validate: String?) {
                    // Same body shape as the Tencent path, but with challenge, seccode and
                    // validate added instead of the ticket fields.
                    val bodyData = JSONObject(toJson2(checkInfo))
                    bodyData.put("challenge",challenge)
                    bodyData.put("seccode",seccode)
                    bodyData.put("validate",validate)
                    callback.onResult(bodyData.toString())
                }

                override fun onCancel() {
                    callback.onCancel()
                }

                override fun onError() {
                    callback.onError()
                }
            })
            // Only these four fields feed the captcha; a null newCaptcha counts as false.
            GT3GeeCaptchaModel().apply {
                captchaUrl = checkInfo.captchaURL
                challenge = checkInfo.challenge
                gt = checkInfo.gt
                isNewCaptcha = checkInfo.newCaptcha ?: false
            }.run {
                doGeeCaptcha(this)
            }
        }
    }

    @JvmStatic
    private fun handleBannedUrl(url: String?, callback: RiskCheckCallback) {
        // 当前不做处理
    }


}
