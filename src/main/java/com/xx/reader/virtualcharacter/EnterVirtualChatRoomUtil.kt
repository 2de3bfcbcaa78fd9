/*
 * Fetches virtual-character chat room data from the server, logs the user into the Tencent IM SDK
 * with credentials from that data, and then opens a chat screen or conversation list, or hands the
 * room back to a caller. Most entry points check the activity, the ids and the app login state,
 * then queue a GetVCRoomInfoTask on ReaderTaskHandler. Its JSON reply goes through
 * parseXxRoomBeanData, and enterChatRoom or openChatRoom then call TUILogin.login. A single
 * loading dialog held in the companion is shown by showLoadingDialog and cleared by resetDialog,
 * so overlapping flows share it. loadMemory and querySameCharacterRoomList send their own requests
 * and report the result through callbacks.
 */
package com.xx.reader.virtualcharacter

import android.app.Activity
import android.text.TextUtils
import android.view.KeyEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.view.BlueCircleBlackBGDialog
import com.qq.reader.view.ReaderToast
import com.tencent.imsdk.group.GroupMemberInfo
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig
import com.tencent.qcloud.tuikit.tuicontact.classicui.util.ContactStartChatUtils
import com.tencent.qcloud.tuikit.tuiconversation.classicui.util.TUIConversationUtils
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.api.ICommonCallback
import com.xx.reader.virtualcharacter.api.IInitChatRoomCallback
import com.xx.reader.virtualcharacter.bean.XxChatOwnerBean
import com.xx.reader.virtualcharacter.bean.XxChatRoomBean
import com.xx.reader.virtualcharacter.net.GetVCRoomInfoTask
import com.xx.reader.virtualcharacter.net.LoadMemoryTask
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.LoadGroupMemoryResponse
import com.ixlefen.baseutil.ext.getMsg
import com.ixlefen.baseutil.ext.isActivityAlive
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.router.YWRouter
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Holds only companion members, so every call works on the same shared dialog field.
 */
class EnterVirtualChatRoomUtil {
    companion object {
        private const val TAG = "EnterVirtualChatRoomUti"

        /**
         * Only one loading dialog exists at a time. Each new one cancels the previous, and the
         * flows that show it clear it through resetDialog once their request or login ends.
         */
        private var dialog: BlueCircleBlackBGDialog? = null

        /**
         * Looks up a room by groupId alone and passes either the parsed room or an error message
         * to the callback. It shows no dialog and does no IM login, and the callback is invoked
         * from the listener directly, without switching to the UI thread.
         */
        fun chatListInitAndGetRoomInfo(activity: Activity?, groupId: String?, callback: IInitChatRoomCallback?) {
            if (activity == null || activity.isFinishing) {
                callback?.onError(-1, "activity is null")
                return
            }
            if (groupId.isNullOrEmpty()) {
                callback?.onError(-1, "groupId is null")
                return
            }
            val task = GetVCRoomInfoTask(
                roomId = groupId,
                listener = object : ReaderJSONNetTaskListener {
                    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                        callback?.onError(-1, "网络错误，请稍后重试")
                    }

                    // parseXxRoomBeanData returns null for a null body, unparseable JSON or a
                    // non-zero code. In those cases the server's own msg is preferred, so
                    // {"code":1,"msg":"x"} reports "x".
                    override fun onConnectionRecieveData(task: ReaderProtocolTask?, jsonData: String?, notifyFlag: Long) {
                        val chatRoomBean = parseXxRoomBeanData(jsonData)
                        if (chatRoomBean == null) {
                            // Any exception while reading the body as a JSONObject falls back to
                            // the generic network message.
                            val msg = try {
                                val serverMsg = JSONObject(jsonData).optString("msg", "")
                                if (TextUtils.isEmpty(serverMsg)) "网络错误，请稍后重试" else serverMsg
                            } catch (e: Exception) {
                                "网络错误，请稍后重试"
                            }
                            callback?.onError(-1, msg)
                        } else {
                            callback?.onSuccess(chatRoomBean)
                        }
                    }
                }
            )
            ReaderTaskHandler.getInstance().addTask(task)
        }

        /**
         * Opens the chat screen for an already loaded room without logging in to IM first. A null
         * bean does nothing.
         */
        fun openChat(bean: XxChatRoomBean?) {
            bean?.let {
                ContactStartChatUtils.startChatActivity(
                    it.roomId,
                    2,
                    it.groupName,
                    it
                )
            }
        }

        /**
         * Callback form of the jump. Every early exit and every failure invokes the callback with
         * null, and the screen is not opened here. On success the bean reaches the caller only
         * after openChatRoom finishes the IM login.
         */
        fun createPageJumpToVirtualCharacterChat(
            activity: Activity?,
            characterId: String?,
            roomId: String? = null,
            externalId: String? = null,
            callback: ((XxChatRoomBean?) -> Unit)? = null
        ) {
            // The activity is needed later for runOnUiThread, so a finishing activity ends the
            // flow immediately.
            if (activity == null || activity.isFinishing) {
                callback?.invoke(null)
                return
            }
            if (characterId.isNullOrEmpty()) {
                callback?.invoke(null)
                return
            }
            val loginApi = YWRouter.getProvider(ILoginClientApi::class.java)
            if (loginApi?.isLogin() != true) {
                Logger.w(TAG, "createPageJumpToVirtualCharacterChat not login, return", true)
                callback?.invoke(null)
                return
            }
            val task = GetVCRoomInfoTask(
                characterIds = characterId,
                roomId = roomId,
                storyId = externalId,
                listener = object : ReaderJSONNetTaskListener {
                    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                        Logger.i(TAG, "createPageJumpToVirtualCharacterChat onConnectionError : ${e?.message}", true)
                        activity.runOnUiThread {
                            callback?.invoke(null)
                        }
                    }

                    override fun onConnectionRecieveData(task: ReaderProtocolTask?, jsonData: String?, notifyFlag: Long) {
                        // Parsing and the follow-up run on the main thread, so openChatRoom and
                        // the callback start from there.
                        activity.runOnUiThread {
                            val chatRoomBean = parseXxRoomBeanData(jsonData)
                            if (chatRoomBean == null) {
                                Logger.i(TAG, "createPageJumpToVirtualCharacterChat 虚拟角色获取聊天室数据失败，请稍后重试", true)
                                callback?.invoke(null)
                                return@runOnUiThread
                            }
                            chatRoomBean.type = 1
                            Logger.i(TAG, "createPageJumpToVirtualCharacterChat 虚拟角色获取聊天室数据成功，开始登录IM SDK", true)
                            // Marks the current user as an ordinary group member, as the chat UI
                            // reads this role from the bean.
                            chatRoomBean.currentUserRoleCode = GroupMemberInfo.MEMBER_ROLE_MEMBER
                            openChatRoom(chatRoomBean, activity, callback)
                        }
                    }
                }
            )
            ReaderTaskHandler.getInstance().addTask(task)
        }

        /**
         * Reads IM credentials from the bean's top-level userId and userSign, unlike
         * enterChatRoom, which reads them from bean.user. A missing credential, room id or
         * application context ends with callback(null).
         */
        @JvmStatic
        @JvmOverloads
        private fun openChatRoom(bean: XxChatRoomBean, activity: Activity, callback: ((XxChatRoomBean?) -> Unit)?) {
            bean.type = 1
            val sdkAppId = bean.sdkAppId
            val userId = bean.userId
            val userSign = bean.userSign
            val roomId = bean.roomId
            if (userId.isNullOrEmpty() || userSign.isNullOrEmpty()) {
                callback?.invoke(null)
                Logger.i(TAG, "createPageJumpToChatRoom userId或者 userSig 为null，无法进入聊天室", true)
                return
            }
            if (roomId.isNullOrEmpty()) {
                Logger.i(TAG, "createPageJumpToChatRoom roomId为null是无法进入聊天室的。", true)
                callback?.invoke(null)
                return
            }
            // Init.applicationContext is used for the IM login. If it is absent, the caller still
            // gets its null result.
            val context = Init.applicationContext ?: run {
                callback?.invoke(null)
                return
            }
            // Both login outcomes are posted through activity.runOnUiThread, so the caller always
            // hears back on the main thread: the bean on success, null on error.
            TUILogin.login(context, sdkAppId, userId, userSign, createLoginConfig(), object : TUICallback() {
                override fun onSuccess() {
                    Logger.i(TAG, "createPageJumpToChatRoom 腾讯IM SDK 登录成功，普通用户打开聊天界面", true)
                    activity.runOnUiThread {
                        callback?.invoke(bean)
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    Logger.i(
                        TAG,
                        "createPageJumpToChatRoom 腾讯IM SDK 登录失败 errorCode = $errorCode errorMessage = $errorMessage",
                        true
                    )
                    activity.runOnUiThread {
                        callback?.invoke(null)
                    }
                }
            })
        }

        /**
         * 跳转到虚拟角色聊天界面
         * @param characterId 虚拟角色Id
         */
        fun jumpToVirtualCharacterChat(
            activity: Activity?,
            characterId: String?,
            roomId: String? = null,
            groupId: String? = null,
            externalId: String? = null,
        ) {
            // Fire-and-forget variant: it returns nothing to the caller. Failures show a toast or
            // are only logged, and success opens the chat screen through enterChatRoom.
            if (activity == null || activity.isFinishing) {
                return
            }
            // Either id is enough. For example, characterId null with groupId "g1" continues, and
            // only both empty stops here.
            if (characterId.isNullOrEmpty() && groupId.isNullOrEmpty()) {
                Logger.i(TAG, "jumpToVirtualCharacterChat characterId $characterId or roomId $groupId is null return", true)
                return
            }
            val loginApi = YWRouter.getProvider(ILoginClientApi::class.java)
            if (loginApi?.isLogin() != true) {
                Logger.w(TAG, "jumpToVirtualCharacterChat not login, return", true)
                return
            }
            // The dialog appears before the request is queued. Each response path below clears it,
            // either directly or inside enterChatRoom.
            activity.runOnUiThread {
                showLoadingDialog(activity)
            }
            val task = GetVCRoomInfoTask(characterId, groupId, roomId, object : ReaderJSONNetTaskListener {
                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    Logger.i(TAG, "jumpToVirtualCharacterChat onConnectionError : ${e?.message}", true)
                    activity.runOnUiThread {
                        resetDialog()
                        ReaderToast.makeTextWithMessage(activity, "网络错误，请稍后重试", 0).show()
                    }
                }

                override fun onConnectionRecieveData(task: ReaderProtocolTask?, jsonData: String?, notifyFlag: Long) {
                    activity.runOnUiThread {
                        val chatRoomBean = parseXxRoomBeanData(jsonData)
                        // A room without user is rejected as well, because enterChatRoom takes the
                        // IM userId and userSign from bean.user.
                        if (chatRoomBean == null || chatRoomBean.user == null) {
                            Logger.i(TAG, "jumpToVirtualCharacterChat 虚拟角色获取聊天室数据失败，请稍后重试", true)
                            // 后台返回msg
                            val showMsg = getMsg(jsonData) ?: "网络错误，请稍后重试"
                            resetDialog()
                            ReaderToast.makeTextWithMessage(activity, showMsg, 0).show()
                            return@runOnUiThread
                        } else {
                            Logger.i(TAG, "jumpToVirtualCharacterChat 虚拟角色获取聊天室数据成功，开始登录IM SDK", true)
                            chatRoomBean.currentUserRoleCode = GroupMemberInfo.MEMBER_ROLE_MEMBER
                            enterChatRoom(chatRoomBean, activity)
                        }
                    }
                }
            }, externalId)
            ReaderTaskHandler.getInstance().addTask(task)
        }

        /**
         * Asks the server for rooms tied to the same memory book or room. When a precondition
         * fails, the method returns without invoking the callback at all. On a response the dialog
         * is cleared on the UI thread, while callback runs on the listener's thread.
         */
        fun querySameCharacterRoomList(activity: Activity?, memoryBookId: String?, roomId: String?, callback: (NetResult<LoadGroupMemoryResponse>) -> Unit) {
            if (activity == null || !activity.isActivityAlive()) {
                Logger.e(TAG, "querySameCharacterRoomList failed", true)
                return
            }
            // One id is enough. Both empty stops here.
            if ((memoryBookId.isNullOrEmpty() && roomId.isNullOrEmpty()) ) {
                Logger.e(TAG, "querySameCharacterRoomList failed", true)
                return
            }
            Logger.i(TAG, "querySameCharacterRoomList memoryBookId:$memoryBookId roomId:$roomId", true)
            val loginApi = YWRouter.getProvider(ILoginClientApi::class.java)
            if (loginApi?.isLogin() != true) {
                Logger.w(TAG, "not login, return", true)
                return
            }
            activity?.runOnUiThread {
                showLoadingDialog(activity)
            }
            val task: ReaderNetTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    activity?.runOnUiThread {
                        resetDialog()
                    }
                    // A connection failure becomes an error NetResult with code -1 and the app's
                    // standard network error text.
                    val result = NetResult.error<LoadGroupMemoryResponse>(-1, Init.application.getString(R.string.net_error_toast))
                    callback(result)
                }

                override fun onConnectionRecieveData(task: ReaderProtocolTask?, jsonData: String?, notifyFlag: Long) {
                    val type: Type = object : TypeToken<NetResult<LoadGroupMemoryResponse>>() {}.type
                    val netResult: NetResult<LoadGroupMemoryResponse>? = try {
                        Gson().fromJson(jsonData, type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // A null parse or non-zero code is turned into an error result. For example,
                    // {"code":5} with no msg gives code -1 and the net_error_toast text, while
                    // code 0 passes the parsed result through unchanged.
                    val result = if (netResult == null || netResult.code != 0) {
                        val msgStr = netResult?.msg ?: Init.application.getString(R.string.net_error_toast)
                        NetResult.error<LoadGroupMemoryResponse>(-1, msgStr)
                    } else {
                        netResult
                    }
                    activity?.runOnUiThread {
                        resetDialog()
                    }
                    callback(result)
                }
            })
            // Both ids go into the query string through a string template, so a null id is written
            // as the text null.
            task.setUrl(VCServerUrl.Discovery.querySameCharacterRoomListUrl + "?memoryBookId=$memoryBookId&roomId=$roomId")
            ReaderTaskHandler.getInstance().addTask(task)
        }

        @JvmStatic
        private fun parseXxRoomBeanData(jsonData: String?): XxChatRoomBean? {
            if (jsonData == null) {
                return null
            }
            val type: Type = object : TypeToken<NetResult<XxChatRoomBean>>() {}.type
            val result: NetResult<XxChatRoomBean>? = try {
                Gson().fromJson(jsonData, type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            return if (result?.code == 0) {
                result?.data
            } else {
                null
            }
        }

        @JvmStatic
        @JvmOverloads
        private fun enterChatRoom(
            bean: XxChatRoomBean,
            activity: Activity
        ) {
            bean.type = 1
            val sdkAppId: Int = bean.sdkAppId
            val roomId = bean.roomId
            val groupName = bean.groupName
            val user: XxChatOwnerBean? = bean.user
            val userSig: String? = user?.userSign
            val userId: String? = user?.userId

            // Without both credentials TUILogin cannot be called, so the dialog is dropped and the
            // attempt ends silently apart from the log.
            if (userId.isNullOrEmpty() || userSig.isNullOrEmpty()) {
                activity.runOnUiThread {
                    resetDialog()
                }
                Logger.i(TAG, "userId或者 userSig 为null，无法进入聊天室", true)
                return
            }
            if (roomId.isNullOrEmpty()) {
                activity.runOnUiThread {
                    resetDialog()
                }
                Logger.i(TAG, "roomId为null是无法进入聊天室的。", true)
                return
            }
            val context = Init.applicationContext ?: run {
                activity.runOnUiThread {
                    resetDialog()
                }
                return
            }
            // The application context is passed to the login instead of the activity.
            TUILogin.login(context, sdkAppId, userId, userSig, createLoginConfig(), object : TUICallback() {
                override fun onSuccess() {
                    activity.runOnUiThread {
                        resetDialog()
                    }
                    Logger.i(TAG, "腾讯IM SDK 登录成功，进入聊天界面", true)
                    // Opens the chat screen from inside the login callback with the room id, group
                    // name and full bean. The 2 is the same argument openChat passes.
                    ContactStartChatUtils.startChatActivity(roomId, 2, groupName, bean)
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    Logger.i(TAG, "腾讯IM SDK 登录失败 无法进入聊天界面，errorCode = $errorCode errorMessage = $errorMessage", true)
                    activity.runOnUiThread {
                        resetDialog()
                    }
                }
            })
        }

        /**
         * Each login gets a fresh default TUILoginConfig.
         */
        private fun createLoginConfig(): TUILoginConfig {
            return TUILoginConfig()
        }

        /**
         * Cancels any dialog still showing first, so the shared field never loses track of an
         * older dialog.
         */
        private fun showLoadingDialog(activity: Activity) {
            resetDialog()
            dialog = BlueCircleBlackBGDialog(activity).apply {
                setCancelable(true)
                setMessage("正在加载...")
                // The key listener returns true for the back key, marking it as handled.
                setKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
                show()
            }
        }

        /**
         * Cancels and forgets the shared dialog. Calling it when no dialog is showing does
         * nothing.
         */
        private fun resetDialog() {
            dialog?.cancel()
            dialog = null
        }

        @JvmStatic
        fun jumpToVirtualCharacterChatList(activity: Activity?, sdkAppId: Int, userId: String?, userSig: String?) {
            if (activity == null || activity.isFinishing) {
                return
            }
            if (userId.isNullOrEmpty() || userSig.isNullOrEmpty()) {
                Logger.i(TAG, "jumpToVirtualCharacterChatList userId或者 userSig 为null，无法进入聊天列表", true)
                return
            }
            val chatRoomBean = XxChatRoomBean().apply {
                this.sdkAppId = sdkAppId
                this.userId = userId
                this.userSign = userSig
                this.type = 1
            }
            // This return happens before the dialog is shown, so nothing is left to clear.
            val context = activity.application ?: return
            activity.runOnUiThread {
                showLoadingDialog(activity)
            }
            TUILogin.login(context, sdkAppId, userId, userSig, createLoginConfig(), object : TUICallback() {
                override fun onSuccess() {
                    activity.runOnUiThread {
                        resetDialog()
                    }
                    Logger.i(TAG, "jumpToVirtualCharacterChatList 腾讯IM SDK 登录成功，打开聊天列表页面", true)
                    // The list screen receives the locally built bean, with type set to 1, as its
                    // starting data.
                    TUIConversationUtils.startVirtualRoleChatListActivity(activity, chatRoomBean)
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    Logger.i(TAG, "jumpToVirtualCharacterChatList 腾讯IM SDK 登录失败 errorCode = $errorCode errorMessage = $errorMessage", true)
                    activity.runOnUiThread {
                        resetDialog()
                    }
                }
            })

        }

        /**
         * Asks the server to load a memory book into a room. Both ids are required. Success is
         * reported only when the body is non-empty and its code is 0, and every other outcome
         * reports -1 with a generic message.
         */
        fun loadMemory(roomId: String?, memoryBookId: String?, callback: ICommonCallback?) {
            if (roomId.isNullOrEmpty()) {
                callback?.onError(-1, "roomId.isNullOrEmpty()")
                return
            }
            if (memoryBookId.isNullOrEmpty()) {
                callback?.onError(-1, "memoryBookId.isNullOrEmpty()")
                return
            }
            val task = LoadMemoryTask(roomId, memoryBookId, object: ReaderJSONNetTaskListener {
                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    callback?.onError(-1, "网络异常，请稍后再试")
                }

                override fun onConnectionRecieveData(task: ReaderProtocolTask?, str: String, notifyFlag: Long) {
                    if (TextUtils.isEmpty(str)) {
                        callback?.onError(-1, "网络异常，请稍后再试")
                        return
                    }
                    val gson = Gson()
                    // Only code is read, so the body is parsed into the raw NetResult class and
                    // the data payload stays untyped.
                    val result = gson.fromJson(str, NetResult<Any>()::class.java)
                    if (result == null || result.code != 0) {
                        callback?.onError(-1, "网络异常，请稍后再试")
                        return
                    }
                    callback?.onSuccess()
                }
            })
            ReaderTaskHandler.getInstance().addTask(task)
        }
    }
}
