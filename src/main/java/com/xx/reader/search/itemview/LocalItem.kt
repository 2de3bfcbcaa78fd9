/*
 * Shows bookshelf Marks that match the search key inside one container whose last child is a "show
 * all" footer. Each bind first removes the book views left from the previous bind. It then
 * inflates one hidden view per Mark, placing each one just before the footer, and makes only child
 * 0 visible. Tapping the footer shows every book view and hides the footer. Each book view
 * highlights the key in its name, loads a cover by book id, and shows an alias from the last
 * suggestion with the same title. Tapping a book adds a stat param for that book and posts its
 * Mark to the shared view model.
 */
package com.xx.reader.search.itemview

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.db.handle.StatParamsHandler
import com.qq.reader.common.monitor.channel.StatParam
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.search.SearchUtil
import com.xx.reader.search.XXSearchViewModel
import com.xx.reader.search.handler.SearchStatistics
import com.xx.reader.search.model.LocalMatch
import com.xx.reader.search.model.SearchSuggestionResponse
import com.ixlefen.component.imageloader.YWImageLoader

class LocalItem(
    match: LocalMatch?,
    private val key: String,
    private val matches: List<SearchSuggestionResponse.MatchCase>?
) :
    BaseCommonViewBindItem<LocalMatch>(match) {
    override fun getLayoutId() = R.layout.xx_search_item_list_v

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val matchList = this.data.matchList

        // The cast assumes the item's root is a ViewGroup and throws if it is not.
        val gridLayout = holder.itemView as ViewGroup
        // keep only the trailing "show all" footer before re-adding the book views
        if (gridLayout.childCount > 1) {
            // With 4 children, views 0 to 2 are removed and the footer moves to index 0. This only
            // works while the footer stays the last child.
            gridLayout.removeViews(0, gridLayout.childCount - 1)
        }

        for (mark in matchList) {
            val inflate = LayoutInflater.from(activity)
                .inflate(R.layout.xx_search_item_grid_item, gridLayout, false)
            // Inserting at childCount - 1 keeps the footer last, so the books appear in list order
            // ahead of it.
            gridLayout.addView(inflate, gridLayout.childCount - 1)
            inflate.visibility = View.GONE
            bindBookView(inflate as ViewGroup, mark, activity)
        }

        (holder.getView(R.id.tv_show_all) as TextView).setOnClickListener {
            onShowAllClick(holder, it)
        }

        (holder.getView(R.id.tv_show_all) as TextView).text =
            String.format("查看全部(%d)", matchList.size)
        // The bottom area is shown only when there is more than one match. With 3 matches the
        // label reads "查看全部(3)"; with 1 match it is hidden, because that book is already visible.
        holder.getView<View>(R.id.bottom).visibility = if (matchList.size > 1) View.VISIBLE else View.GONE
        // Only the first book starts out visible. If matchList is empty, child 0 is the footer
        // itself.
        gridLayout.getChildAt(0).visibility = View.VISIBLE
        return true
    }

    private fun bindBookView(gridItem: ViewGroup, mark: Mark, activity: FragmentActivity) {
        gridItem.findViewById<TextView>(R.id.tv_title).text =
            SearchUtil.highlightKeyword(mark.bookName, key, activity)
        val iconView = gridItem.findViewById<ImageView>(R.id.iv_book_cover)
        YWImageLoader.displayImage(
            iconView,
            UniteCover.getMatchIconUrlByBid(mark.bookId)
        )

        gridItem.setOnClickListener {
            onBookClick(mark, activity, it)
        }

        val remark = gridItem.findViewById<TextView>(R.id.search_book_alias)
        // When several suggestions have this book's title, the last one wins. A null matches list
        // means no alias is shown.
        val suggestion = this.matches?.lastOrNull {
            it.title == mark.bookName
        }
        // The alias line shows only when it has text, with the key highlighted inside "又名:" plus
        // the alias.
        if (suggestion != null && !TextUtils.isEmpty(suggestion.alias)) {
            remark.visibility = View.VISIBLE
            remark.text =
                SearchUtil.highlightKeyword(String.format("又名:%s", suggestion.alias), key, activity)
        } else {
            remark.visibility = View.GONE
        }

        // Each book view is registered with its own bookId and empty statparams, under a different
        // id string from KeywordItem's.
        SearchStatistics.getInstance()
            .statBookClick(
                gridItem,
                key,
                "search_associate_page",
                "29797",
                mark.bookId.toString(),
                ""
            )
    }

    private fun onBookClick(mark: Mark, activity: FragmentActivity, view: View) {

        // The origin stat param is recorded for the book id before the Mark is posted to
        // pendingData.
        StatParamsHandler.getInstance().addStatParam(StatParam(mark.bookId.toString(), "{\"origin\":\"29797\"}"))

        ViewModelProvider(activity).get(XXSearchViewModel::class.java).pendingData.value =
            mark
        EventTrackAgent.onClick(view)
    }

    private fun onShowAllClick(
        holder: CommonViewHolder,
        view: View
    ) {
        val gridLayout = holder.itemView as ViewGroup
        // last is the index of the final book view. With 4 children, views 0 to 2 are shown; with
        // only the footer, last is -1 and the loop is skipped.
        val last = gridLayout.childCount - 2
        if (last >= 0) {
            for (i in 0..last) {
                val child = gridLayout.getChildAt(i)
                child.visibility = View.VISIBLE
            }
        }
        // The last child, the footer, is hidden once every book is shown.
        gridLayout.getChildAt(gridLayout.childCount - 1).visibility = View.GONE
        EventTrackAgent.onClick(view)
    }
}
