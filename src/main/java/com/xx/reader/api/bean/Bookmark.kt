/*
 * Keeps bookmark fields private. Every Long starts at 0 because each initializer copies the one
 * declared before it.
 */
package com.xx.reader.api.bean

class Bookmark {
    /** 书签id  */
    private var bookmarkId: Long? = 0L

    /** 书签位 */
    private var position: Long? = bookmarkId

    /** 创建时间 */
    private var createTime: Long? = position

    /** 类型 */
    private var type: Int? = 0

    private var chapterType: Long? = createTime

    /** 章节id */
    private var chapterId: Long? = chapterType
}
