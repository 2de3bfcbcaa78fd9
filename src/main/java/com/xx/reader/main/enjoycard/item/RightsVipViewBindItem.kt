/*
 * Configures BaseRightsViewBindItem as a horizontally scrolling strip of fixed-width cells with
 * size-12 titles and the gradient turned on. The item is enabled whenever at least one right
 * exists and the base class's own check passes.
 */
package com.xx.reader.main.enjoycard.item

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco
import com.xx.reader.main.enjoycard.bean.Rights
import com.ixlefen.baseutil.toDimensionInt

internal class RightsVipViewBindItem(e: Rights?) : BaseRightsViewBindItem(e) {

    override fun isEnabled(): Boolean {
        // A null list and an empty list both disable the item.
        return !data?.list.isNullOrEmpty() && super.isEnabled()
    }

    override fun getItemWidth(): Int {
        // Each cell is 88 wide after conversion through toDimensionInt, so rows wider than the
        // screen scroll sideways.
        return 88.toDimensionInt()
    }

    override fun getTitleSize(): Float {
        return 12f
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return LinearSpaceItemDeco(0, 8.toDimensionInt(), 6.toDimensionInt())
    }

    override fun isGradientEnabled(): Boolean {
        return true
    }

    override fun createLayoutManager(activity: FragmentActivity): RecyclerView.LayoutManager {
        // The layout is horizontal and not reversed, so items run left to right in list order.
        return LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    }
}
