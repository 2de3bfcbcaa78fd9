/*
 * Binds the vc_view_holder_fliter_group layout without filling it and keeps its root view in
 * container for outside code.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.virtualcharacter.R

class VCPlaceHolderItemView : BaseCommonViewBindItem<Any>() {

    override fun getLayoutId(): Int {
        return R.layout.vc_view_holder_fliter_group
    }

    /**
     * Null until bindItem runs, and null if the item view is not a ViewGroup; only this class can
     * set it.
     */
    var container: ViewGroup? = null
        private set

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        container = holder.itemView as? ViewGroup
        return true
    }

}
