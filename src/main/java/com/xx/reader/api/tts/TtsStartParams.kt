package com.xx.reader.api.tts

import java.io.Serializable

/**
 *  播放参数
 */
class TtsStartParams : Serializable {

    //书籍ID
    var bookId: Long? = null
    //章节ID
    var ccid: Long? = null
    /**
     *  播放类型
     */
    var type: Int = -1
    /**
     * 需要跳转过去的偏移量字符
     */
    var offset: Long? = 0
}
