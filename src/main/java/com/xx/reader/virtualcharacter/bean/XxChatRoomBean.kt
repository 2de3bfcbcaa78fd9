/*
 * Holds the settings of one chat room with a virtual character, either single or group chat, as a
 * serializable bean whose fields are set from outside. The Int flags chatType, type,
 * hasDeletedCharacter and allowChatAfterDelete are only compared to fixed values through the
 * boolean helpers, so any other value reads as false. copyFromBean refreshes most fields from
 * another bean. getX5String, getCharacterIds and getNewCharacterId turn characterList into
 * comma-separated id strings, and getX5String also packs the room id, chat type and bubble id into
 * JSON.
 */
package com.xx.reader.virtualcharacter.bean

import org.json.JSONException
import org.json.JSONObject

class XxChatRoomBean: java.io.Serializable {

    //角色Id
    var characterId: String? = null

    //角色名称
    var characterName: String? = null

    //用户uid
    var userId: String? = null

    //用户签名Sig ，用于连接腾讯im
    var userSign: String? = null

    //会话ID:即 charRoomId
    var roomId: String? = null

    //显示通知 nullable
    var notification: XxChatNotificationBean? = null

    //回忆条数
    var memoryLimit: Int = 0

    //分享次数
    var shareLimit: Int = 0

    //虚拟角色类型，TYPE_VR_CHAT 为虚拟角色聊天
    var type: Int = 0
        set(value) {
            field = value;
        }

    //腾讯IM id
    var sdkAppId: Int = 0

    var bookId: String? = null

    var allowShare: Int = 0

    var characterQurl: String? = null

    var shareQurl: String? = null
    //可见类型
    var characterVisibleType: Int = 0
    //权限
    var authority: Int = 0
    //当前用户所对应的角色code
    var currentUserRoleCode: Int = 0
    //GROUP_TYPE_SINGLE_CHAT：单聊 GROUP_TYPE_GROUP_CHAT：群聊
    var chatType: Int = 0
    //成员角色列表
    var roleList:List<XxChatRole>? = null

    var groupName: String? = null //群聊名称
    var user : XxChatOwnerBean? = null //用于显示群聊聊天室用户头像
    //群聊设置跳转链接
    var groupRoomSettingUrl: String? = null

    //群主克隆群设置跳转链接
    var leadGroupRoomSettingUrl: String? = null

    //进群角色信息
    var characterList: List<XxChatCharacterBean>? = null

    var createRoomQurl: String? = null

    var showCreateGroup: Boolean = false //是否展示创建群按钮

    var canCreateGroup: Boolean = false

    var storyQurl: String?=null

    var storyTitle: String?=null

    var backgroundUrl:String?=null

    var userIntimate:XxUserIntimateBean?=null

    var agreementDialog:IslandAgreementBean?=null

    var chatBubbles: ChatBubbleDecorationBean?=null

    //开场白
    var chatEgg: ChatEggBean?=null

    var hasDeletedCharacter : Int = 0   // 是否存在已经删除的角色 1:存在 0:不存在

    var allowChatAfterDelete : Int = 0  // 虚拟群聊中存在已删除角色时能否继续聊天:1-可以继续聊天

    val firstCharacterName: String
        get() {
            // Returns an empty string when characterList is null or empty or when its first entry
            // has no name, so callers never get null.
            return characterList?.firstOrNull()?.characterName?:""
        }
    //是否主动发送消息
    var activeSend: Boolean = false

    /**
     * It is nullable even though it starts at 0, so copyFromBean can carry a null over from the
     * source bean.
     */
    var chatFrequencyTime: Long?= 0

    var chatFrequencyTips: String?=null

    var emojiReactEnable: Boolean = true //消息emoji互动开关，默认开启

    /**
     * Only exactly 1 counts as allowed; 0 or any other value returns false.
     */
    fun ableChatAfterDeleted(): Boolean {
        return allowChatAfterDelete == 1
    }

    fun existDeletedCharacter():Boolean{
        return (hasDeletedCharacter == 1)
    }

    /**
     * Compares against the companion constants, where 3 is single chat and 4 is group chat; any
     * other chatType makes both singleChat and groupChat return false.
     */
    fun singleChat():Boolean{
        return (chatType == GROUP_TYPE_SINGLE_CHAT)
    }

    fun groupChat():Boolean{
        return (chatType == GROUP_TYPE_GROUP_CHAT)
    }


    companion object{
        //单聊
        const val GROUP_TYPE_SINGLE_CHAT = 3
        //群聊
        const val GROUP_TYPE_GROUP_CHAT = 4

        //VR虚拟角色
        const val TYPE_VR_CHAT = 1
    }

    fun virtualCharacterChat():Boolean{
        return type == TYPE_VR_CHAT
    }

    /**
     * A null source leaves this bean unchanged. The fields are assigned by reference, so lists and
     * nested beans are shared with the source. userId, userSign, type, sdkAppId, bookId,
     * storyTitle, currentUserRoleCode and roleList are not copied and keep their current values.
     */
    fun copyFromBean(bean: XxChatRoomBean?) {
        bean ?: return
        this.roomId = bean.roomId
        this.characterId = bean.characterId
        this.notification = bean.notification
        this.allowShare = bean.allowShare
        this.characterQurl = bean.characterQurl
        this.characterName = bean.characterName
        this.shareQurl = bean.shareQurl
        this.characterVisibleType = bean.characterVisibleType
        this.authority = bean.authority
        this.memoryLimit = bean.memoryLimit
        this.shareLimit = bean.shareLimit
        this.groupName = bean.groupName
        this.user = bean.user
        this.groupRoomSettingUrl = bean.groupRoomSettingUrl
        this.leadGroupRoomSettingUrl = bean.leadGroupRoomSettingUrl
        this.characterList = bean.characterList
        this.createRoomQurl = bean.createRoomQurl
        this.showCreateGroup = bean.showCreateGroup
        this.chatType = bean.chatType
        this.canCreateGroup = bean.canCreateGroup
        this.storyQurl = bean.storyQurl
        this.backgroundUrl = bean.backgroundUrl
        this.userIntimate = bean.userIntimate
        this.agreementDialog = bean.agreementDialog
        this.chatBubbles = bean.chatBubbles
        this.chatEgg = bean.chatEgg
        this.activeSend = bean.activeSend
        this.chatFrequencyTime = bean.chatFrequencyTime
        this.chatFrequencyTips = bean.chatFrequencyTips
        this.hasDeletedCharacter = bean.hasDeletedCharacter
        this.allowChatAfterDelete = bean.allowChatAfterDelete
        this.emojiReactEnable = bean.emojiReactEnable
    }

    fun getX5String():String{
        val jsonObject = JSONObject()
        try {
            jsonObject.put("from", "character")
            jsonObject.put("room_id", roomId)
            // Only group chat (4) maps to 1; single chat (3) and any other value map to 0.
            if (chatType == GROUP_TYPE_GROUP_CHAT) {
                jsonObject.put("chat_type", 1)
            } else {
                jsonObject.put("chat_type", 0)
            }
            characterList?.let {
                // Null ids become empty slots, so ids a, null, b give "a,,b".
                jsonObject.put("character_id", it.joinToString(",") { if(it.characterId == null) "" else (it.characterId as String)})
            }
            chatBubbles?.let {
                // The key is added only when both a bubble and its id exist.
                it.id?.let {
                    jsonObject.put("chat_bubble_id", it.toLong())
                }
            }
        } catch (e: JSONException) {
            // Any JSONException turns the whole result into an empty string rather than partial
            // JSON.
            e.printStackTrace()
            return ""
        }

        return jsonObject.toString()
    }
    /**
     * Null ids give empty slots and a null list gives an empty string; getNewCharacterId builds
     * the same string.
     */
    fun getCharacterIds(): String {
        return characterList?.joinToString(",") { if(it.characterId == null) "" else (it.characterId ?: "")  } ?: ""
    }

    fun getNewCharacterId(): String {
        return characterList?.joinToString(",") { if(it.characterId == null) "" else (it.characterId ?: "")  } ?: ""
    }
}
