/*
 * A left-hand rank tab that shows a group title and changes its style when selected. Every
 * constructor inflates the same layout into this view and looks up the title. The bound
 * RankGroupBean is kept so that getData can return it through XXRankLeftTabController, and isSplit
 * returns false so callers can tell this tab from the divider tab.
 */
package com.xx.reader.rank.board.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.xx.reader.rank.bean.RankGroupBean
import com.ixlefen.baseutil.YWResUtil

class XXRankLeftTabCommonView : HookConstraintLayout, XXRankLeftTabController {
    private var groupData: RankGroupBean? = null
    private var titleView: TextView? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_left_tab_common_view, this, true)
        titleView = findViewById(R.id.rank_left_tab_common_view_title)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_left_tab_common_view, this, true)
        titleView = findViewById(R.id.rank_left_tab_common_view_title)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_rank_left_tab_common_view, this, true)
        titleView = findViewById(R.id.rank_left_tab_common_view_title)
    }

    override fun getData(): Any? {
        return groupData
    }

    /**
     * The bean is stored before the view is touched, so getData returns it even if the title view
     * was not found. A null bean leaves the title empty.
     */
    fun setData(data: RankGroupBean?) {
        groupData = data
        titleView?.text = data?.gTitle
    }

    override fun setIsSelected(isSelected: Boolean?) {
        // Only an explicit true selects the tab. Both false and null fall to the unselected style,
        // which uses the neutral color and normal weight.
        when(isSelected){
            true -> {
                titleView?.setTextColor(YWResUtil.getColor(context, R.color.primary_content))
                titleView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            else -> {
                titleView?.setTextColor(YWResUtil.getColor(context, R.color.neutral_content))
                titleView?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    override fun isSplit(): Boolean {
        return false
    }
}
