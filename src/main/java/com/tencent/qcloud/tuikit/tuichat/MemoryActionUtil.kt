/*
 * Static bridges from the chat UI into the virtual-character module, which is looked up through
 * YWRouter at "/virtualcharacter/api" on every call. Each method catches any exception from the
 * lookup or the call and only logs it, so callers get no failure signal. saveMemory first turns
 * chat messages into upload memory items and then opens the chat room with them. reEnterDream
 * forwards to submitFeedback, and toMemoryListPage forwards to openCharacterShare.
 */
package com.tencent.qcloud.tuikit.tuichat

import android.app.Activity
import android.content.Context
import com.qq.reader.component.logger.Logger
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog
import com.xx.reader.virtualcharacter.api.ICommonCallback
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi
import com.xx.reader.virtualcharacter.bean.UploadMemoryBean
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import com.ixlefen.component.router.YWRouter

class MemoryActionUtil {

    companion object {

        private val TAG = "MemoryActionUtil"

        @JvmStatic
        fun saveMemory(
            context: Context?, characterId: String?, data: List<XxChatCharacterBean?>?,
            selectIndex: Int, roomId: String?, dialogues: Int?,
            messageInfos: List<TUIMessageBean>?
        ) {
            // Stays empty when messageInfos is null, so openChatRoom still gets a non-null list.
            val items = ArrayList<UploadMemoryBean.MemoryItem>()

            messageInfos?.forEach { msg ->
                val s = msg.selectText
                // Role code 1 marks the local user's own messages, and 2 marks everyone else's.
                val roleType = if (msg.isSelf) 1 else 2
                val seq = msg.sender
                val name = msg.userDisplayName
                // The time is scaled by 1000 and stringified, so 42 becomes "42000".
                val tm = (msg.messageTime * 1000).toString()

                val memoryItem = UploadMemoryBean.MemoryItem(s, roleType, seq, name, tm, msg.isSelf)
                Logger.i(TAG, "memoryItem = $memoryItem")
                items.add(memoryItem)
            }

            try {
                val api = YWRouter.getProviderByPath(
                    "/virtualcharacter/api",
                    IVirtualCharacterApi::class.java
                )
                // filterNotNull drops null characters from the list, while a null list stays null.
                api.openChatRoom(context, characterId, data?.filterNotNull(), selectIndex, roomId, dialogues, items)
            } catch (e: Exception) {
                TUIChatLog.i(TAG, "error:" + e.message)
            }
        }

        @JvmStatic
        fun reEnterDream(roomId: String, callback: ICommonCallback?) {
            try {
                val api = YWRouter.getProviderByPath(
                    "/virtualcharacter/api",
                    IVirtualCharacterApi::class.java
                )
                // On the exception path the callback is never invoked.
                api.submitFeedback(roomId, callback)
            } catch (e: Exception) {
                TUIChatLog.i(TAG, "error:" + e.message)
            }
        }

        @JvmStatic
        fun toMemoryListPage(activity: Activity, characterId: String, roomId: String, selectIndex: Int) {
            try {
                val api = YWRouter.getProviderByPath(
                    "/virtualcharacter/api",
                    IVirtualCharacterApi::class.java
                )
                api.openCharacterShare(activity, characterId, roomId, selectIndex)
            } catch (e: Exception) {
                TUIChatLog.i(TAG, "error:" + e.message)
            }
        }

    }

}
