/*
 * Supplies the settings BaseRightsViewBindItem asks for to lay rights out as a two-column grid of
 * full-width cells with bold size-14 titles. The item is enabled only with at least four rights,
 * and it shows at most four of them.
 */
package com.xx.reader.main.enjoycard.item

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.imagepicker.view.GridSpacingItemDecoration
import com.xx.reader.main.enjoycard.bean.Rights
import com.ixlefen.baseutil.toDimensionInt

internal class RightsViewBindItem(e: Rights?) : BaseRightsViewBindItem(e) {

    override fun isEnabled(): Boolean {
        // The item needs four or more rights and must also pass the base class's own check.
        return (data?.list?.size ?: 0) >= 4 && super.isEnabled()
    }

    override fun getItemWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isBoldTitle(): Boolean {
        return true
    }

    override fun getTitleSize(): Float {
        return 14f
    }

    override fun createLayoutManager(activity: FragmentActivity): RecyclerView.LayoutManager {
        return GridLayoutManager(activity, 2)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        // The item decoration spaces the two columns by 8 converted through toDimensionInt.
        return GridSpacingItemDecoration(2, 8.toDimensionInt(), false)
    }

    override fun getListSize(): Int {
        // The list is assumed non-null, and the count is capped at four. When isEnabled holds,
        // this returns 4, so 6 rights give a 2×2 grid.
        return if (data?.list!!.size > 4) {
            4
        } else {
            data?.list!!.size
        }
    }
}
