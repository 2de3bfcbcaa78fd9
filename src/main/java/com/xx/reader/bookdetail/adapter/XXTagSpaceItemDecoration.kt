/*
 * Offsets only the two edges along the orientation axis; the cross axis gets 0.
 */
package com.xx.reader.bookdetail.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 标签列表间距：相邻两项之间 space，第一项前 startSpace，最后一项后 endSpace
 */
class XXTagSpaceItemDecoration(
    private val space: Int,
    private val startSpace: Int,
    private val endSpace: Int,
    private val orientation: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, has its outRect left as
        // passed in.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val count = parent.adapter?.itemCount ?: 0
        // With 3 items, space 8, start 16, end 12: offsets are 16|0, 8|0, 8|12; a single item gets
        // both startSpace and endSpace.
        val before = if (position == 0) startSpace else space
        val after = if (position == count - 1) endSpace else 0
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0)
        } else {
            outRect.set(0, before, 0, after)
        }
    }
}
