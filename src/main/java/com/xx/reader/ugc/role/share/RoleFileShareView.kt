package com.xx.reader.ugc.role.share

import android.content.Context
import android.util.AttributeSet
import com.xx.reader.ugc.role.bean.RoleShareBean

/**
 * Role share poster of the role's file: the card in the role's sex colour, the name, the gold
 * sentence with its CV, each file entry, and the QR code of the share link.
 */
class RoleFileShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RolePosterScrollView(context, attrs, defStyleAttr) {

    fun setData(bean: RoleShareBean?) {
        column.removeAllViews()
        bean?.color?.let { column.setBackgroundColor(it) }
        val fileItem = RoleFileItem(context)
        addRow(fileItem)
        fileItem.setData(bean?.shareItem?.sex)
        val item = bean?.shareItem
        addText(item?.nickname, 24f)
        if (!item?.audioText.isNullOrEmpty()) {
            addText(item?.audioText, 14f)
            addText("CV: " + item?.cvName, 12f)
        }
        item?.fileInfoList?.forEach {
            addText(it.desc, 12f)
            addText(it.text, 14f)
        }
        addQrCode(item?.shareQurl)
    }
}
