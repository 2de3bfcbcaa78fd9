/*
 * Implements the routed virtual-character API by turning each call into one of three actions: a
 * dialog or sheet on the caller's FragmentActivity, an activity launch, or a network task queued
 * on ReaderTaskHandler. The network methods all follow one pattern. They check the ids and return
 * early, build a task with an anonymous ReaderJSONNetTaskListener, and queue it. A response code
 * of 0 counts as success, and any other code is passed on with the server message or a fixed
 * fallback. The user-agreement flow runs from createIslandAgreementDialog through onAgreeClick and
 * requestSignAgreement to handleSignResult or showNetErrorToast, moving to the UI thread before it
 * touches the dialog or shows a toast. The class keeps no mutable state, so calls are independent
 * and can come in any order.
 */
package com.xx.reader.virtualcharacter.impl

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.reader.virtualcharacter.EnterVirtualChatRoomUtil
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.agree.VCAgreementDialog
import com.xx.reader.virtualcharacter.api.IChangeWordCallback
import com.xx.reader.virtualcharacter.api.ICommonCallback
import com.xx.reader.virtualcharacter.api.IInitChatRoomCallback
import com.xx.reader.virtualcharacter.api.IInspirationSelectCallback
import com.xx.reader.virtualcharacter.api.IMemoryDetailCallback
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi
import com.xx.reader.virtualcharacter.bean.Choice
import com.xx.reader.virtualcharacter.bean.IslandAgreementBean
import com.xx.reader.ugc.role.bean.VcMemoryDetailBean
import com.xx.reader.virtualcharacter.bean.UploadMemoryBean
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import com.xx.reader.virtualcharacter.net.CharacterSpeakTask
import com.xx.reader.virtualcharacter.net.DeleteChatRecordTask
import com.xx.reader.virtualcharacter.net.GetMemoryDetailTask
import com.xx.reader.virtualcharacter.net.GroupchatChangeTask
import com.xx.reader.virtualcharacter.net.HideRecentChatTask
import com.xx.reader.virtualcharacter.net.QuitStoryTask
import com.xx.reader.virtualcharacter.net.ReEnterDreamTask
import com.xx.reader.virtualcharacter.net.SignIslandAgreementTask
import com.xx.reader.virtualcharacter.ui.SaveChatMemoryDialogFragment
import com.xx.reader.virtualcharacter.ui.changeword.ChangeWordDialog
import com.xx.reader.virtualcharacter.ui.changeword.ChangeWordPanel
import com.xx.reader.virtualcharacter.ui.create.activity.SetCharacterImageActivity
import com.xx.reader.virtualcharacter.ui.create.model.bean.SetImageBean
import com.xx.reader.virtualcharacter.ui.data.FeedbackType
import com.xx.reader.virtualcharacter.ui.data.SaveMemoryBean
import com.xx.reader.virtualcharacter.ui.feedback.AIMsgFeedbackSheet
import com.xx.reader.virtualcharacter.ui.inspiration.InspirationChatDialog
import com.xx.reader.virtualcharacter.ui.mine.VCDataListActivity
import com.xx.reader.virtualcharacter.ui.story.create.StoryCreateActivity
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.ext.getCode
import com.ixlefen.baseutil.ext.getMsg
import com.ixlefen.baseutil.ext.isActivityAlive
import com.ixlefen.baseutil.ext.parseData
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

@Route(path = "/virtualcharacter/api")
class VirtualCharacterImpl : IVirtualCharacterApi {

    companion object {
        private const val TAG = "VirtualCharacterImpl"

        /**
         * Put under "request_type" for VCDataListActivity; openVirtualCharacterHome sends 0.
         */
        private const val REQUEST_TYPE_MY_CHARACTER = 0

        /**
         * Sent as "request_type" by openCharacterShare.
         */
        private const val REQUEST_TYPE_MY_MEMORY = 1
    }

    /**
     * No setup is done here, so no other method depends on init having run first.
     */
    override fun init(context: Context) {
    }

    override fun selectInspiration(
        activity: Activity?,
        characterId: String?,
        characterName: String?,
        iInspirationSelectCallback: IInspirationSelectCallback
    ) {
        // A null or non-Fragment activity makes the call a no-op, and the selection callback is
        // never invoked.
        if (activity is FragmentActivity) {
            InspirationChatDialog.newInstance(characterId, characterName).run {
                // The callback is set on the dialog before show, so it is in place before any
                // selection can happen.
                this.iInspirationSelectCallback = iInspirationSelectCallback
                val fragmentManager = activity.supportFragmentManager
                show(fragmentManager, "InspirationChatDialog")
            }
        }
    }

    override fun startSetMyImage(activity: Activity, requestCode: Int, tag: Int?, picSpec: Int, originalImageDesc: String?) {
        // isSetMyImage is always true here, and originalImageDesc travels in the bean's
        // jsCallbackMethod field; the result comes back to the caller's onActivityResult under
        // requestCode.
        SetCharacterImageActivity.startActivityForResult(activity, requestCode, SetImageBean(tag, assignPicSpec = picSpec, isSetMyImage = true, jsCallbackMethod = originalImageDesc))
    }

    override fun startCreateStory(activity: Activity, requestCode: Int, from: String?, tag: String?) {
        StoryCreateActivity.startForResult(activity, requestCode, from, tag)
    }

    override fun openCharacterEditor(
        activity: Activity?,
        roomId: String?,
        msgSeq: Long?,
        prologue: Boolean?,
        characterId: Long?,
        roleName: String?,
        choices: List<Choice>?,
        callback: IChangeWordCallback?
    ) {
        // Same guard as selectInspiration: the panel appears only on a FragmentActivity, and
        // otherwise the change-word callback stays silent.
        if (activity is FragmentActivity) {
            ChangeWordPanel().run {
                this.roomId = roomId
                this.msgSeq = msgSeq
                this.isPrologue = prologue
                this.characterId = characterId
                this.roleName = roleName
                // The list is copied into a new mutable list so the panel can edit it; null stays
                // null.
                this.choices = choices?.toMutableList()
                this.changeWordCallback = callback
                show(activity.supportFragmentManager, "ChangeWordPanel")
            }
        }
    }

    override fun showCharacterDetail(activity: FragmentActivity?, characterId: String?, imRoomId: String?, feedbackType: Int?, aiMsgId: String?) {
        // Showing a DialogFragment on a null or dying activity is skipped entirely.
        if (activity == null || !activity.isActivityAlive()) {
            return
        }
        // A null feedbackType falls back to FeedbackType.NONE's value.
        val feedbackSheet = AIMsgFeedbackSheet.newInstance(characterId, imRoomId, feedbackType ?: FeedbackType.NONE.value, aiMsgId)
        val fragmentManager = activity.supportFragmentManager
        feedbackSheet.show(fragmentManager, "AIMsgFeedbackSheet")
    }

    override fun openChatRoom(
        context: Context?,
        imRoomId: String?,
        charactersData: List<XxChatCharacterBean>?,
        roomType: Int,
        title: String?,
        chatType: Int?,
        messages: java.util.ArrayList<UploadMemoryBean.MemoryItem>?
    ) {
        // Wraps the room, characters and messages in a SaveMemoryBean and offers them in the
        // save-chat-memory dialog.
        Logger.i(TAG, "[saveMemory] invoked. imRoomId = $imRoomId ,messages = $messages", true)
        SaveMemoryBean(imRoomId, charactersData?.toMutableList(), roomType, title, chatType, messages).run {
            val dialog = SaveChatMemoryDialogFragment.newInstance(this)
            // Only an AppCompatActivity context shows the dialog; for any other context the bean
            // and fragment are built and then dropped.
            when (context) {
                is AppCompatActivity -> {
                    Logger.i(TAG, "弹出保存记忆弹窗", true)
                    // commitAllowingStateLoss lets the add succeed even after the activity has
                    // saved its state, but the dialog is then not restored if the activity is
                    // recreated.
                    context.supportFragmentManager.beginTransaction().add(dialog, "").commitAllowingStateLoss()
                }
            }
        }
    }

    override fun openCreateRoom(
        activity: Activity?,
        imRoomId: String?,
        nextSequence: Long?,
        canChangeWord: Boolean?,
        chatNames: String?,
        chatIcon: Long?,
        talkOptions: List<Choice>?,
        source: String?
    ) {
        // The parameters map onto the dialog fields as follows: canChangeWord becomes isPrologue,
        // chatNames becomes roleName, chatIcon becomes characterId, and source becomes chatX5.
        if (activity is FragmentActivity) {
            ChangeWordDialog.newInstance().run {
                roomId = imRoomId
                msgSeq = nextSequence
                isPrologue = canChangeWord
                roleName = chatNames
                choices = talkOptions
                characterId = chatIcon
                chatX5 = source
                activity.supportFragmentManager.beginTransaction().add(this, "ChangeWordDialog").commitAllowingStateLoss()
            }
        }
    }

    override fun initChatRoom(activity: Activity?, imRoomId: String?, callback: IInitChatRoomCallback?) {
        // All work, including when and how the callback fires, is left to
        // EnterVirtualChatRoomUtil.
        EnterVirtualChatRoomUtil.chatListInitAndGetRoomInfo(activity, imRoomId, callback)
    }

    override fun createIslandAgreementDialog(activity: Activity?, bean: IslandAgreementBean?, callback: ICommonCallback?): Dialog? {
        // For a null or finishing activity, null is returned and the callback is never called.
        if (activity == null || activity.isFinishing) {
            return null
        }
        // A new dialog is built on every call; the click handlers read it back through this variable
        var islandAgreemetDialog: VCAgreementDialog? = null
        // The variable was set to null just above, so this branch runs on every call.
        if (null == islandAgreemetDialog) {
            // The agreement text is URL-decoded as UTF-8. A null bean or content gives an empty
            // body, and a malformed %-sequence makes URLDecoder throw IllegalArgumentException.
            islandAgreemetDialog = VCAgreementDialog.Builder(activity).setTitle("筑梦岛用户协议")
                .setContent(URLDecoder.decode(bean?.content ?: "", "utf-8"))
                .setAgree("同意并继续") {
                    // The lambdas capture the variable, not its value. By the time a button is
                    // clicked, build() has assigned it, so the handlers see the built dialog.
                    onAgreeClick(activity, bean, islandAgreemetDialog, callback)
                    EventTrackAgent.onClick(it)
                }.setDisagree("拒绝") {
                    onRejectClick(islandAgreemetDialog, callback)
                    EventTrackAgent.onClick(it)
                }.build()
        }
        // The dialog is already on screen when the caller receives it.
        islandAgreemetDialog?.show()
        return islandAgreemetDialog
    }

    override fun updateCharacterInfo(characterId: String?, imRoomId: String?, callback: ICommonCallback?) {
        // Both ids are required, and a missing one is reported as onError(-1) at once, without any
        // network call.
        if (characterId.isNullOrEmpty() || imRoomId.isNullOrEmpty()) {
            callback?.onError(-1, "参数错误")
            return
        }
        val netTask = CharacterSpeakTask(imRoomId, characterId, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, bodyLength: Long) {
                // getCode is called on a possibly null result, and only 0 is treated as success.
                val code = result.getCode()
                if (code == 0) {
                    callback?.onSuccess()
                } else {
                    // When the server returns no message, the caller still gets a readable
                    // fallback text.
                    val msg = result.getMsg() ?: "网络错误，请稍后重试"
                    Logger.i("VirtualCharacterImpl", "角色发言失败：$msg", true)
                    callback?.onError(code, msg)
                }
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
                Logger.i("VirtualCharacterImpl", "角色发言失败：${e?.message}", true)
                // Transport failures use code -1, and the message may be null.
                callback?.onError(-1, e?.message)
            }
        })
        ReaderTaskHandler.getInstance().addTask(netTask)
    }

    override fun deleteChatMemories(guid: Long?, imRoomId: String?, messageSeqList: List<Long>?) {
        if (imRoomId.isNullOrEmpty()) {
            return
        }
        // An empty or null sequence list returns with no request and no log.
        if (messageSeqList.isNullOrEmpty()) {
            return
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // One log builder holds the request parameters and time; the response callback appends the
        // outcome, so each deletion ends in a single log line holding both.
        val logBuilder = StringBuilder("调用自己的服务端删除消息：")
            .append("guid = ${guid}，roomId = $imRoomId，msgSeqs = $messageSeqList，时间点：${dateFormat.format(System.currentTimeMillis())}")
        // Results are only logged, because this method takes no callback.
        val netTask = DeleteChatRecordTask(imRoomId, messageSeqList, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, bodyLength: Long) {
                val code = result.getCode()
                if (code == 0) {
                    logBuilder.append("，删除消息成功")
                } else {
                    logBuilder.append("，删除消息失败 code = $code，msg = ${result.getMsg() ?: ""}")
                }
                Logger.i("VirtualCharacterImpl", logBuilder.toString(), true)
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
                logBuilder.append("，删除消息失败：${e?.message ?: ""}")
                Logger.i("VirtualCharacterImpl", logBuilder.toString(), true)
            }
        })
        ReaderTaskHandler.getInstance().addTask(netTask)
    }

    override fun clearChatRoom(imRoomId: String?) {
        if (imRoomId.isNullOrEmpty()) {
            return
        }
        // Hiding the room from the recent-chat list is fire-and-forget; success and failure only
        // produce a log line.
        val netTask = HideRecentChatTask(imRoomId, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, bodyLength: Long) {
                if (result.getCode() == 0) {
                    Logger.i("VirtualCharacterImpl", "隐藏最近在聊成功，roomId = $imRoomId", true)
                } else {
                    Logger.i("VirtualCharacterImpl", "隐藏最近在聊失败 code ！=0，roomId = $imRoomId", true)
                }
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
                Logger.i("VirtualCharacterImpl", "隐藏最近在聊失败，，roomId = $imRoomId，errorMsg = ${e?.message}", true)
            }
        })
        ReaderTaskHandler.getInstance().addTask(netTask)
    }

    override fun reviewCharacter(imRoomId: String?, callback: ICommonCallback?) {
        // Unlike clearChatRoom, a missing id is reported to the callback as onError(-1).
        if (imRoomId.isNullOrEmpty()) {
            callback?.onError(-1, "参数错误")
            return
        }
        // Queues QuitStoryTask and reports success or the server's code and message.
        val netTask = QuitStoryTask(imRoomId, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, bodyLength: Long) {
                val code = result.getCode()
                if (code == 0) {
                    Logger.i("VirtualCharacterImpl", "退出故事成功", true)
                    callback?.onSuccess()
                } else {
                    val msg = result.getMsg() ?: "网络错误，请稍后重试"
                    Logger.i("VirtualCharacterImpl", "退出故事失败：$msg", true)
                    callback?.onError(code, msg)
                }
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
                Logger.i("VirtualCharacterImpl", "退出故事失败：${e?.message}", true)
                callback?.onError(-1, e?.message)
            }
        })
        ReaderTaskHandler.getInstance().addTask(netTask)
    }

    override fun submitFeedback(imRoomId: String?, callback: ICommonCallback?) {
        // An empty id returns without any request or callback.
        if (imRoomId.isNullOrEmpty()) {
            return
        }
        val netTask = ReEnterDreamTask(imRoomId, object : ReaderJSONNetTaskListener {
            // result is declared non-null in this listener, unlike the nullable signature in most
            // of the other listeners.
            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String, bodyLength: Long) {
                val code = result.getCode()
                if (code == 0) {
                    Logger.i("VirtualCharacterImpl", "重新入梦成功", true)
                } else {
                    // Only codes 11000 to 11999 carry a message to the caller. Code 11005 with a
                    // server msg passes that msg on, 11005 without one gives the fallback text,
                    // and code 500 gives an empty string.
                    val msg = if (code in 11000..11999) {
                        result.getMsg() ?: "重新入梦失败，请稍后重试"
                    } else {
                        ""
                    }
                    Logger.i("VirtualCharacterImpl", "重新入梦失败 msg = $msg", true)
                    callback?.onError(code, msg)
                }
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
                Logger.i("VirtualCharacterImpl", "重新入梦失败", true)
                // Connection errors always pass -1 with the fixed retry text, not the exception
                // message.
                callback?.onError(-1, "重新入梦失败，请稍后重试")
            }
        })
        ReaderTaskHandler.getInstance().addTask(netTask)
    }

    override fun isVirtualCharacterEnabled(): Boolean {
        val lastVisitVcTime = VCLocalConfig.getLastVisitVcSquare()
        Logger.i(TAG, "[isVisitedVirtualCharacter] lastTime = $lastVisitVcTime", true)
        // Returns true only when VCLocalConfig reports a last visit time of exactly 0L; any stored
        // non-zero time gives false.
        return lastVisitVcTime == 0L
    }

    override fun openChangeWordDialog(
        imRoomId: String?,
        messageSeq: Long?,
        status: Boolean?,
        guid: Long?,
        opList: List<Choice>?,
        callback: IChangeWordCallback?
    ) {
        // All five arguments must be non-null; otherwise nothing is sent and the callback is never
        // called.
        if (imRoomId != null && messageSeq != null && status != null && guid != null && opList != null) {
            val netTask = GroupchatChangeTask(imRoomId, messageSeq, status, guid, opList, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String, bodyLength: Long) {
                    // The raw body is parsed directly, so a non-JSON body makes the JSONObject
                    // constructor throw JSONException. optInt returns 0 when "code" is absent,
                    // which takes the success branch.
                    val jsonObject = JSONObject(result)
                    val resultCode = jsonObject.optInt("code")
                    val msgTip = jsonObject.optString("msg")
                    if (resultCode == 0) {
                        callback?.onSuccess()
                    } else {
                        callback?.onFailed(resultCode, msgTip)
                    }
                }

                override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
                    // When e is null, Kotlin's toString on a nullable gives the text "null".
                    callback?.onFailed(-1, e.toString())
                }
            })
            ReaderTaskHandler.getInstance().addTask(netTask)
        }
    }

    override fun openCharacterShare(activity: Activity?, characterId: String?, sourceId: String?, dreamChannel: Int?) {
        val bundle = Bundle()
        // Always opens the memory list; a null dreamChannel is sent as chat type 0.
        bundle.putInt("request_type", REQUEST_TYPE_MY_MEMORY)
        bundle.putString("request_character_id", characterId)
        bundle.putString("request_room_id", sourceId)
        bundle.putInt("request_chat_type", dreamChannel ?: 0)

        val title: String
        // An empty characterId gives the "all dreams" title and the ai_my_memory_page pdid.
        // Otherwise channel 4 gets the dream-house title and every other channel the "Ta's dreams"
        // title, both with ai_character_memory_page.
        if (TextUtils.isEmpty(characterId)) {
            title = "全部梦境"
            bundle.putString("pdid", "ai_my_memory_page")
        } else {
            title = if (dreamChannel == 4) {
                "梦屋梦境"
            } else {
                "Ta的梦境"
            }
            bundle.putString("pdid", "ai_character_memory_page")
        }

        // activity may still be null here; it is passed on unchanged.
        VCDataListActivity.launch(activity, title, bundle)
    }

    override fun openVirtualCharacterHome(activity: Activity?) {
        // A null activity is logged as an error and nothing opens.
        if (activity == null) {
            Logger.e(TAG, "openMyCreatedList failed.", true)
            return
        }

        val bundle = Bundle()
        bundle.putInt("request_type", REQUEST_TYPE_MY_CHARACTER)
        bundle.putString("pdid", "ai_my_character_page")
        VCDataListActivity.launch(activity, "全部梦中人", bundle)
    }

    override fun loadMemoryDetail(memoryId: String, memoryDetailCallback: IMemoryDetailCallback) {

        val netTask = GetMemoryDetailTask(memoryId, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, bodyLength: Long) {
                val code = result.getCode()
                if (code == 0) {
                    // The parsed VcMemoryDetailBean is handed over as parseData returns it.
                    memoryDetailCallback.onSuccess(result.parseData(VcMemoryDetailBean::class.java))
                } else {
                    val msg = result.getMsg() ?: "网络错误，请稍后重试"
                    memoryDetailCallback.onError(code, msg)
                }
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
                Logger.i("VirtualCharacterImpl", "获取记忆详情失败", true)
                // Connection failures use code -1 and the exception message, which may be null.
                memoryDetailCallback.onError(-1, e?.message)
            }

        })
        ReaderTaskHandler.getInstance().addTask(netTask)
    }

    private fun onAgreeClick(
        activity: Activity,
        bean: IslandAgreementBean?,
        dialog: VCAgreementDialog?,
        callback: ICommonCallback?
    ) {
        // When offline, a toast is shown and the dialog stays open, so the user can tap agree
        // again; the callback is not called.
        if (!YWNetUtil.isNetworkAvailable(activity)) {
            ReaderToast.makeTextWithMessage(activity, "网络异常，请检查网络", Toast.LENGTH_SHORT).show()
            return
        }
        // A null bean or lastVersion is sent as version 0.
        requestSignAgreement(bean?.lastVersion ?: 0, activity, dialog, callback)
    }

    private fun onRejectClick(dialog: VCAgreementDialog?, callback: ICommonCallback?) {
        // The dialog is dismissed before the caller hears the refusal as onError(-1).
        dialog?.dismiss()
        callback?.onError(-1, "拒绝筑梦岛用户协议")
    }

    private fun requestSignAgreement(lastVersion: Int, activity: Activity?, dialog: VCAgreementDialog?, callback: ICommonCallback?) {
        val task = SignIslandAgreementTask(lastVersion, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, bodyLength: Long) {
                // Both listener methods switch to the UI thread because they dismiss the dialog
                // and show toasts. A null activity means neither handler runs and the callback
                // never fires.
                activity?.runOnUiThread {
                    handleSignResult(result, lastVersion, dialog, callback, activity)
                }
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                activity?.runOnUiThread {
                    showNetErrorToast(activity, lastVersion, e)
                }
            }
        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    private fun handleSignResult(result: String?, lastVersion: Int, dialog: VCAgreementDialog?, callback: ICommonCallback?, activity: Activity) {
        if (0 == result.getCode()) {
            Logger.i(TAG, "签署筑梦岛协议成功，lastVersion = $lastVersion", true)
            // postValue may be called from any thread; observers of this key learn that the
            // agreement is signed before the dialog closes and the caller gets onSuccess.
            LiveDataBus.getInstance().with("virtual_character:vc_signed_island_agreement", Boolean::class.java).postValue(true)
            dialog?.dismiss()
            callback?.onSuccess()
        } else {
            // On a non-zero code the dialog stays open and the callback is not called, so the user
            // can retry.
            ReaderToast.makeTextWithMessage(activity, "网络异常，请检查网络", Toast.LENGTH_SHORT).show()
            Logger.i(TAG, "签署筑梦岛协议失败 code ！=0，lastVersion = $lastVersion", true)
        }
    }

    private fun showNetErrorToast(activity: Activity?, lastVersion: Int, e: Exception?) {
        // Connection errors leave the dialog open and the callback uncalled; only a toast and a
        // log line record the failure.
        ReaderToast.makeTextWithMessage(activity, "网络异常，请检查网络", Toast.LENGTH_SHORT).show()
        Logger.i("VirtualCharacterImpl", "签署筑梦岛协议失败，lastVersion = $lastVersion，errorMsg = ${e?.message}", true)
    }
}
