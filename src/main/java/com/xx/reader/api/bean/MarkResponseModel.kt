/*
 * Serializable record for one mark: book and chapter ids, chapter sequence and name, start and end
 * positions, mark id, creation time and content. Numbers default to zero and strings to null.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class MarkResponseModel: Serializable {
    /**
     * 书籍Id
     */
    var cbid = 0L

    /**
     * 章节Id
     */
    var ccid = 0L

    /**
     * 章节seq
     */
    var chapterSeq = 0

    /**
     * 章节名称
     */
    var chapterName: String? = null

    /**
     * 开始位置
     */
    var startIdx = 0L

    /**
     * 结束位置
     */
    var endIdx = 0L

    /**
     * 标记ID
     */
    var markId = 0L

    /**
     * 创建时间
     */
    var createTime = 0L

    /**
     * 内容
     */
    var content: String? = null
}
