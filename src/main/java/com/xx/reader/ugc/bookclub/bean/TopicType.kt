/*
 * Holds a two-level list of post types, where each first-level type carries its own second-level
 * tags and both levels keep a mutable selected flag.
 */
package com.xx.reader.ugc.bookclub.bean

import com.xx.reader.common.IgnoreProguard

data class TopicType(
    var postTypeList: List<FirstLevelType>? = null
) : IgnoreProguard() {
    data class FirstLevelType (
        var postType: Int,
        var typeName: String?,
        var postTag: String?,
        var tagList: List<SecondLevelTag>?,
        var selected: Boolean,
        var defaultText: String?
    ) : IgnoreProguard()

    data class SecondLevelTag (
        var postType: Int,
        var subTagId: String?,
        var tagName: String?,
        var selected: Boolean
    ) : IgnoreProguard()


    /**
     * Unlike the other nested types, this is a plain class, with no generated equals or copy.
     */
    class FinalSendTag(
        var postType: Int = 0,
        var postTag: String? = null,
    ) : IgnoreProguard()
}
