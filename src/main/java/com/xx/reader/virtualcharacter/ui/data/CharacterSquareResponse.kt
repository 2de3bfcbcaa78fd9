/*
 * Holds the parsed character square page as nested Serializable beans: a top-level code, msg and
 * data, where data groups the recent chats, notice banners and ads, recommended sets, the
 * character list, sort options, tags and an agreement dialog. Every field is nullable or has a
 * default, so a part the server leaves out stays null rather than failing the parse.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

/** The character square page: recent chats, banners and entrances, recommended sets and the character list. */
class CharacterSquareResponse : Serializable {
    /**
     * 0 until the parsed answer sets it.
     */
    var code = 0
    var msg: String? = null
    var data: Data? = null

    class Data : Serializable {
        var chat: ChatData? = null
        var noticeInfo: NoticeInfo? = null
        var recSet: RecSet? = null
        /**
         * Reuses the data type of the character list answer rather than a type of its own.
         */
        var character: CharacterListResponse.Data? = null
        var ext: Ext? = null
        var tagInfo: List<CharacterTag>? = null
        var characterSort: List<CharacterSort>? = null
        var agreementDialog: com.xx.reader.virtualcharacter.bean.IslandAgreementBean? = null
    }

    class ChatData : Serializable {
        var list: List<ChatItem>? = null
        var listQurl: String? = null
        var owner: Owner? = null
    }

    class ChatItem : Serializable {
        var roomName: String? = null
        var qurl: String? = null
        var chatType: Int? = null
        var x5String: String? = null
        var characterList: List<ChatCharacter>? = null
    }

    class ChatCharacter : Serializable {
        var characterId: String? = null
        var avatar: String? = null
    }

    class NoticeInfo : Serializable {
        var banner: List<Banner>? = null
        var ad1: AD? = null
        var ad2: AD? = null
    }

    class Banner : Serializable {
        var adId: String? = null
        var resourceUrl: String? = null
        var destUrl: String? = null
    }

    class AD : Serializable {
        var title: String? = null
        var desc: String? = null
        var destUrl: String? = null
    }

    class RecSet : Serializable {
        var title: String? = null
        var setList: List<RecItem>? = null
    }

    class RecItem : Serializable {
        var collectionId: String? = null
        var title: String? = null
        var backgroundUrl: String? = null
        var nightBackgroundUrl: String? = null
        var destUrl: String? = null
        var vcList: List<VcItem>? = null
    }

    class VcItem : Serializable {
        var characterId: String? = null
        /**
         * Unlike the other fields this one is non-null and starts as an empty string.
         */
        var avatar: String = ""
    }

    class CharacterSort : Serializable {
        var sortName: String? = null
        /**
         * An Int that starts at 0, unlike sortName and sortDesc, which start as null.
         */
        var sortValue: Int = 0
        var sortDesc: String? = null
    }

    /**
     * currentSort is a nullable Int and currentTagName a nullable string.
     */
    class Ext : Serializable {
        var currentSort: Int? = null
        var currentTagName: String? = null
    }
}
