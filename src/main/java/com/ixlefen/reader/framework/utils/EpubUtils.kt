/*
 * Converts a parsed EPub chapter into a ChapterItem, copying its ids, first file index, absolute
 * start offset and package data into the new item.
 */
package com.ixlefen.reader.framework.utils

import com.ixlefen.reader.framework.entity.ChapterItem

import format.epub.common.chapter.EPubChapter

/**
 * EPubChapter 转换为 ChapterItem
 *
 * @param bookId 书籍id
 * @param chapterIndex 目录项索引
 * @param fileCount 总文件个数（目录项个数）
 */
fun EPubChapter.toChapterItem(bookId: String?, chapterIndex: Int, fileCount: Int): ChapterItem {
    return ChapterItem().apply {
        this.bookId = bookId
        chapterName = this@toChapterItem.chapterName
        this.chapterIndex = chapterIndex
        fileStartIndex = htmlIndex
        chapterId = this@toChapterItem.chapterId.toLong()
        // The level is shifted up by one, so an EPub chapter level of 0 becomes level 1 here.
        level = chapterLevel + 1
        // Every chapter converted for the same book is given the same total file count.
        this.fileCount = fileCount
        startPoint = qtextPosition.absoluteOffset
        uuid = chapterUUID
        packageId = chapterPackageID
    }
}
