/*
 * Base for line info adders: it supplies searches that walk a chapter's pages backwards for the
 * last matching line, and a default filter that never excludes anything.
 */
package com.xx.reader.read.ui.line

import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage

abstract class BaseLineInfoAdder: ILineInfoAdder {

    // Searches the pages from last to first for the last line of the given type
    protected fun findLastLineOfType(
        pages: List<QTextPage>?,
        lineType: Int
    ): QTextLineInfo? {
        if (pages == null) {
            return null
        }
        // Each page becomes a FindLine; going from the last page back, the first page holding a
        // match stores it in targetLine and ends the search, so with matches in pages A and B of
        // A, B, C the result is B's last match.
        val result = pages.map {
            FindLine(it.lineInfos, null)
        }.reversed().firstOrNull {
            // A page with null lines or no match returns false, so the search moves on to the
            // previous page.
            it.targetLine = it.lines?.lastOrNull {
                it.textLine.lineType == lineType
            } ?: return@firstOrNull false
            return@firstOrNull true
        }
        return result?.targetLine
    }

    // Like findLastLineOfType, but matches by predicate and skips lines of type 1006
    protected fun findLastLineMatching(
        pages: List<QTextPage>?,
        lineType: (line: QTextLineInfo) -> Boolean,
    ): QTextLineInfo? {
        if (pages == null) {
            return null
        }
        val result = pages.map {
            FindLine(it.lineInfos, null)
        }.reversed().firstOrNull {
            it.targetLine = it.lines?.lastOrNull {
                it.textLine.lineType != 1006 && lineType(it)
            } ?: return@firstOrNull false
            return@firstOrNull true
        }
        return result?.targetLine
    }

    data class FindLine(
        val lines: List<QTextLineInfo>?,
        var targetLine: QTextLineInfo?
    )

    override fun isFilteredOut(
        bookName: String?,
        pageType: Long,
        pages: List<QTextPage>?
    ): Boolean {
        return false
    }
}
