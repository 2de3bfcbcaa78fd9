package com.xx.reader.main.feed.tagceling

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.feed.FeedTabView
import com.xx.reader.main.feed.XXFeedTabViewModel

/**
 * Holds the feed's tag list at the top of the page: the list shows the first screen's rows, then
 * the tag row, then the info stream. Once the tag row has scrolled off the top, its copy above the
 * list (FeedTabView's ceiling) shows instead; when the row comes back the copy goes.
 */
class TagCellingController(
    private val handler: Handler,
    private val view: FeedTabView,
    private val viewModel: XXFeedTabViewModel
) {
    private var tagIndex = -1
    private var listening = false
    private var pickedOnCeiling = false

    /** The first screen has this many rows; the tag row follows them. */
    fun setTagCount(count: Int) {
        tagIndex = count
    }

    /** The list position of the tag row. */
    fun getTagIndex(): Int = tagIndex

    /** Follows the list's scrolling from now on and shows or hides the copy at the top. */
    fun refresh() {
        if (!listening) {
            listening = true
            view.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateCeiling()
                }
            })
        }
        updateCeiling()
    }

    /**
     * A tag was picked. A pick on the copy at the top (shown while the row is off screen) is given
     * to the row as well, so both show the same tag.
     */
    fun onLoadStart() {
        pickedOnCeiling = view.cellingView.visibility == View.VISIBLE
        if (pickedOnCeiling) {
            val body = viewModel.tagCelingBody ?: return
            body.selectedPosition = TagCellingViewHelper.getSelectedPosition(view.cellingContainer)
            view.recyclerView.adapter?.notifyItemChanged(tagIndex)
        }
    }

    /** The stream of the picked tag loads below the tags: the list goes back to the tag row. */
    fun onLoadEnd() {
        if (pickedOnCeiling && tagIndex >= 0) {
            (view.recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(tagIndex, 0)
        }
        handler.post { updateCeiling() }
    }

    private fun updateCeiling() {
        val layoutManager = view.recyclerView.layoutManager as? LinearLayoutManager ?: return
        val show = tagIndex >= 0 && view.cellingContainer.childCount > 0 &&
                layoutManager.findFirstVisibleItemPosition() > tagIndex
        view.cellingView.visibility = if (show) View.VISIBLE else View.GONE
    }
}
