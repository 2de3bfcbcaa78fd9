/*
 * Adds spacing between the items of a linear RecyclerView along its scroll axis. The first counted
 * item gets firstSpace before it, later items get middleSpace before them, and the last item also
 * gets lastSpace after it. The first skipCount positions get no spacing, and a one-item list gets
 * firstSpace and lastSpace regardless of skipCount.
 */
package com.qq.reader.module.booksquare.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearSpaceItemDeco @JvmOverloads constructor(
    private val firstSpace: Int = 0,
    private val middleSpace: Int = 0,
    private val lastSpace: Int = 0,
    private val skipCount: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager
        // Other layout managers get no offsets.
        if (layoutManager !is LinearLayoutManager) {
            return
        }

        val position = parent.getChildAdapterPosition(view)
        // A view that is being removed or is not yet bound has no adapter position (-1), so it is
        // left untouched.
        if (position < 0) {
            return
        }
        val adapter = parent.adapter
        adapter?.run {
            val itemCount = adapter.itemCount
            when (layoutManager.orientation) {
                //横向的时候，left方向的间隔取 middle 值，right方向的间隔取 last 值
                LinearLayoutManager.HORIZONTAL -> {
                    if (itemCount == 1) {
                        outRect.left = firstSpace
                        outRect.right = lastSpace
                    } else {
                        // Example with 5 items and skipCount 1: position 0 gets nothing, 1 gets
                        // firstSpace on the left, 2 and 3 get middleSpace, and 4 gets middleSpace
                        // on the left and lastSpace on the right.
                        if (position < skipCount) {
                            outRect.left = 0
                            outRect.right = 0
                            return
                        }
                        // This check comes before the last-item check, so if skipCount equals
                        // itemCount - 1 the last item gets firstSpace but no lastSpace.
                        if (position == skipCount) {
                            outRect.left = firstSpace
                        } else {
                            //最后一个留余下空间
                            if (position == itemCount - 1) {
                                outRect.left = middleSpace
                                outRect.right = lastSpace
                            } else {
                                outRect.left = middleSpace
                            }
                        }
                    }
                }
                //纵向的时候，top方向的间隔取 middle 值，bottom方向的间隔取 last 值
                LinearLayoutManager.VERTICAL -> {
                    if (itemCount == 1) {
                        outRect.top = firstSpace
                        outRect.bottom = lastSpace
                    } else {
                        // Same rules as the horizontal branch, applied to top and bottom.
                        if (position < skipCount) {
                            outRect.top = 0
                            outRect.bottom = 0
                            return
                        }
                        if (position == skipCount) {
                            outRect.top = firstSpace
                        } else {
                            if (position == itemCount - 1) {
                                outRect.top = middleSpace
                                outRect.bottom = lastSpace
                            } else {
                                outRect.top = middleSpace
                            }
                        }
                    }
                }
            }
        }
    }
}
