/*
 * Extends the base bean with size, like, comment and URL fields. Its explicit equals and hashCode
 * replace the data-class versions and use id, attach, width and height. depthEquals also compares
 * type, counts, selfLike and both URLs, and clone overwrites every field from another image bean.
 */
package com.xx.reader.api.bean.medialine

import androidx.annotation.Keep

@Keep
data class MediaTextImageBean(override var id: Long,
                              override var type: Int,
                              override var attach: Int,
                              var width: Int,
                              var height: Int,
                              var selfLike: Boolean,
                              var likeCount: Int,
                              var commentCount : Int,
                              var url:String,
                              var thumbNailUrl :String) : MediaTextBaseBean(id,type,attach) {
    override fun clone(target:Any?){
        super.clone(target)

        if(target !is MediaTextImageBean){
            return
        }
        width = (target as MediaTextImageBean).width
        height = (target as MediaTextImageBean).height
        likeCount = (target as MediaTextImageBean).likeCount
        selfLike = (target as MediaTextImageBean).selfLike
        commentCount = (target as MediaTextImageBean).commentCount
        url = (target as MediaTextImageBean).url
        thumbNailUrl = (target as MediaTextImageBean).thumbNailUrl
    }

    override fun depthEquals(o: Any?): Boolean {
        var result = equals(o)
        if (!result) {
            return false
        }
        // equals returns true only for a MediaTextImageBean, so this cast cannot fail.
        val that = o as MediaTextImageBean
        result = result && type == that.type
        result = result && likeCount == that.likeCount
        result = result && selfLike == that.selfLike
        result = result && commentCount == that.commentCount
        result = result && url == that.url
        result = result && thumbNailUrl == that.thumbNailUrl
        return result

    }
    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if(other is MediaTextImageBean){
            result = result && other.width == width
            result = result && other.height == height
        }else{
            return false
        }
        return result
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, so equal beans hash alike; e.g. base 69 with width 100
        // and height 50 gives 69 + 131 + 81 = 281.
        var result = super.hashCode()
        result += 31 + width
        result += 31 + height
        return result
    }
}
