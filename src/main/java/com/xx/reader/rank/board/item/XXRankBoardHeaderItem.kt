/*
 * Binds the header of a rank group in one of two forms. With tabs on, it shows a row of column
 * tabs and the selected column's intro. With tabs off, it shows only the first column's intro. A
 * link that opens the full rank board appears for one specific group title. Tab clicks update the
 * highlight locally and report the column's cId to an optional OnSelectColumnListener. The
 * category, tab id and tab name come from the hosting XXRankBoardFragment, with defaults of 0, -1
 * and empty elsewhere.
 */
package com.xx.reader.rank.board.item

import android.text.TextUtils
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.FragmentActivity

import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.common.ui.widget.XXCommonTabSingleView
import com.xx.reader.rank.bean.RankColumnBean
import com.xx.reader.rank.bean.RankGroupBean
import com.xx.reader.rank.board.XXRankBoardFragment
import com.ixlefen.baseutil.YWResUtil

class XXRankBoardHeaderItem(private val bean: RankGroupBean) :
    BaseCommonViewBindItem<RankGroupBean>(bean) {

    /**
     * Set through setListener; while it is null, column clicks still move the highlight but notify
     * no one.
     */
    private var listener: OnSelectColumnListener? = null

    private fun onColumnClick(
        holder: CommonViewHolder,
        index: Int,
        column: RankColumnBean,
        view: View
    ) {
        // The highlight and description change before the listener runs, and a null cIntro hides
        // the description.
        updateTabSelection(holder, index, column.cIntro ?: "")
        listener?.onColumnSelected(column.cId)
        EventTrackAgent.onClick(view)
    }

    private fun onMoreClick(
        activity: FragmentActivity,
        holder: CommonViewHolder,
        view: View
    ) {
        // Passes the fragment's current category and tab rather than a clicked column.
        JumpActivityUtil.openRankBoard(
            activity,
            getFragmentCId(holder).toString(),
            getFragmentTabId(holder).toString(),
            getFragmentTabName(holder)
        )
        EventTrackAgent.onClick(view)
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        holder.apply {
            val scrollView = getView<HorizontalScrollView>(R.id.rank_board_header_item_scroll)
            val container = getView<LinearLayout>(R.id.rank_board_header_item_viewContainer)
            if (bean.isShowTab == true) {
                // Tabs are rebuilt on each bind because the holder may be reused for another
                // group.
                container.removeAllViews()
                var selectedIndex = 0
                var desc = ""
                bean.rankColumns?.also { columnList ->
                    columnList.forEachIndexed { index, column ->
                        XXCommonTabSingleView(
                            itemView.context,
                        ).apply {
                            setData(column.cTitle)
                            val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            // Every tab except the last gets an end margin from common_dp_8, so
                            // spacing appears only between tabs.
                            if (index != (bean.rankColumns?.let { it.size - 1 } ?: 0)) {
                                layoutParams.marginEnd =
                                    YWResUtil.getDimension2(itemView.context, R.dimen.common_dp_8).toInt()
                            }
                            setOnClickListener {
                                onColumnClick(holder, index, column, it)
                            }
                            // 选中处理
                            container.addView(this, layoutParams)
                            // Preselects the tab whose cId equals the fragment's category. A match
                            // at index 0 leaves selectedIndex at 0, so a later tab with the same
                            // cId can still replace it. With no match, the first tab is
                            // highlighted and the description is hidden.
                            if (selectedIndex == 0 && getFragmentCId(holder) == column.cId) {
                                selectedIndex = index
                                desc = column.cIntro ?: ""
                            }
                        }
                    }
                }
                // Runs after all tabs are added because updateTabSelection walks the container's
                // current children.
                updateTabSelection(this, selectedIndex, desc)
                scrollView.visibility = View.VISIBLE
            } else {
                val desc = getView<TextView>(R.id.rank_board_header_item_desc)
                bean.rankColumns?.also {
                    // Only the first column's intro is shown here; if rankColumns is null, the
                    // description's visibility is left untouched.
                    if (it.isNotEmpty() && !TextUtils.isEmpty(it[0].cIntro)) {
                        desc.text = it[0].cIntro
                        desc.visibility = View.VISIBLE
                    } else {
                        desc.visibility = View.GONE
                    }
                }
                scrollView.visibility = View.GONE
            }

            val origin = getView<TextView>(R.id.rank_board_header_item_origin)
            // The more link appears only when gTitle equals this exact literal; every other title
            // hides it.
            if (bean.gTitle == "潇湘票榜") {
                origin.setOnClickListener {
                    onMoreClick(activity, this@apply, it)
                }
                origin.visibility = View.VISIBLE
            } else {
                origin.visibility = View.GONE
            }
        }
        return true
    }

    private fun updateTabSelection(holder: CommonViewHolder, index: Int, desc: String) {
        holder.apply {
            val container = getView<LinearLayout>(R.id.rank_board_header_item_viewContainer)
            // Children that are not XXCommonTabSingleView are skipped, and only the child at index
            // is marked selected; an out-of-range index clears all of them.
            container.children.forEachIndexed { idx, view ->
                (view as? XXCommonTabSingleView)?.apply {
                    setIsSelected(index == idx)
                }
            }
            // 状态刷新
            val descView = getView<TextView>(R.id.rank_board_header_item_desc)
            if (!TextUtils.isEmpty(desc)) {
                descView.text = desc
                descView.visibility = View.VISIBLE
            } else {
                descView.visibility = View.GONE
            }
        }
    }

    private fun getFragmentCId(holder: CommonViewHolder) =
        (holder.fragment as? XXRankBoardFragment)?.cId ?: 0

    private fun getFragmentTabId(holder: CommonViewHolder) =
        (holder.fragment as? XXRankBoardFragment)?.getTabId() ?: -1

    private fun getFragmentTabName(holder: CommonViewHolder) =
        (holder.fragment as? XXRankBoardFragment)?.getTabName() ?: ""

    override fun getLayoutId(): Int {
        return R.layout.xx_bookstore_rank_board_header_item
    }

    fun setListener(listener: OnSelectColumnListener?) {
        this.listener = listener
    }

    /**
     * columnId carries the clicked column's cId unchanged, so it may be null.
     */
    fun interface OnSelectColumnListener {

        fun onColumnSelected(columnId: Int?)
    }

}
