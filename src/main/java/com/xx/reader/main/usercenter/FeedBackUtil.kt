/*
 * Sends one log-upload feedback at a time through FeedbackManager, and only for a logged-in user.
 * The result toast is posted through the caller's Handler. The feedbackPending flag is shared
 * across calls and is cleared by either listener callback.
 */
package com.xx.reader.main.usercenter

import android.app.Activity
import android.os.Handler
import com.qq.reader.common.utils.ChannelUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.feedback.FeedbackManager
import com.qq.reader.view.ReaderToast
import com.xx.reader.ReaderApplication
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object FeedBackUtil {

    private var feedbackPending = false

    @JvmStatic
    fun sendFeedback(handler: Handler, activity: Activity?) {
        activity?.let {
            // Without a login, this only opens the login screen and returns, so the caller must
            // call sendFeedback again after logging in.
            if (!LoginManager.isLogin()) {
                LoginManager.startLogin(it, 7)
                return
            }
            // The toast comes before the pending check, so a repeat tap during a send still shows
            // it but sends nothing.
            ReaderToast.makeTextWithMessage(it, "反馈中, 请稍候...", 0).show()

            if (feedbackPending) {
                return
            }
            feedbackPending = true
            Logger.i("Channel", "渠道号: ID: ${ChannelUtil.getChannel(ReaderApplication.getApplicationImp())}", true)
            // One timestamp feeds both the content text and feedbackTime, so the two match.
            val timestamp = System.currentTimeMillis()
            val feedbackJson = JSONObject().apply {
                put("topCategoryId", 7)
                put("secondaryCategoryId", 94)
                put("feedbackType", 3)
                put("content", "示例日志上传-$timestamp")
                put("feedbackTime", timestamp)
            }
            val config = FeedbackManager.LogUploadConfig.createDefault()

            FeedbackManager.feedbackAndUploadLog(config, feedbackJson, true, object : FeedbackManager.OnFeedbackListener {
                override fun onSuccess(success: String?) {
                    feedbackPending = false
                    // Posting to the handler runs the toast on the handler's thread, whatever
                    // thread the listener is called on.
                    handler.post {
                        showThanksToast(it)
                    }
                }

                override fun onFailure(fail: String?) {
                    feedbackPending = false
                    handler.post {
                        showFeedbackToast(it, fail)
                    }
                }

                private fun showFeedbackToast(activity: Activity, fail: String?) {
                    ReaderToast.makeTextWithMessage(activity, fail, 0).show()
                }

                private fun showThanksToast(activity: Activity) {
                    ReaderToast.makeTextWithMessage(activity, "已反馈, 谢谢 ^v^", 0).show()
                }
            })
        }
    }
}
