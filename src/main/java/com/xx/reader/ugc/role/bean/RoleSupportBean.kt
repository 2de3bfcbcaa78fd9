/*
 * Holds a role's support data: a fan-club card, ratio and heart texts, a heart button status, and
 * a ranking block. Every field is nullable and mutable, so readers must handle null at each level.
 */
package com.xx.reader.ugc.role.bean

import com.xx.reader.common.IgnoreProguard
import java.io.Serializable

/**
 * 助力 bean
 */
class RoleSupportBean(
    var bookFanClub: BookFanClub?,
    var ratioText: String?,
    var heartButtonStatus: Int?,
    var heartText: String?,
    var rank: RankList?) : IgnoreProguard(), Serializable {

    class BookFanClub(
        var cbid: String?,
        var coverUrl: String?,
        var qurl: String?,
        var desc: String?
    ) : IgnoreProguard(), Serializable

    /**
     * Groups the ranking's user count, the current user's popularity value and the ranked entries.
     */
    class RankList(
        var userCount: Int?,
        var myPopularityValue: Int?,
        var qurl: String?,
        var rankList: List<Rank>?): IgnoreProguard() {
        /**
         * Each ranked entry carries only a guid and an icon URL.
         */
        class Rank(var guid: String?,
                   var iconUrl: String?): IgnoreProguard(), Serializable
    }
}
