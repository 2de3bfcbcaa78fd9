/*
 * Holds one role's main page data: base profile, tabs, fan club, popularity rank list and chat
 * room, each in a nested holder class with mostly nullable fields. The holders carry no logic
 * beyond storage. Heart and BaseInfo keep their Int flags private and expose them through paired
 * get and set methods that read or write the field directly. Status codes for the role are kept as
 * constants in the companion object.
 */
package com.xx.reader.ugc.role.bean

import com.xx.reader.common.IgnoreProguard
import java.io.Serializable
import java.util.ArrayList

class RoleMainInfo(
    var baseInfo: BaseInfo?,
    var tabList: List<Tab>?,
    var bookFanClub: BookFanClub?,
    var rank: RankList?,
    var chatRoom: ChatRoom?
) : Serializable {

    /**
     * isFirstHeartToday is an Int flag, not a Boolean, so callers compare numbers; mixedState is
     * the only Boolean here.
     */
    class Heart(
        private var isFirstHeartToday: Int?,
        var totalHeart: Int?,
        var mixedState: Boolean?
    ) :
        IgnoreProguard(), Serializable {
        /**
         * Returns the stored value unchanged, including null when the server omitted it.
         */
        fun isFirstHeartToday(): Int? {
            return isFirstHeartToday
        }

        fun setFirstHeartToday(isFirstHeartToday: Int?) {
            this.isFirstHeartToday = isFirstHeartToday
        }
    }

    /**
     * Only the share fields, rank, isShowRank and heart have defaults; every other parameter must
     * be passed, even when null. cbid is a non-null Long here, while BookFanClub stores cbid as a
     * String.
     */
    class BaseInfo(
            var roleId:String?,
            var nickname:String?,
            var iconUrl:String?,
            var fansCount:Int?,
            var intro: String?,
            var popularityValue: Int?,
            var nextPopularityValue: Int?,
            var myPopularityValue: Int?,
            var nextRightName: String?,
            var audioUrl: String?,
            var cv: String?,
            var imgUrl: String?,
            var sex: Int?,
            var audioText: String?,
            var shareUnlockPercent: String?,
            var fileInfoList: ArrayList<fileInfo>?,
            var cbid:Long,
            //人气榜单
            var rankQurl : String?,
            var allUnlock: Int?,
            var shareQurl:String? = "",
            var shareRoleImgUrl:String? = "",
            var shareRoleImgWidth:Int? = 0 ,
            var shareRoleImgHeight:Int? = 0,
            var userIconUrl:String?,
            private var isBirthday : Int? ,
            var rank: Int? = 0,
            var roleTypeName: String?,
            var roleRankDesc : String?,
            var roleRankQurl : String?,
            private var isShowRank : Int? = 0,
            var heart : Heart? = null
) : IgnoreProguard(), Serializable {
        /**
         * 今天是否生日
         */
        fun isBirthday(): Int? {
            return this.isBirthday
        }

        /**
         * The parameter is stored as is, so null clears the flag.
         */
        fun setBirthday(isToady: Int?) {
            this.isBirthday = isToady
        }

        fun isShowRank(): Int? {
            return this.isShowRank
        }

        fun setShowRank(isShowRank: Int?) {
            this.isShowRank = isShowRank
        }
    }

    class Tab(
        var id: Int,
        var route: String?,
        var desc: String?
    ) : Serializable {
        companion object {
            private const val TAB_DOCUMENT = 1
            private const val TAB_SUPPORT = 2

            /**
             * Returns 1, the Tab.id value for the document tab; the constant itself stays private,
             * so callers go through this method.
             */
            fun getTabDocument(): Int {
                return TAB_DOCUMENT
            }
        }

    }

    class BookFanClub(
        var cbid: String?,
        var coverUrl: String?,
        var qurl: String?,
        var desc: String?
    ) : IgnoreProguard(), Serializable

    class RankList(
        var userCount: Int,
        var myPopularityValue: Int,
        var qurl: String?,
        var rankList: List<Rank>?
    ) : IgnoreProguard() {

        class Rank(
            var guid: String?,
            var iconUrl: String?
        ) : IgnoreProguard(), Serializable
    }

    /**
     * Each entry pairs a desc with a text, and BaseInfo.fileInfoList holds a list of them.
     */
    class fileInfo(
            var desc: String?,
            var text: String?
    ) : Serializable

    class ChatRoom(
        var title: String?
    ) : IgnoreProguard(), Serializable

    /**
     * The codes are 1 and 3 through 8, and no two share a value.
     */
    companion object {
        const val STATUS_LOCK_NOT_ONLINE_NOT_ARRIVE = 1
        const val STATUS_LOCK_ONLINE_ARRIVE = 6
        const val STATUS_LOCK_NOT_ONLINE_ARRIVE = 5
        const val STATUS_OFFICIAL_UNLOCK_NOT_ONLINE_ARRIVE = 7
        const val STATUS_OFFICIAL_UNLOCK_NOT_ONLINE_NOT_ARRIVE = 3
        const val STATUS_OFFICIAL_UNLOCK_ONLINE_ARRIVE = 8
        const val STATUS_OFFICIAL_UNLOCK_ONLINE_NOT_ARRIVE = 4

    }
}
