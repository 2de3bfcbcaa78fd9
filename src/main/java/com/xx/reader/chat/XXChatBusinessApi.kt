/*
 * Connects the chat UI's business callbacks to the reader app. Qurl requests go to URLCenter, and
 * dream and message sharing are forwarded to RoleShareUtil. It is a stateless singleton, so calls
 * may come in any order. Each context parameter is cast to Activity with as?, so a context that is
 * not an Activity reaches RoleShareUtil as null instead of throwing.
 */
package com.xx.reader.chat

import android.app.Activity
import android.content.Context
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.logger.Logger
import com.tencent.qcloud.tuikit.tuichat.IXXBusinessApi
import com.xx.reader.ReaderApplication
import com.xx.reader.ugc.role.bean.RoleChatShareBean
import com.xx.reader.ugc.role.share.RoleShareUtil
import com.xx.reader.virtualcharacter.bean.SingleMemoryBean
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import com.xx.reader.virtualcharacter.bean.XxChatRole

object XXChatBusinessApi : IXXBusinessApi {

    private val TAG = "XXChatBusinessApi"

    override fun executeQurl(context: Context?, qurl: String?) {
        // The context argument is ignored. The URL always runs against the application's current
        // top activity, and the qurl is logged only after execution returns.
        val act = ReaderApplication.getInstance().topAct
        URLCenter.excuteURL(act, qurl)
        Logger.i(TAG, "[executeQurl] invoked. qurl = $qurl",true)
    }

    override fun onDreamShare(
        context: Context?,
        roleId: String?,
        roleName: String?,
        roleDesc: String?
    ) {
        // Nothing is shared when roleId is null. roleName and roleDesc may still be null when
        // forwarded.
        roleId?.let {
            RoleShareUtil.jumpVcChatShareActivity(context as? Activity,it,roleName,roleDesc)
        }
    }

    override fun onMessageShare(
        context: Context?,
        chatId: String?,
        messages: List<SingleMemoryBean>?,
        roles: List<XxChatRole>?,
        title: String?,
        subTitle: String?,
        coverUrl: String?,
        isGroup: Boolean?,
        characters: List<XxChatCharacterBean>?,
        shareType: Int
    ) {
        Logger.i(TAG, "[onMessageShare] invoked. messages = $messages",true)
        // The second constructor argument is always null on this path. The messages are copied
        // into a new mutable list, or stay null when none were given.
        val shareBean = RoleChatShareBean(
            chatId,
            null,
            messages?.toMutableList(),
            roles,
            title,
            subTitle,
            coverUrl,
            isGroup,
            characters,
            shareType
        )
        RoleShareUtil.shareChat(context as? Activity,shareBean)
    }
}
