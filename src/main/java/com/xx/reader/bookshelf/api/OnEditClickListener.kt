/*
 * Callbacks for the shelf's edit mode: one for a tap on an item's checkbox, one for a tap on
 * either of its two icons. Both pass the item, its position and the icon views, so the handler can
 * update those views itself.
 */
package com.xx.reader.bookshelf.api

import android.widget.ImageView
import com.xx.reader.bookshelf.model.BookShelfNode

interface OnEditClickListener {
    
    /**
     * 编辑态：点击复选图标
     */
    fun onEditItemChecked(
        itemData: BookShelfNode,
        position: Int,
        hasChecked: Boolean,
        editIcon: ImageView,
        editIconBg: ImageView
    )

    /**
     * 编辑态：点击两个icon中的一个
     */
    fun onEditIconClick(
        itemData: BookShelfNode,
        position: Int,
        editIconBg: ImageView
    )
}
