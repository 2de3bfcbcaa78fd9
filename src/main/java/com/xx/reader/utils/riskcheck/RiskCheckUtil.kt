/*
 * Sends a risk check to a captcha or a web page and reports the outcome through a
 * RiskCheckCallback. startRiskCheck hands the work to the UI thread. There, dispatchCheck picks a
 * flow from banId and captchaType. On captcha success, the whole entity is serialized to JSON, the
 * captcha results are added to it, and the string is passed to onSuccess.
 */
package com.xx.reader.utils.riskcheck

import android.app.Activity
import android.content.Intent
import com.qq.reader.activity.WebBrowserForContents
import com.qq.reader.common.qurl.URLCenter
import com.xx.reader.ReaderApplication
import com.xx.reader.captcha.GT3GeeCaptchaModel
import com.xx.reader.captcha.GT3GeeCaptchaUtils
import com.xx.reader.captcha.TencentCaptchaUtils
import com.xx.reader.utils.JsonUtilKt
import org.json.JSONObject

object RiskCheckUtil {
        @JvmStatic
        fun startRiskCheck(activity: Activity, entity: CheckInfoEntity, callback: RiskCheckCallback) {
            // runOnUiThread runs the block at once if already on the main thread, otherwise it
            // posts it, so the captcha views and activity start always happen on the main thread.
            activity.runOnUiThread { dispatchCheck(entity, activity, callback) }
        }

        /**
         * banId 2 with captchaType 0 gives the Tencent captcha, and banId 2 with captchaType 1
         * gives GT3GeeCaptchaUtils. banId 3 opens the web check. Anything else, including null,
         * calls onError; for example, banId 2 with captchaType 5 reaches the inner else.
         */
        private fun dispatchCheck(entity: CheckInfoEntity, activity: Activity, callback: RiskCheckCallback) {
            if (entity.banId == null) {
                callback.onError()
            } else if (entity.banId == 2) {
                if (entity.captchaType == null) {
                    callback.onError()
                } else if (entity.captchaType == 0) {
                    startTencentCaptcha(activity, entity, callback)
                } else if (entity.captchaType == 1) {
                    startGeeCaptcha(activity, entity, callback)
                } else {
                    callback.onError()
                }
            } else if (entity.banId == 3) {
                openWebCheck(entity.captchaURL, callback)
            } else {
                callback.onError()
            }
        }

        @JvmStatic
        private fun startTencentCaptcha(activity: Activity, entity: CheckInfoEntity, callback: RiskCheckCallback) {
            TencentCaptchaUtils.showCaptcha(activity, entity.captchaAId, object : TencentCaptchaUtils.Callback{
                override fun onCancel() {
                    callback.onCancel()
                }

                override fun onSuccess(captchaTicket: String?, captchaRandStr: String?) {
                    // Gson leaves out null fields by default, and JSONObject.put with a null value
                    // removes the key, so a null ticket leaves no captchaTicket key in the result.
                    val jsonObject = JSONObject(JsonUtilKt.toJson3(entity))
                    jsonObject.put("captchaTicket", captchaTicket)
                    jsonObject.put("captchaRandStr", captchaRandStr)
                    callback.onSuccess(jsonObject.toString())
                }

                override fun onError(i: Int, s: String?) {
                    callback.onError()
                }

            })
        }

        @JvmStatic
        private fun startGeeCaptcha(activity: Activity, entity: CheckInfoEntity, callback: RiskCheckCallback) {
            val captchaUtils = GT3GeeCaptchaUtils(activity)
            // The callback is set before startCaptcha runs below, so no result can arrive before
            // it is in place.
            captchaUtils.setCallback(object : GT3GeeCaptchaUtils.GTsGeeCaptchaCallBack {
                override fun onSuccess(challenge: String?, seccode: String?, validate: String?) {
                    val jsonObject = JSONObject(JsonUtilKt.toJson3(entity))
                    jsonObject.put("challenge", challenge)
                    jsonObject.put("seccode", seccode)
                    jsonObject.put("validate", validate)
                    callback.onSuccess(jsonObject.toString())
                }

                override fun onCancel() {
                    callback.onCancel()
                }

                override fun onError() {
                    callback.onError()
                }
            })
            val model = GT3GeeCaptchaModel()
            model.setCaptchaUrl(entity.captchaURL)
            model.setChallenge(entity.challenge)
            model.setGt(entity.gt)
            // A null newCaptcha is passed as false.
            model.setNewCaptcha(entity.newCaptcha ?: false)
            captchaUtils.startCaptcha(model)
        }

        @JvmStatic
        private fun openWebCheck(url : String?, callback: RiskCheckCallback){
            try {
                URLCenter.excuteURL(ReaderApplication.getInstance().topAct, url)
                val intent = Intent()
                // The callback is kept in a static field before the activity starts, because an
                // Intent cannot carry this object.
                WebBrowserForContents.sRiskCheckCallback = callback
                intent.setClass(ReaderApplication.getInstance().topAct, WebBrowserForContents::class.java)
                intent.putExtra("com.xx.reader.WebContent", url)
                // CLEAR_TOP finishes any activities above an existing WebBrowserForContents in the
                // task and brings that instance forward.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                ReaderApplication.getInstance().topAct.startActivity(intent)
            } catch (esx: Exception) {
                esx.printStackTrace()
                callback.onError()
            }
        }

}
