/*
 * Body of one comment; every field is null until set, and the image list is mutable.
 */
package com.xx.reader.bookcomment.detail.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 书评正文：标题、文字与图片
 */
class CommentContent : IgnoreProguard() {
    var title: String? = null
    var text: String? = null
    var imageContentList: MutableList<CommentImage>? = null
}
