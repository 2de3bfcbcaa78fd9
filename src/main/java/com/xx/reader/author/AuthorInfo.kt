/*
 * Holds the author header of the author home page; every field is nullable, so a field missing
 * from the answer stays null.
 */
package com.xx.reader.author

import com.xx.reader.common.IgnoreProguard

/**
 * 作者主页的作者信息。rank 为空时按 grade 显示等级；followStatus 0 未关注
 */
class AuthorInfo : IgnoreProguard() {
    var uguid: Long? = null
    var name: String? = null
    var imgUrl: String? = null
    var intro: String? = null
    var ip: String? = null
    var grade: Int? = null
    var rank: Int? = null
    var totalWords: Long? = null
    var totalFans: Long? = null
    var followStatus: Int? = null
}
