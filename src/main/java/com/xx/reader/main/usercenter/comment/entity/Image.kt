/*
 * Holds one comment image address, which is null until set.
 */
package com.xx.reader.main.usercenter.comment.entity

import com.xx.reader.common.IgnoreProguard

class Image : IgnoreProguard() {
    //评论图片地址
    var imgurl: String? = null
}
