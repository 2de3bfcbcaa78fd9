/*
 * Scrolls a RecyclerView with a LinearLayoutManager so that a chosen item sits at the top, shifted
 * by offset pixels. setAnchor scrolls directly when the item is already laid out. When a jump is
 * needed first, it flags a correction, and the scroll listener registered in init finishes it
 * after the next scroll event. The layout manager must be a LinearLayoutManager, or the casts
 * throw.
 */
package com.xx.reader.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Recyclerview 跳转到指定index并加上offset
 */
class RecyclerViewAnchorController(private val recyclerView: RecyclerView) {

    /**
     * Set when the jump brought the item only into view and a correction by its top still has to
     * follow.
     */
    private var needsAnchor: Boolean = false
    private var anchorPosition: Int = 0

    /**
     * Extra pixels added to the item's top in every scrollBy; e.g. a top of 300 with offset 40
     * scrolls by 340.
     */
    var offset: Int = 0

    init {
        anchorPosition = RecyclerView.NO_POSITION
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Negative positions never get the follow-up. That includes NO_POSITION (-1).
                if (!needsAnchor || anchorPosition < 0) return

                // Cleared before scrolling because scrollBy fires onScrolled again, which would
                // otherwise repeat the correction.
                needsAnchor = false
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Maps the adapter position to a child index: anchor 20 with first visible item 17
                // gives child 3; out-of-range results mean the item is not laid out and nothing
                // happens.
                val anchorChildIndex = anchorPosition - layoutManager.findFirstVisibleItemPosition()
                if (anchorChildIndex >= 0 && anchorChildIndex < recyclerView.childCount) {
                    val child = recyclerView.getChildAt(anchorChildIndex)
                    recyclerView.scrollBy(0, child.top + offset)
                }
            }
        })
    }

    /**
     * State 0 puts the controller back to idle: no anchor and no offset correction still due (what
     * a refreshed list needs before it is anchored again).
     */
    fun setState(state: Int) {
        if (state == 0) {
            needsAnchor = false
            anchorPosition = RecyclerView.NO_POSITION
        }
    }

    /**
     * @param index 指定需要集中展示的item下标
     */
    fun setAnchor(index: Int) {
        // Kept so the scroll listener knows which item to correct after a jump.
        anchorPosition = index
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItem: Int = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem: Int = layoutManager.findLastVisibleItemPosition()

        // Item at or above the first visible one: scrollToPosition aligns it at the top, so a
        // follow-up is needed only when there is an offset to add.
        if (index <= firstVisibleItem) {
            recyclerView.scrollToPosition(index)
            needsAnchor = offset > 0
        } else if (index <= lastVisibleItem) {
            // Already on screen: with visible items 10 to 15, index 12 is child 2, and one
            // scrollBy by its top plus offset finishes the job without a follow-up.
            val child = recyclerView.getChildAt(index - firstVisibleItem)
            val top = child.top + offset
            recyclerView.scrollBy(0, top)
        } else {
            // Below the viewport, scrollToPosition only brings the item into view, so the
            // follow-up in onScrolled moves it to the top.
            recyclerView.scrollToPosition(index)
            needsAnchor = true
        }
    }
}
