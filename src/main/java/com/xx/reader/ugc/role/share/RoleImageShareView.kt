package com.xx.reader.ugc.role.share

import android.content.Context
import android.util.AttributeSet
import com.xx.reader.ugc.role.bean.RoleShareBean

/**
 * Role share poster of the role's picture: the picture, the role's name and intro, and the QR
 * code of the share link, on the role's colour.
 */
class RoleImageShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RolePosterScrollView(context, attrs, defStyleAttr) {

    fun setData(bean: RoleShareBean?) {
        column.removeAllViews()
        bean?.color?.let { column.setBackgroundColor(it) }
        val imageItem = RoleImageItem(context)
        addRow(imageItem)
        imageItem.setData(bean)
        addText(bean?.shareItem?.nickname, 24f)
        addText(bean?.shareItem?.intro, 14f)
        addQrCode(bean?.shareItem?.shareQurl)
    }
}
