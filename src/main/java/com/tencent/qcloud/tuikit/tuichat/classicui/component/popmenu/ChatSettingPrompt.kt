/*
 * Builds a wrap-content popup from the chat_setting_prompt layout once, at construction, and shows
 * it under an anchor view when asked. Its close button dismisses it and reports the click to
 * EventTrackAgent, and each successful show stores true under chat_setting_prompt in SPUtils.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.component.popmenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow

import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.tencent.qcloud.tuicore.util.SPUtils
import com.tencent.qcloud.tuikit.tuichat.R
import com.ixlefen.baseutil.YWCommonUtil

class ChatSettingPrompt(val context: Context) {
    private var popupWindow: PopupWindow?= null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.chat_setting_prompt, null)

        popupWindow = HookPopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it, not only the
        // close button.
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true

        view.findViewById<ImageView>(R.id.chat_setting_prompt_close).setOnClickListener {
            popupWindow?.dismiss()
            EventTrackAgent.onClick(it)
        }
    }

    fun show(view: View?) {
        if (view == null) {
            return
        }

        // The x offset moves the popup 125dp, converted to pixels, to the left of the anchor's
        // left edge.
        popupWindow?.showAsDropDown(view, -YWCommonUtil.dpToPx(125f).toInt(), 0)

        // Only reached with a non-null anchor, so an early return leaves this flag unwritten.
        SPUtils.getInstance().put("chat_setting_prompt", true)

    }
}
