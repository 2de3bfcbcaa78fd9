/*
 * URL plus pixel size; width and height stay 0 unless set.
 */
package com.xx.reader.bookcomment.detail.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 书评中的一张图片
 */
class CommentImage : IgnoreProguard() {
    var url: String? = null
    var width: Int = 0
    var height: Int = 0
}
