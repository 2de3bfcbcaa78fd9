package com.xx.reader.ugc.role.share

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.xx.reader.ugc.role.bean.VcChatShareBean

/**
 * Share poster of picked messages of a chat with a virtual character: the character's name,
 * each message as "name: text", and the QR code of the share link.
 */
class VcShareChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RolePosterScrollView(context, attrs, defStyleAttr) {

    /** The captured part of the poster. */
    val screenshotView: View?
        get() = mScrollView

    fun setData(bean: VcChatShareBean?) {
        column.removeAllViews()
        addText(bean?.virtualCharacterName, 20f)
        bean?.messages?.forEach {
            addText(it.maskUserName + ": " + it.selectText, 14f)
        }
        addQrCode(bean?.shareQurl)
    }
}
