/*
 * Routes virtual-character actions: home goes to openRoleHome, list to openRoleBookList, and
 * chatRoom to EnterChatRoomUtil.jumpToChatRoom. Missing parameters become empty strings or -1
 * rather than stopping the jump. The one exception is chatRoom, which skips the jump for an empty
 * cbid. Each registered action returns true even when nothing opens.
 */
package com.qq.reader.common.qurl.impl

import android.app.Activity
import android.text.TextUtils

import com.qq.reader.common.qurl.URLServer
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.component.logger.Logger
import com.xx.reader.ugc.role.EnterChatRoomUtil

/**
 *
 * 虚拟人物相关qurl
 *
 */
class URLServerOfRole(activity : Activity?, serverAction : String?, params : String?):URLServer(activity, serverAction, params) {
    companion object{
        private const val ACTION_HOME = "home"
        private const val ACTION_LIST = "list"
        private const val ACTION_CHAT_ROOM = "chatRoom"
    }
    override fun initValidActions(list: MutableList<String>?) {
        list?.apply {
            add(ACTION_HOME)
            add(ACTION_LIST)
            add(ACTION_CHAT_ROOM)
        }
    }

    override fun parserURL(): Boolean {

        when(getServerAction()) {
            ACTION_HOME -> {
                // 首页
                getParameterMap()?.let {
                    val id = it["id"] ?: ""
                    val tab = it["tab"] ?: ""
                    // A from value that is not a number, such as "abc", is caught and becomes -1,
                    // as does a missing one.
                    val from = try {
                        it["from"]?.toInt() ?: -1
                    } catch (e : Exception) {
                        -1
                    }
                    JumpActivityUtil.openRoleHome(getBindActivity(), id, tab, from)
                }
                return true
            }

            ACTION_LIST -> {
                // 书籍列表页
                val cbid = getParameterMap()?.get("cbid") ?: ""
                JumpActivityUtil.openRoleBookList(getBindActivity(), cbid)
                return true
            }

            ACTION_CHAT_ROOM -> {
                // 聊天室页
                Logger.i("URLServerOfRole", "跳转到聊天室页面")
                val cbid = getParameterMap()?.get("cbid") ?: ""
                // An empty cbid skips the jump, but the action still returns true.
                if (!TextUtils.isEmpty(cbid)) {
                    EnterChatRoomUtil.jumpToChatRoom(getBindActivity(), cbid)
                }
                return true
            }

            else -> return false
        }
    }
}
