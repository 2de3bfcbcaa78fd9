/*
 * Holds one browsing-history entry with the book title, cbid, chapter, browse time and author.
 */
package com.xx.reader.profilehistory

import com.xx.reader.common.IgnoreProguard
import kotlin.properties.Delegates

/**
 * 浏览记录实体类
 */
class RecordBean : IgnoreProguard() {
    /*书名**/
    var title: String? = null
    /**
     * Reading cbid before it has been assigned throws IllegalStateException.
     */
    var cbid by Delegates.notNull<Long>()
    var chapterId: Int? = null
    var chapterName: String? = null
    var browseTime: Long? = null
    var author: String? = null
}
