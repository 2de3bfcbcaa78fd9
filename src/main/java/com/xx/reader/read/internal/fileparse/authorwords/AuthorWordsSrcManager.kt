/*
 * Keeps at most one AuthorWordsSrc per chapter id in a map whose every access is synchronized on
 * the manager instance; upsert updates an existing entry in place, so whoever holds that object
 * keeps it along with its comment.
 */
package com.xx.reader.read.internal.fileparse.authorwords

/**
 * 作者说信息的管理类
 *
 */
class AuthorWordsSrcManager(
    var enabled: Boolean,
    val persistent: Boolean
) {

    private val srcMap = HashMap<Long, AuthorWordsSrc>()

    @Synchronized
    fun getAuthorWordsSrc(chapterID: Long): AuthorWordsSrc? {
        return srcMap[chapterID]
    }

    @Synchronized
    fun putAuthorWordsSrc(chapterID: Long, authorWordsSrc: AuthorWordsSrc) {
        srcMap[chapterID] = authorWordsSrc
    }

    @Synchronized
    fun upsertAuthorWordsSrc(chapterID: Long, authorWordsSrc: AuthorWordsSrc) {
        val src = getAuthorWordsSrc(chapterID)
        if (src != null) {
            src.copyFrom(authorWordsSrc)
        } else {
            putAuthorWordsSrc(chapterID, authorWordsSrc)
        }
    }
}
