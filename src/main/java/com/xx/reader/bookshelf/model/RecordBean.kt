/*
 * Holds one browsing-history entry; every field except cbid is nullable and starts as null.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard
import kotlin.properties.Delegates

//浏览记录
class RecordBean : IgnoreProguard() {
    /**
     * Reading cbid before it is assigned throws IllegalStateException.
     */
    var cbid: Long by Delegates.notNull()
    var title: String? = null
    var author: String? = null
    var browseTime: Long? = null
    var chapterName: String? = null
    var chapterId: Int? = null
}
