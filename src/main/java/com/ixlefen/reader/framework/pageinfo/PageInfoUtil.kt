/*
 * Static helpers over page lists: take each page's QTextPage, choose paint parameters (page first,
 * DrawStateManager second), raise line counts of short lists, and detect special pages.
 */
package com.ixlefen.reader.framework.pageinfo

import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.framework.entity.SpecialReadPageInfo
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams
import com.ixlefen.reader.framework.manager.DrawStateManager

@Suppress("UNCHECKED_CAST")
object PageInfoUtil {

    /**
     * 获取剩余行高
     */
    @JvmStatic
    fun getRemainingLineHeight(richLineItem: ReadLineInfo): Float {
        val renderLineHeight = richLineItem.lineInfo.height
        val linePosItem = richLineItem.posItem
        // Spare space in the line's box beyond its rendered height; e.g. top 100, bottom 140 and
        // height 30 give 10.
        return linePosItem.bottom - linePosItem.top - renderLineHeight
    }

    @JvmStatic
    fun getRenderPages(pageInfoList: List<ReadPageInfo<*>>): List<QTextPage> {
        val result: MutableList<QTextPage> = ArrayList()
        for (pageInfo in pageInfoList) {
            val qTextPage = pageInfo.page
            result.add(qTextPage)
        }
        return result
    }

    /**
     * 获取PaintParam, 优先从ReadPageInfo里面取，ReadPageInfo里面取不到就取全局变量的
     */
    @JvmStatic
    fun findPaintParams(
        pages: List<ReadPageInfo<QTextPage>>?,
        drawStateManager: DrawStateManager?
    ): ReadPageLayoutPaintParams? {
        var paintParams: ReadPageLayoutPaintParams? = null
        if (pages != null) {
            for (pageInfo in pages) {
                // Keeps the first non-null layoutParams and skips the rest; if none is found, the
                // manager's value is used, which may also be null.
                if (paintParams != null) break
                paintParams = pageInfo.layoutParams
            }
        }
        if (paintParams == null) {
            paintParams = drawStateManager?.layoutPaintParams
        }
        return paintParams
    }

    /**
     * 调整页面高度
     */
    @JvmStatic
    fun adjustPageHeights(pages: List<ReadPageInfo<*>>) {
        // Only lists of one or two pages are adjusted.
        if (pages.isEmpty() || pages.size >= 3) return
        var currentLineCount = 0
        pages.forEach { page ->
            currentLineCount += page.lineCount
        }
        val param = pages.first().layoutParams
        // The target is two thirds of visibleHeight, using integer division; e.g. 900 gives 600.
        val totalLineCount = param.visibleHeight * 2 / 3
        // Worked case: visibleHeight 900 with pages of 200 and 300 sums to 500, which is below
        // 900, so both pages are raised to 600.
        if (currentLineCount < param.visibleHeight) {
            pages.forEach { page ->
                if (page.lineCount < totalLineCount) {
                    page.lineCount = totalLineCount
                }
            }
        }
    }

    /**
     * 包含特殊页
     */
    fun containsSpecialPage(pages: List<ReadPageInfo<QTextPage>>?): Boolean {
        // A null or empty list returns false.
        if (pages?.isEmpty() == false) {
            for (page in pages) {
                if (page is SpecialReadPageInfo) {
                    return true
                }
            }
            return false
        }
        return false
    }

}
