/*
 * Maps in-app route URLs for the virtual-chat feature to screens, sheets and dialogs, extending
 * the shared URLServer base. initValidActions registers the action names this server answers to,
 * and parserURL switches on the parsed path, reads string values from params and opens the
 * matching UI from bindActivity. Most branches return true once the path is recognised, even when
 * required values are missing and nothing opens. False comes back for a null or unrecognised path,
 * and for the two branches that refuse to run when the user is not logged in.
 */
package com.xx.reader.virtualcharacter.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.qurl.URLServer
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.view.ReaderToast
import com.xx.reader.virtualcharacter.EnterVirtualChatRoomUtil
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi
import com.xx.reader.virtualcharacter.ui.create.activity.CharacterEditActivity
import com.xx.reader.virtualcharacter.ui.data.SingleChatInfo
import com.xx.reader.virtualcharacter.ui.dream.DreamDetailActivity
import com.xx.reader.virtualcharacter.ui.group.GroupChatCreateActivity
import com.xx.reader.virtualcharacter.ui.group.LoadGroupMemorySheet
import com.xx.reader.virtualcharacter.ui.mine.VCDataListActivity
import com.xx.reader.virtualcharacter.ui.prop.fragment.ChatPropSheet
import com.xx.reader.virtualcharacter.ui.prop.fragment.ChooseCharacterUsePropDialog
import com.xx.reader.virtualcharacter.ui.search.SearchActivity
import com.xx.reader.virtualcharacter.ui.story.StoryDetailActivity
import com.xx.reader.virtualcharacter.ui.story.create.StoryCreateActivity
import com.xx.reader.virtualcharacter.ui.story.create.StoryEditActivity
import com.xx.reader.virtualcharacter.ui.transfer.ChatTransferActivity
import com.ixlefen.baseutil.ext.isActivityAlive
import com.ixlefen.component.router.YWRouter
import java.net.URLDecoder

class URLServerOfVirtualChat(
    activity: Activity?,
    url: String?,
    referer: String?
) : URLServer(activity, url, referer) {

    companion object {}

    /**
     * Adds this server's action names to the list the base class passes in; a null list is
     * skipped, so no names are registered.
     */
    override fun initValidActions(supportedNamesList: MutableList<String>?) {
        supportedNamesList?.apply {
            add("chatList")
            add("chat")
            add("characterList")
            add("memoryList")
            add("characterEdit")
            add("characterCreate")
            add("character_load_memory")
            add("createChatGroup")
            add("virtualChat")
            add("loadGroupMemory")
            add("createStory")
            add("storyDetail")
            add("storyList")
            add("search")
            add("chatPropPanel")
            add("chooseCharacterUseProp")
            add("dreamDetail")
            add("migration") // 迁移
        }
    }

    /**
     * Each branch reads its own query keys, all of which may be absent, so values default to empty
     * strings or 0. A true result means the path was handled here, not that a screen actually
     * opened.
     */
    override fun parserURL(): Boolean {
        when (path ?: return false) {
            "migration" -> {
                // Without a login the migration screen is not started and false is returned.
                if (!LoginManager.isLogin()) {
                    Logger.w("URLServerOfVirtualChat", "not login, return", true)
                    return false
                }
                val intent = Intent(bindActivity, ChatTransferActivity::class.java)
                bindActivity.startActivity(intent)
                return true
            }
            "chatList" -> {
                // A missing or non-numeric appID, such as "abc", becomes 0 through the null
                // default or the caught parse exception. That 0 then blocks the jump below.
                val appId = try {
                    params?.get("appID")?.toInt() ?: 0
                } catch (e: Exception) {
                    0
                }
                val userSign = params?.get("userSign") ?: ""
                val userId = params?.get("userID") ?: ""
                Logger.i("URLServerOfVirtualChat", "跳转到会话列表页面")
                // All three values are needed. With appID=0 or an empty userID nothing opens, yet
                // the path still counts as handled.
                if (appId != 0 && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userSign)) {
                    EnterVirtualChatRoomUtil.jumpToVirtualCharacterChatList(bindActivity, appId, userId, userSign)
                }
                return true
            }

            "chat" -> {
                val characterId = params?.get("characterId") ?: ""
                val memoryId = params?.get("memoryID") ?: ""
                val chatRoomId = params?.get("roomId") ?: ""
                Logger.i("URLServerOfVirtualChat", "跳转到聊天室页面")
                // Only characterId is required; memoryID and roomId may be empty strings when
                // passed on.
                if (!TextUtils.isEmpty(characterId)) {
                    EnterVirtualChatRoomUtil.jumpToVirtualCharacterChat(
                        bindActivity,
                        characterId,
                        memoryId,
                        chatRoomId
                    )
                }
                return true
            }

            "virtualChat" -> {
                val characterIds = params?.get("characterIds") ?: ""
                val chatRoomId = params?.get("roomId") ?: ""
                val memoryBookId = params?.get("memoryID") ?: ""
                val storyId = params?.get("storyId") ?: ""
                Logger.i(
                    "URLServerOfVirtualChat",
                    "跳转到聊天室页面，characterIds = $characterIds, roomId = $chatRoomId, memoryBookId = $memoryBookId, storyId = $storyId",
                    true
                )
                // The chat opens if either characterIds or roomId is present. For example,
                // characterIds="" with roomId="r1" passes this check, and only both empty stops
                // it.
                if (TextUtils.isEmpty(characterIds) && TextUtils.isEmpty(chatRoomId)) {
                    return true
                }
                EnterVirtualChatRoomUtil.jumpToVirtualCharacterChat(
                    bindActivity,
                    characterIds,
                    memoryBookId,
                    chatRoomId,
                    storyId
                )
                return true
            }

            "loadGroupMemory" -> {
                val roomId = params?.get("curRoomId") ?: ""
                // The memoryID query value is passed in the characterId argument position of the
                // room query.
                val characterId = params?.get("memoryID") ?: ""
                // The lookup finishes later in a callback, so this branch returns true before any
                // result arrives.
                EnterVirtualChatRoomUtil.querySameCharacterRoomList(bindActivity, characterId, roomId) { result ->
                    if (bindActivity.isActivityAlive()) {
                        bindActivity?.runOnUiThread {
                            // On success (code 0 with data), a room list opens the memory sheet,
                            // which needs a FragmentActivity. Otherwise the returned qurl is run
                            // as a new route. Any other result shows the server message as a
                            // toast.
                            if (result.code == 0 && result.data != null) {
                                if (result?.data?.room != null) {
                                    (bindActivity as? FragmentActivity)?.let {
                                        LoadGroupMemorySheet.newInstance(result.data?.room!!)
                                            .show(it.supportFragmentManager, "LoadGroupMemorySheet")
                                    }
                                } else {
                                    URLCenter.excuteURL(bindActivity, result.data?.qurl)
                                }
                            } else {
                                ReaderToast.makeTextWithMessage(
                                    this.bindActivity,
                                    result.msg,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
                return true
            }

            "characterList" -> {
                Logger.i("URLServerOfVirtualChat", "跳转到虚拟人物列表", true)
                // The character home is opened through the router-provided API rather than by
                // starting an activity here.
                val vcService = YWRouter.getProvider(IVirtualCharacterApi::class.java)
                vcService.openVirtualCharacterHome(bindActivity)
                return true
            }

            "characterCreate" -> {
                Logger.i("URLServerOfVirtualChat", "跳转到虚拟人物创建", true)
                return true
            }

            "characterEdit" -> {
                val roleId = params?.get("characterId") ?: ""
                // A missing or non-numeric picSpec, such as "x", falls back to 0. roleId may be
                // empty and is still passed to the edit screen.
                val picSpec = params?.get("picSpec")?.toIntOrNull() ?: 0
                Logger.i(
                    "URLServerOfVirtualChat",
                    "跳转到虚拟人物编辑 characterId = $roleId picSpec = $picSpec",
                    true
                )
                CharacterEditActivity.startActivity(bindActivity, roleId, picSpec)
                return true
            }

            "memoryList" -> {
                val roleId = params?.get("characterId") ?: ""
                Logger.i("URLServerOfVirtualChat", "跳转到记忆簿 characterId = $roleId", true)
                val vcService = YWRouter.getProvider(IVirtualCharacterApi::class.java)
                // Only the character id is supplied; the other two arguments are fixed at null and
                // 0.
                vcService.openCharacterShare(bindActivity, roleId, null, 0)
                return true
            }

            "createChatGroup" -> {
                Logger.i("URLServerOfVirtualChat", "跳转到群聊创建", true)
                val myAvatarUrl = params?.get("myAvatar") ?: ""
                // Both display names are URL-decoded, so "a%20b" or "a+b" becomes "a b". The
                // avatar URLs and ids are used exactly as received.
                val myName = URLDecoder.decode(params?.get("myName") ?: "")
                val myId = params?.get("myId") ?: ""
                val otherAvatarUrl = params?.get("otherAvatar") ?: ""
                val otherName = URLDecoder.decode(params?.get("otherName") ?: "")
                val otherId = params?.get("otherId") ?: ""
                val groupData = SingleChatInfo(
                    myAvatarUrl,
                    myName,
                    myId,
                    otherAvatarUrl,
                    otherName,
                    otherId
                )
                GroupChatCreateActivity.startActivity(bindActivity, groupData)
                return true
            }

            "createStory" -> {
                val characterId = params?.get("characterId") ?: ""
                val storyId = params?.get("storyId") ?: ""
                Logger.i("URLServerOfVirtualChat", "跳转到创建或编辑小剧场 characterId = $characterId storyId = $storyId", true)
                // A non-empty storyId opens the editor for that story. Otherwise the create screen
                // opens for characterId, which may itself be empty.
                if (!TextUtils.isEmpty(storyId)) {
                    StoryEditActivity.start(bindActivity, storyId)
                } else {
                    StoryCreateActivity.start(bindActivity, characterId)
                }
                return true
            }

            "storyList" -> {
                // The list screen gets a fixed title and a bundle whose request_type is 2; no
                // query values are read here.
                val bundle = Bundle()
                bundle.putInt("request_type", 2)
                VCDataListActivity.launch(
                    bindActivity,
                    "全部小剧场",
                    bundle
                )
                return true
            }

            "storyDetail" -> {
                val showComment = params?.get("showComment") ?: ""
                val showCommentEditor = params?.get("showCommentEditor") ?: ""
                val storyId = params?.get("storyId") ?: ""
                Logger.i("URLServerOfVirtualChat", "跳转到故事详情页 showComment = $showComment storyId = $storyId showCommentEditor = $showCommentEditor", true)
                // A story id is required. Each flag is true only when its value is exactly "1", so
                // "true" or "yes" count as false.
                if (!TextUtils.isEmpty(storyId)) {
                    StoryDetailActivity.start(bindActivity, storyId, TextUtils.equals(showComment, "1"), TextUtils.equals(showCommentEditor, "1"))
                }
                return true
            }

            "search" -> {
                val keyword = params?.get("keyword") ?: ""
                val tagId = params?.get("tagId") ?: ""
                // Only the keyword is URL-decoded; tagId reaches the search screen unchanged.
                val decodeKey = URLDecoder.decode(keyword)
                Logger.i("URLServerOfVirtualChat", "跳转到搜索页 keyword = $keyword decodedKey = $decodeKey", true)
                SearchActivity.start(bindActivity, decodeKey, tagId)
                return true
            }

            "chatPropPanel" -> {
                // tab falls back to 0 when missing or non-numeric. roomId and characterIds are
                // passed as raw strings.
                val tab = params?.get("tab")?.toIntOrNull() ?: 0
                val characterIds = params?.get("characterIds") ?: ""
                val roomId = params?.get("roomId") ?: ""
                Logger.i("URLServerOfVirtualChat", "跳转到聊天室道具面板 tab:$tab characterIds:$characterIds roomId:$roomId", true)
                (bindActivity as? FragmentActivity)?.let {
                    val sheet = ChatPropSheet.newInstance(
                        tab,
                        roomId,
                        characterIds
                    )
                    sheet.show(it.supportFragmentManager, "ChatPropSheet")
                }
                return true
            }

            "chooseCharacterUseProp" -> {
                val picSpec = params?.get("picSpec")?.toIntOrNull() ?: 0
                Logger.i("URLServerOfVirtualChat", "选择梦中人使用道具弹窗 picSpec = $picSpec",true)
                // Login is checked through the router's login provider. A null provider counts as
                // not logged in, so the dialog is refused and false returned.
                val loginProvider = YWRouter.getProvider(ILoginClientApi::class.java)
                if (loginProvider?.isLogin() != true) {
                    Logger.w("URLServerOfVirtualChat", "not login, return", true)
                    return false
                }
                (bindActivity as? FragmentActivity)?.let {
                    val sheet = ChooseCharacterUsePropDialog.newInstance(picSpec)
                    sheet.show(it.supportFragmentManager, "ChooseCharacterUsePropDialog")
                }
                return true
            }

            "dreamDetail" -> {
                // Both values stay nullable and are handed over as they are. The dream id comes
                // from the curRoomId query key.
                val memoryId = params?.get("memoryId")
                val dreamId = params?.get("curRoomId")
                DreamDetailActivity.start(bindActivity, memoryId, dreamId)
                return true
            }

        }
     // Reached only for a path that matches no branch above.
     return false
    }

}
