/*
 * Holds one followed author's ids, name, intro, image URL, reminder and jump schema as nullable
 * properties that start as null, so a missing value reads as null.
 */
package com.xx.reader.main.usercenter.follow

import com.xx.reader.common.IgnoreProguard

class FollowAuthor : IgnoreProguard() {
    var uguid: Long? = null
    var authorId: Long? = null
    var name: String? = null
    var intro: String? = null
    var imgUrl: String? = null
    var reminder: String? = null
    var jumpSchema: String? = null
}
