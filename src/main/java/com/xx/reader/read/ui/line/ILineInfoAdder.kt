package com.xx.reader.read.ui.line

import com.ixlefen.reader.engine.QTextPage

/**
 * 特殊文本行插入接口
 */
interface ILineInfoAdder {

    /**
     * 文本行类型
     */
    fun getLineType(): Int

    /**
     * 判断是否插入
     * @param bookId 书籍id
     * @param chapterId 章节id
     * @param pages 章节页列表
     */
    fun isFilteredOut(
        bookId: String?,
        chapterId: Long,
        pages: List<QTextPage>?
    ): Boolean

    /**
     * 生成需要插入的文本行
     * @param bookId 书籍id
     * @param chapterId 章节id
     * @param position 开始位置
     * @param pages 章节页列表
     * @param lineHistory 插入的特殊行列表和已插入的行行
     */
    fun createLineInfoChunk(
        bookId: String?, chapterId: Long, position: Int, pages: List<QTextPage>?,
        lineHistory: SpecialLineHistory
    ): LineInfoChunk?
}
