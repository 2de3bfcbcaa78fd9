/*
 * Opens the IM chat room tied to a book for a logged-in user. jumpToChatRoom shows a loading
 * dialog, queues a GetRoomInfoTask and, on the UI thread, parses the response into an
 * XxChatRoomBean. enterChatRoom then checks the credentials, logs in through TUILogin and opens
 * either the group chat or the conversation list, depending on the user's group role. A single
 * loading dialog is tracked in currentDialog, and every path after it is shown, success or
 * failure, dismisses it.
 */
package com.xx.reader.ugc.role

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.view.BlueCircleBlackBGDialog
import com.tencent.imsdk.group.GroupMemberInfo
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig
import com.tencent.qcloud.tuikit.tuicontact.classicui.util.ContactStartChatUtils
import com.tencent.qcloud.tuikit.tuiconversation.classicui.util.TUIConversationUtils
import com.xx.reader.ReaderApplication
import com.xx.reader.ugc.role.task.GetRoomInfoTask
import com.xx.reader.virtualcharacter.bean.XxChatRoomBean
import com.ixlefen.baseutil.JsonUtilKt
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

class EnterChatRoomUtil {

    companion object {

        private val TAG = EnterChatRoomUtil::class.java.simpleName

        /**
         * Every call shares this field: showLoadingDialog replaces it and the dismiss helpers
         * cancel and clear it, so at most one loading dialog is tracked at a time.
         */
        private var currentDialog: BlueCircleBlackBGDialog? = null

        private fun dismissDialog() {
            currentDialog?.cancel()
            currentDialog = null
        }

        /**
         * This does not switch threads, so callers wrap it in runOnUiThread themselves.
         */
        private fun dismissDialogOnUiThread() {
            dismissDialog()
        }

        /**
         * A fresh default config is built for each login.
         */
        private fun createLoginConfig(): TUILoginConfig {
            return TUILoginConfig()
        }

        @JvmStatic
        private fun enterChatRoom(chatRoomBean: XxChatRoomBean, activity: Activity) {
            val sdkAppId = chatRoomBean.sdkAppId
            val userId = chatRoomBean.userId
            val userSign = chatRoomBean.userSign
            val roomId = chatRoomBean.roomId
            val groupName = chatRoomBean.groupName
            val currentUserRoleCode = chatRoomBean.currentUserRoleCode
            // TUILogin needs both credentials, so without them the dialog closes and nothing
            // opens.
            if (userId.isNullOrEmpty() || userSign.isNullOrEmpty()) {
                activity.runOnUiThread {
                    dismissDialogOnUiThread()
                }
                Logger.i(TAG, "userId或者 userSig 为null，无法进入聊天室")
                return
            }

            //如果是普通成员，roomId为null是无法进入聊天室的。
            if (currentUserRoleCode == GroupMemberInfo.MEMBER_ROLE_MEMBER) {
                // Administrators and owners skip this check, so they reach login even with an
                // empty roomId.
                if (roomId.isNullOrEmpty()) {
                    Logger.i(TAG, "如果是普通成员，roomId为null是无法进入聊天室的。")
                    activity.runOnUiThread {
                        dismissDialogOnUiThread()
                    }
                    return
                }
            }

            // Login uses the application context rather than the activity, and sdkAppId is passed
            // from the bean unchecked.
            TUILogin.login(
                ReaderApplication.getInstance(),
                sdkAppId,
                userId,
                userSign,
                createLoginConfig(),
                object : TUICallback() {

                    override fun onSuccess() {
                        // The dialog closes before the role branch, so it also closes when no
                        // screen is opened.
                        activity.runOnUiThread {
                            dismissDialogOnUiThread()
                        }

                        if (currentUserRoleCode == GroupMemberInfo.MEMBER_ROLE_MEMBER) {
                            Logger.i(TAG, "腾讯IM登录成功，普通用户打开群聊界面", true)
                            // Members go straight into the group identified by roomId, with the
                            // whole bean passed along.
                            ContactStartChatUtils.startChatActivity(
                                roomId, 2, groupName, chatRoomBean
                            )

                        } else if (currentUserRoleCode == GroupMemberInfo.MEMBER_ROLE_ADMINISTRATOR
                            || currentUserRoleCode == GroupMemberInfo.MEMBER_ROLE_OWNER
                        ) {
                            Logger.i(
                                TAG,
                                "腾讯IM登录成功，管理员，群主，打开聊天列表页面",
                                true
                            )
                            // Administrators and owners get the chat list view instead of a single
                            // group.
                            TUIConversationUtils.startVirtualRoleChatListActivity(
                                activity, chatRoomBean
                            )
                        } else {
                            // Any other role code only logs, and the user stays on the current
                            // screen.
                            Logger.i(
                                TAG,
                                "腾讯IM登录成功，当前用户，既不是普通用户，也不是管理员或者群主，无法进入正确的页面",
                                true
                            )
                        }
                    }

                    override fun onError(errorCode: Int, errorMessage: String?) {
                        Logger.i(
                            TAG,
                            "腾讯IM登录失败 errorCode = $errorCode errorMessage = $errorMessage",
                            true
                        )
                        activity.runOnUiThread {
                            // Login failure only closes the dialog; the error goes to the log and
                            // nothing is shown to the user.
                            dismissDialog()
                        }
                    }

                })
        }

        /**
         * Returns null for null content or a non-zero "code". optInt gives 0 when "code" is
         * absent, so a response without it counts as success. Malformed JSON also returns null.
         */
        @JvmStatic
        private fun parseChatRoomBean(content: String?): XxChatRoomBean? {
            if (content == null) return null
            val jsonObject = try {
                JSONObject(content)
            } catch (e: JSONException) {
                return null
            }
            val resultCode = jsonObject.optInt("code")
            val resultData = jsonObject.optString("data")
            if (resultCode == 0) {
                return JsonUtilKt.toObject(resultData, XxChatRoomBean::class.java)
            }

            return null
        }

        private fun showLoadingDialogOnUiThread(activity: Activity) {
            showLoadingDialog(activity)
        }

        private fun showLoadingDialog(activity: Activity) {
            // Any dialog still tracked is cancelled first, so repeated calls do not stack dialogs.
            dismissDialog()
            currentDialog = BlueCircleBlackBGDialog(activity)
            currentDialog?.setCancelable(true)
            currentDialog?.setMessage("正在加载...")
            // The listener reports the back key as handled; with a standard OnKeyListener that
            // stops back from cancelling the dialog while it loads.
            currentDialog?.setKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> isBackKeyEvent(dialog, keyCode, event) })
            currentDialog?.show()
        }

        private fun isBackKeyEvent(
            dialog: DialogInterface,
            keyCode: Int,
            event: KeyEvent
        ): Boolean {
            // The action is not checked, so both key-down and key-up of back are consumed. Other
            // keys return false and pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true
            }
            return false
        }

        @JvmStatic
        fun jumpToChatRoom(activity: Activity?, bookId: String?) {
            Logger.i(TAG, "jumpToChatRoom")
            // These early returns happen before the dialog is shown, so they leave nothing to
            // clean up and give the user no feedback.
            if (activity == null) return
            if (bookId == null || bookId.isEmpty()) return
            //没登录不进行相关操作
            if (!LoginManager.isLogin()) return

            // Posting to the UI thread means callers need not be on the main thread to show the
            // dialog.
            activity.runOnUiThread {
                showLoadingDialogOnUiThread(activity)
            }

            // The anonymous listener captures activity, so results are handled against the same
            // activity that started the request.
            val task = GetRoomInfoTask(bookId, object : ReaderJSONNetTaskListener {

                private fun handleRoomInfoResponse(content: String?, activity: Activity) {
                    val chatRoomBean = parseChatRoomBean(content)
                    // A null bean covers missing content, bad JSON and a non-zero code alike, so
                    // all three end the same way.
                    if (chatRoomBean == null) {
                        Logger.i(TAG, "获取聊天室数据失败，请稍后重试", true)
                        // This already runs on the UI thread, so runOnUiThread runs the dismiss
                        // immediately.
                        activity.runOnUiThread {
                            dismissDialog()
                        }
                    } else {
                        Logger.i(TAG, "获取聊天室数据成功，进入聊天室", true)
                        // enterChatRoom takes over the dialog from here and dismisses it on each
                        // of its outcomes.
                        enterChatRoom(chatRoomBean, activity)
                    }
                }

                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask?,
                    content: String?,
                    statusCode: Long
                ) {
                    // Parsing and the login that follows move to the UI thread. statusCode is not
                    // consulted; only the body's code decides success.
                    activity.runOnUiThread {
                        handleRoomInfoResponse(content, activity)
                    }
                }

                override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                    Logger.i(
                        TAG,
                        "测试获取聊天室数据失败，请稍后重试 exception = ${exception?.message}"
                    )
                    // A network error closes the dialog, and the message is only logged.
                    activity.runOnUiThread {
                        dismissDialog()
                    }
                }
            })

            ReaderTaskHandler.getInstance().addTask(task)
        }
    }
}
