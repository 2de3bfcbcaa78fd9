/*
 * A content text with its url.
 */
package com.qq.reader.rewardvote.bean.bottom

class WelfareChapter {
    val content: String? = null
    val url: String? = null
}
