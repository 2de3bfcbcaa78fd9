/*
 * Serializable book club summary with visit and post counts, plus an optional nested fan ranking
 * that holds the fan count, ranking URL and top fan avatars.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookClubDetailModel : Serializable{
    var cbid : String? = null
    var name : String? = null
    var visitCount : Int = 0
    var postCount : Int = 0
    var bookFansRank : BookFansRank? = null

    class BookFansRank : Serializable{
        var fansCount : Int = 0
        var fansRankUrl : String = ""
        var topFansAvatarList : List<String>? = null
    }
}
