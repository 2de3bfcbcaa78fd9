package com.xx.reader.ugc.role.share

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.xx.reader.ugc.role.bean.RoleChatShareBean

/**
 * Share poster of picked chat-room messages with a role: the role's name, each message as
 * "nickname: text", and the QR code of the share link.
 */
class RoleChatShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RolePosterScrollView(context, attrs, defStyleAttr) {

    /** The captured part of the poster. */
    val screenshotView: View?
        get() = mScrollView

    fun setData(bean: RoleChatShareBean?) {
        column.removeAllViews()
        addText(bean?.characterName, 20f)
        bean?.messages?.forEach {
            addText(it.nickname + ": " + it.text, 14f)
        }
        addQrCode(bean?.shareQurl)
    }
}
