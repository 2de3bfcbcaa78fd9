/*
 * Groups the chapters of an index range with expand and selection flags, and recomputes the
 * group's status label from its elements on each read of statusText.
 */
package com.xx.reader.chapter

import kotlin.ranges.IntRange

class ChapterGroup(

    val range: IntRange,
    val elements: List<ChapterElement>?,
    private var expanded: Boolean,
    private var selected: Boolean

) {

    var isExpanded: Boolean
        get() = expanded
        set(expanded) {
            this.expanded = expanded
        }

    var isSelected: Boolean
        get() = selected
        set(selected) {
            this.selected = selected
        }


    private var priceTotal = 0 //本组未购买章节的 price 合计

    private var actualPriceTotal = 0 //本组未购买章节的 actualPrice 合计


    /**
     * - 存在未购买章节 -> 未购买章节的价格合计，如 '50币'
     * - 所有章节都已下载 -> '已下载'
     * - 有免费章节且没有已购买章节 -> '免费'
     * - 其余 -> '已购买'
     */
    val statusText: String get() {
        // A null list yields an empty label, while an empty list skips the loop and yields '已下载'.
        elements ?: return ""
        var price = 0
        var actualPrice = 0
        var hasNotPayed = false //是否存在未支付的
        var isAllDownloaded = true  //是否全部已下载
        var isAllFree = false //是否存在免费章节
        var isAllPayed = false //是否存在已购买章节
        elements.forEach {
            val chapter = it.chapter
            if (chapter.isNotPayed()) {
                // Missing prices count as 0; for example, unpaid chapters priced 10 and null give
                // '10币'.
                price += (chapter.price ?: 0)
                actualPrice += (chapter.actualPrice ?: 0)
                hasNotPayed = true
            }
            if (!it.isDownloaded) {
                isAllDownloaded = false
            }
            if (chapter.isFree()) {
                isAllFree = true
            }
            else if (chapter.isPayed()) {
                isAllPayed = true
            }
        }
        // Totals are overwritten on every read of statusText.
        priceTotal = price
        actualPriceTotal = actualPrice

        return when {
            hasNotPayed -> "${priceTotal}币"
            isAllDownloaded -> "已下载"
            // Reached only when nothing is unpaid and at least one chapter is not downloaded.
            isAllFree && !isAllPayed -> "免费"
            else -> "已购买"
        }
    }
}
