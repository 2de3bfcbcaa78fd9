/*
 * Binds a nullable title string into the layout's TitlePartView, and declines to bind when no
 * title is given.
 */
package com.xx.reader.main.bookstore.zone.item

import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.common.part.title.TitlePartView
import com.xx.reader.common.part.title.TitlePartViewModel

class XXZoneInfoStreamTitleItem(title: String?) : BaseCommonViewBindItem<String?>(title) {
    override fun bindItem(
        holder: CommonViewHolder,
        activity: FragmentActivity
    ): Boolean {
        // When the title is null, bindItem returns false before touching the view. Otherwise the
        // string is passed on with type 1.
        if (data == null) {
            return false
        }
        val partView = holder.getView(R.id.titlePartView) as TitlePartView
        partView.setPartViewModel(
            TitlePartViewModel(
                title = this.data ?: "猜你喜欢",
                type = 1
            )
        )
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_zone_info_stream_title_item
    }
}
