/*
 * Envelope of the comment detail call; code starts at -1, so an unset code means failure.
 */
package com.xx.reader.bookcomment.detail.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 书评详情接口返回
 */
class BookCommentDetailResponse : IgnoreProguard() {
    var code: Int = -1
    var msg: String? = null
    var data: BookCommentDetail? = null
}
