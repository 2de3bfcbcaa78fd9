/*
 * Base for the author-word line adders. It holds the author-words source and decides which
 * chapters take their lines.
 */
package com.xx.reader.read.ui.line.author

import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.framework.manager.IChapterManager

abstract class BaseAuthorWordAdder(val source: AuthorWordsSrcManager) : BaseLineInfoAdder() {
    override fun isFilteredOut(bookId: String?, chapterId: Long, pages: List<QTextPage>?): Boolean {
        // Returns false for NO_CHAPTER_ID. A missing source entry or null content is treated as
        // empty, which also gives false.
        if (chapterId == IChapterManager.NO_CHAPTER_ID) return false
        return (source.getAuthorWordsSrc(chapterId)?.content ?: "").isNotEmpty()
    }

}
