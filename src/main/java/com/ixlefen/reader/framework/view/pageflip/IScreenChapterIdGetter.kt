/*
 * Supplies two chapter ids as Long values: the first visible chapter's and the first chapter's.
 */
package com.ixlefen.reader.framework.view.pageflip

interface IScreenChapterIdGetter {
    fun getFirstVisibleChapterId(): Long
    fun getFirstChapterId(): Long
}
