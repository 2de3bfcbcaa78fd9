/*
 * Holds the virtual character module's server endpoint addresses as read-only strings. Each string
 * is a relative path appended to ServerUrl.apiBaseUrl. Top-level values cover chat rooms, memory
 * books, voting and goods, while nested objects group discovery, character creation, stories, the
 * store and memory detail. Each object builds its strings once, on its own first access, so every
 * value keeps the base URL that was current at that moment.
 */
package com.xx.reader.virtualcharacter.net

import com.xx.reader.appconfig.ServerUrl

/**
 * Server endpoints used by the virtual character module.
 */
object VCServerUrl {

    /**
     * No separator is inserted, so each address is exactly apiBaseUrl immediately followed by the
     * path, and the paths carry no leading slash.
     */
    val roomInitUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/initAndGetRoomInfo"

    @JvmField
    val uploadUrlListUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/getUploadUrlListV2"

    /**
     * This is also a static field for Java callers, and its path is the only one here under
     * user/im rather than xxsy/im or im.
     */
    @JvmField
    val transferChatRecordUrl = ServerUrl.apiBaseUrl + "user/im/transferChatRecord"

    val loadMemoryBookUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/loadMemoryBook"

    val createMemoryBookUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/createMemoryBook"

    val delChatMsgUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/delChatMsg"

    val restartUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/restart"

    /**
     * This resolves to the same address as characterMemoryDetailUrl below, yet the two are
     * separate strings, so editing one path leaves the other unchanged.
     */
    val memoryDetailUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/memoryDetail"

    val groupChatUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/groupChat/chat"

    val groupChangeUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/groupChat/change"

    val whisperUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/whisper"

    val dreamEnergiesUrl = ServerUrl.apiBaseUrl + "im/business/goods/dreamEnergies"

    val propsUrl = ServerUrl.apiBaseUrl + "im/business/goods/props"

    val purchaseUrl = ServerUrl.apiBaseUrl + "im/business/goods/purchase"

    val myCharacterListUrl = ServerUrl.apiBaseUrl + "im/character/home/myCharacterListByType"

    val avatarCardInfoUrl = ServerUrl.apiBaseUrl + "xxsy/im/business/avatarCardInfo"

    val characterMemoryDetailUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/memoryDetail"

    /**
     * This holds the same address as Discovery.discoveryMemoryLikeUrl, and the two are defined
     * independently.
     */
    val memoryLikeUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/memoryLike"

    val preVoteUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/preVote"

    val voteUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/vote"

    val dislikeReasonListUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/dislikeReasonList"

    /**
     * H5 is a class rather than an object, so its address sits in a companion object and is read
     * as VCServerUrl.H5.confirmAgreementUrl. The companion is initialized when H5 is first loaded,
     * apart from VCServerUrl's own values.
     */
    class H5 {
        companion object {
            val confirmAgreementUrl = ServerUrl.apiBaseUrl + "xxsy/im/business/confirmAgreement"
        }
    }

    /**
     * Each nested object is initialized on its own first use, so reading a Discovery value does
     * not build the CharacterHome, Story, Store or DreamDetail strings.
     */
    object Discovery {
        val squareUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterDiscovery/square"

        val listCharacterUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterDiscovery/listCharacter"

        val mineUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterDiscovery/mine"

        val myCharacterUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterDiscovery/myCharacter"

        val listMemoryUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterDiscovery/listMemory"

        val chatRoomMemoryListUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/chatRoomMemoryList"

        val discoveryMemoryLikeUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/memoryLike"

        val chatListUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterDiscovery/chatList"

        /**
         * searchResultCopyUrl further down holds this identical address.
         */
        val searchResultUrl = ServerUrl.apiBaseUrl + "im/rec/search/result"

        val groupRoomCreateUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/groupRoomCreate"

        val querySameCharacterRoomListUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/querySameCharacterRoomList"

        val popularUrl = ServerUrl.apiBaseUrl + "im/rec/search/popular"

        val associationUrl = ServerUrl.apiBaseUrl + "im/rec/search/association"

        val searchResultCopyUrl = ServerUrl.apiBaseUrl + "im/rec/search/result"

        val hideRoomUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/hideRoom"
    }

    object CharacterHome {
        val createCharacterLimitUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/createCharacter/limit"

        val autoGenerationUrl = ServerUrl.apiBaseUrl + "im/character/home/baseinfo/autoGeneration"

        val generateImageUrl = ServerUrl.apiBaseUrl + "im/character/home/generateImage"

        val preCreateUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/preCreate"

        val createUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/create"

        val detailUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/detail"

        val preEditUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/preEdit"

        val editUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/edit"

        val tagUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/tag"

        val autoAuditUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/autoAudit"
    }

    object Story {
        val banUrl = ServerUrl.apiBaseUrl + "im/character/story/ban"

        val storyDetailUrl = ServerUrl.apiBaseUrl + "im/character/story/detail"

        val commentLikeUrl = ServerUrl.apiBaseUrl + "im/character/comment/like"

        val deleteCommentUrl = ServerUrl.apiBaseUrl + "im/character/comment/delete"

        val stickyTopUrl = ServerUrl.apiBaseUrl + "im/character/story/stickyTop"

        val createOrEditUrl = ServerUrl.apiBaseUrl + "im/character/story/createOrEdit"

        val editEchoUrl = ServerUrl.apiBaseUrl + "im/character/story/editEcho"

        val createCommentUrl = ServerUrl.apiBaseUrl + "im/character/comment/create"

        val commentListUrl = ServerUrl.apiBaseUrl + "im/character/comment/list"

        val myStoryUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterDiscovery/myStory"

        val exitUrl = ServerUrl.apiBaseUrl + "im/character/story/exit"
    }

    /**
     * Goods detail, use and free-get are grouped here, while dream energies, props and purchase
     * are top-level values under the same im/business/goods prefix.
     */
    object Store {
        val goodsDetailUrl = ServerUrl.apiBaseUrl + "im/business/goods/goodsDetail"

        val useUrl = ServerUrl.apiBaseUrl + "im/business/goods/use"

        val freeGetUrl = ServerUrl.apiBaseUrl + "im/business/goods/freeGet"
    }

    /**
     * These memory paths share the xxsy/im/characterHome prefix with the top-level memoryDetailUrl
     * and memoryLikeUrl.
     */
    object DreamDetail {
        val topMemoryUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/topMemory"

        val memoryOperationUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/memoryOperation"

        val banMemoryUrl = ServerUrl.apiBaseUrl + "xxsy/im/characterHome/banMemory"
    }
}
