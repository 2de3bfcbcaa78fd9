/*
 * A divider entry in the left rank tab column. It only inflates its split layout and reports
 * isSplit as true. It carries no data, so getData is null, and it ignores selection changes.
 */
package com.xx.reader.rank.board.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R

class XXRankLeftTabSplitView : HookConstraintLayout, XXRankLeftTabController {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_left_tab_split_view, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_left_tab_split_view, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_left_tab_split_view, this, true)
    }

    override fun isSplit(): Boolean {
        return true
    }

    /**
     * Always null, so any caller that reads data from tabs gets nothing for a divider and must
     * handle that case.
     */
    override fun getData(): Any? {
        return null
    }

    override fun setIsSelected(isSelected: Boolean?) {
        // do nothing
    }
}
