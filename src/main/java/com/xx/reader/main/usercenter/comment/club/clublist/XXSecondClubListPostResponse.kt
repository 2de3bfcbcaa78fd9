package com.xx.reader.main.usercenter.comment.club.clublist

import com.xx.reader.common.IgnoreProguard

/**
 * The type of data is Data, and null means absent or unparsed.
 */
class XXSecondClubListPostResponse : IgnoreProguard() {
    var code: Int? = null
    var data: Data? = null
    var msg: String? = null
}
