/*
 * Sends a like or unlike for a club post and flips the caller's like state locally once the server
 * accepts it. clickSupport ignores repeated taps through a busy flag, sends logged-out users
 * through login and retries afterwards, then posts the praise through UgcService. On success,
 * toggleSupport runs on the UI thread: it changes the shared SupportState object in place, reports
 * it to the caller and may play the like animation.
 */
package com.xx.reader.bookcomment.helper

import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.xx.reader.R
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.ugc.UgcService

/**
 * Describe: 俱乐部的点赞工具
 */
class CLubSupportHelper {


    /**
     * Busy flag set when a click starts and cleared on every exit path, so taps that arrive before
     * the server answers return early.
     */
    private var requesting = false

    /**
     * 计算点赞数也就是点赞态的变更
     */
    private fun toggleSupport(
        activity: FragmentActivity,
        entity: Entity,
        isAnim: Boolean,
        onComplete: (supportState: SupportState) -> Unit
    ) {
        val supportState = entity.supportState
        supportState.supported = !supportState.supported
        val supportCount = supportState.count
        // The count follows the new state: liking at 5 gives 6, and unliking at 5 gives 4.
        supportState.count = if (supportState.supported) supportCount + 1 else supportCount - 1

        // The callback gets the same mutated object before any animation, so the UI can refresh
        // the count and icon together.
        onComplete(supportState)

        val supported = supportState.supported
        if (supported) {
            //播放点赞动画
            if (isAnim) {
                // Without a touch view the state still changes, but no animation is shown.
                val touchView = entity.touchView
                if (touchView != null) {
                    AgreePopupWindow.show(
                        activity,
                        touchView.clickView,
                        touchView.displayArea
                    )
                }
            }

        }
    }


    fun clickSupport(
        activity: ReaderBaseActivity,
        entity: Entity,
        callback: (supportState: SupportState) -> Unit
    ) {
        if (requesting) {
            return
        }
        requesting = true

        // The flag is cleared before login so the retry below is not blocked; the click is
        // replayed only when the login task reports 1.
        if (!LoginManager.isLogin()) {
            requesting = false
            activity.startLogin()
            activity.setLoginNextTask {
                if (it == 1) {
                    clickSupport(activity, entity, callback)
                }
            }
            return
        }
        // The state read before the request picks the action code, 4 when already liked and 3 when
        // not, and also picks the failure text.
        val supported = entity.supportState.supported


        UgcService
            .postPraise(
                entity.cbid,
                entity.ugcId,
                if (supported) 4 else 3,
                object : PostPraiseListener {
                    // A failure leaves the like state untouched and only shows a network error
                    // toast on the UI thread.
                    override fun onFailed(errorCode: Int, message: String) {
                        Logger.e("CommentSupportHelper", "praisePost:$message fail")
                        requesting = false
                        activity.runOnUiThread {
                            ReaderToast.makeText(
                                activity,
                                R.string.net_error_toast,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }

                    override fun onSuccess() {
                        Logger.e("CommentSupportHelper", "praisePost:$supported success")
                        requesting = false
                        try {
                            activity.runOnUiThread {
                                toggleSupport(activity, entity, true, callback)
                            }
                        } catch (e: Exception) {
                            activity.runOnUiThread {
                                toggleSupport(activity, entity, false, callback)
                                ReaderToast.makeTextWithMessage(
                                    activity,
                                    if (supported) "点赞失败" else "撤销点赞失败",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            e.printStackTrace()
                        }
                    }
                })
    }

    /**
     * [supportState]  点赞态和点赞数
     * [touchView]     触摸的View
     * [cbid]      业务id
     * [ugcId]     帖子id
     */
    class Entity(
        val supportState: SupportState,
        val touchView: AnimTouchView?,
        val cbid: String,
        val ugcId: String
    )

    class SupportState(var supported: Boolean, var count: Int)

    class AnimTouchView(val clickView: View, val displayArea: View)
}
