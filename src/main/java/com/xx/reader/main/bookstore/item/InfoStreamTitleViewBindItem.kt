/*
 * Shows a section title bar above the info stream. In younger mode it hides the title and shows
 * the plain default background instead.
 */
package com.xx.reader.main.bookstore.item

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.utils.YoungerModeUtil
import com.xx.reader.R
import com.xx.reader.common.part.title.TitlePartView
import com.xx.reader.common.part.title.TitlePartViewModel

class InfoStreamTitleViewBindItem(title: String?) : BaseCommonViewBindItem<String>(title) {
    override fun getLayoutId(): Int = R.layout.xx_layout_main_info_stream_title

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // A null title makes binding return false and leaves both views as they were.
        itemData ?: return false

        // Each branch sets both views explicitly, so a recycled holder never keeps the visibility
        // from its previous mode.
        if (!YoungerModeUtil.isYoungerModeOn()) {
            val titlePartView = holder.getView(R.id.titlePartView) as TitlePartView
            titlePartView.setPartViewModel(TitlePartViewModel(itemData ?: "无限追书"))
            titlePartView.setVisibility(View.VISIBLE)
            holder.getView<View>(R.id.defaultBg).setVisibility(View.GONE)
        } else {
            (holder.getView(R.id.titlePartView) as TitlePartView)
                .setVisibility(View.GONE)
            holder.getView<View>(R.id.defaultBg).setVisibility(View.VISIBLE)
        }
        return true
    }
}
