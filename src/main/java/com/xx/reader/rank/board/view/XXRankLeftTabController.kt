/*
 * A shared contract for left rank tabs: callers can read the bound data, toggle selection and
 * recognise divider entries.
 */
package com.xx.reader.rank.board.view

interface XXRankLeftTabController {
    fun getData(): Any?
    fun setIsSelected(isSelected: Boolean?)
    fun isSplit(): Boolean
}
