/*
 * Supplies a list item that only inflates a spacer layout; bindItem returns true without touching
 * the holder.
 */
package com.xx.reader.virtualcharacter.ui.items

import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.virtualcharacter.R

/**
 * 产生空白间隔的 Item（空实现）
 */
class EmptySpaceItemView : BaseCommonViewBindItem<Any>() {
    override fun getLayoutId(): Int = R.layout.vc_view_holder_empty_space_item

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        return true
    }
}
