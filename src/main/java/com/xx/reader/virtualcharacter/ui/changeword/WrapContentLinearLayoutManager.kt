package com.xx.reader.virtualcharacter.ui.changeword

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger

/**
 * A LinearLayoutManager for lists whose data may change between a notify and the next layout:
 * the "inconsistency detected" IndexOutOfBoundsException of such a layout pass is logged instead of
 * crashing, and the next layout draws the current data.
 */
class WrapContentLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Logger.e("WrapContentLinearLayoutManager", "onLayoutChildren: ${e.message}", true)
        }
    }
}
