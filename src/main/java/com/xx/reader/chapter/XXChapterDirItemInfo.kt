/*
 * One node in a chapter directory tree. A group node is built from a group index and a page size
 * and holds child nodes, each of which wraps one pay item. Setting isExpanded notifies the
 * listener, and rangeTitle names the span of chapter numbers the group covers.
 */
package com.xx.reader.chapter

class XXChapterDirItemInfo {
    constructor(groupIndex: Int, pageSize: Int) {
        this.gourpIndex = groupIndex
        this.pageSize = pageSize
        isPayItem = false
    }

    constructor(mPayItem: XXOnlineChapterPayItem) {
        payItem = mPayItem
        isPayItem = true
    }


    var level = 1
    var children: List<XXChapterDirItemInfo> = arrayListOf()     //存放子item，类似文件夹
    val isPayItem: Boolean //是否计费item
    var listener: ((isExpand: Boolean) -> Unit)? = null
    var payItem: XXOnlineChapterPayItem? = null
    private var gourpIndex: Int = 0


    var isExpanded = false
        set(value) {
            field = value
            listener?.invoke(value)
        }

    var isChecked = false
    var isLock = true
    private var pageSize: Int = 20

    /**
     * Updates the children first, so this item's listener fires only after its children already
     * hold the new state.
     */
    fun applyExpansion(isExpanded: Boolean, withAnimation: Boolean) {
        changeAllChildExpandState(isExpanded)
        this.isExpanded = isExpanded
    }

    private fun changeAllChildExpandState(isExpanded: Boolean) {
        if (children.isEmpty()) return
        children.forEach {
            it.isExpanded = isExpanded
        }
    }


    /**
     * Numbering starts at gourpIndex times pageSize plus one. With index 2, page size 20 and 5
     * children, the title reads 第41章-第45章. An item with no children gives an empty string.
     */
    val rangeTitle: String
        get() {
            val sb = StringBuffer()
            if (children.isEmpty()) {
                sb.append("")
            } else if (children.size == 1) {
                sb.append("第")
                sb.append(gourpIndex.times(pageSize).plus(1))
                sb.append("章")
            } else {
                sb.append("第")
                sb.append(gourpIndex.times(pageSize).plus(1))
                sb.append(children[0].payItem?.getChapterUnit())
                sb.append("-第")
                sb.append(gourpIndex.times(pageSize).plus(children.size))
                sb.append(children[0].payItem?.getChapterUnit())
            }
            return sb.toString()
        }

    companion object
}
