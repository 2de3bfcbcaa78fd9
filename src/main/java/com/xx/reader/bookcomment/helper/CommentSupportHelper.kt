/*
 * Sends a like or unlike for a paragraph comment through ParaCommentPraiseTask and flips the
 * caller's like state only when the server returns code 0. clickSupport drops taps while a request
 * is pending and sends logged-out users to login without retrying. It then builds the task with an
 * action code chosen from the current state and queues it on ReaderTaskHandler. The response is
 * parsed on the listener's thread, and every UI step, toggle or toast, is posted with
 * runOnUiThread. toggleSupport mutates the shared SupportState in place, hands it to the callback
 * and plays the like animation when the new state is liked and a touch view exists.
 */
package com.xx.reader.bookcomment.helper

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.xx.reader.R
import com.xx.reader.paracomment.task.ParaCommentPraiseTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

/**
 * Describe: 段评点赞
 */
class CommentSupportHelper {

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

    /**
     * A mutable holder owned by the caller; toggleSupport changes it in place, so the caller's
     * data sees the new values directly.
     */
    class SupportState(var supported: Boolean, var count: Int)

    /**
     * clickView anchors the like animation popup, and displayArea is passed with it to
     * AgreePopupWindow.show.
     */
    class AnimTouchView(val clickView: View, val displayArea: View)

    /**
     * Set when a click is accepted and cleared in both listener callbacks and on the login path,
     * so further taps return early until the server answers.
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
        // Liking at 10 gives 11, and unliking at 10 gives 9.
        supportState.count = if (supportState.supported) supportCount + 1 else supportCount - 1

        onComplete(supportState)

        val supported = supportState.supported
        if (supported) {
            //播放点赞动画
            if (isAnim) {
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

        // The flag is reset before returning so the next tap after login can send; this click
        // itself is not replayed.
        if (!LoginManager.isLogin()) {
            requesting = false
            activity.startLogin()
            return
        }

        // Captured before the request: picks action code 4 for an already-liked item and 3
        // otherwise, and picks which failure text to show.
        val supported = entity.supportState.supported
        val protocolTask = ParaCommentPraiseTask(
            ParaCommentPraiseTask.Entity(
                entity.cbid,
                entity.ugcId,
                if (supported) 4 else 3
            ),
            object : ReaderJSONNetTaskListener {
                override fun onConnectionError(
                    task: ReaderProtocolTask?,
                    e: Exception?
                ) {
                    // Connection errors leave the like state untouched and show the network error
                    // toast.
                    requesting = false
                    activity.runOnUiThread {
                        ReaderToast.makeText(activity, R.string.net_error_toast, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask?,
                    response: String?,
                    time: Long
                ) {
                    // Cleared before parsing, so every response, good or bad, releases the guard.
                    requesting = false
                    Logger.i("CommentSupportHelper", "initSupport onConnectionRecieveData | $response")
                    // A null response becomes an empty string, which JSONObject rejects, so it
                    // ends in the catch branch with the generic failure text.
                    val result = response ?: ""
                    try {
                        val jsonObject = JSONObject(result)
                        val code = jsonObject.optInt("code")
                        val message = jsonObject.optString("msg")
                        // Only code 0 changes the state, and the toggle runs with the animation
                        // enabled.
                        if (code == 0) {
                            activity.runOnUiThread {
                                toggleSupport(activity, entity, true, callback)
                            }
                        } else {
                            // Non-zero code: the state stays as it was and a toast follows.
                            // Codes below -1000 with a non-blank msg show the server text. E.g.
                            // -1001 shows msg, while -1000 or -5 show the generic text for the
                            // original direction.
                            if (code < -1000 && !TextUtils.isEmpty(message)) {
                                activity.runOnUiThread {
                                    ReaderToast.makeTextWithMessage(
                                        activity,
                                        message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            } else {
                                activity.runOnUiThread {
                                    ReaderToast.makeTextWithMessage(
                                        activity,
                                        if (supported) "点赞失败" else "撤销点赞失败",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            }
                        }

                    } catch (e: Exception) {
                        // Any exception while parsing or branching is handled like a non-zero
                        // code: the state stays as it was and the generic toast shows.
                        activity.runOnUiThread {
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
        // Queued on ReaderTaskHandler: clickSupport returns at once, and the result arrives later
        // through the listener above.
        ReaderTaskHandler.getInstance().addTask(protocolTask)
    }
}
