/*
 * Hint bubble showing the change-word bubble layout. Tapping its close icon runs the optional
 * onClickAction first, then closes the bubble and reports the click to EventTrackAgent.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.qq.reader.statistics.EventTrackAgent
import com.tencent.qcloud.tuikit.tuichat.R
import com.xx.reader.common.ui.widget.HintBubbleWindow

class ChangeWordHintPopWindow(context: Context): HintBubbleWindow(context) {
    /**
     * When null, closing runs nothing extra.
     */
    var onClickAction:(() -> Unit)?= null

    override fun createView(context: Context, bubbleWindow: HintBubbleWindow): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.chat_change_word_bubble_layout, null)
        view.findViewById<View>(R.id.chat_iv_close).setOnClickListener {
            onClickAction?.invoke()
            close()
            EventTrackAgent.onClick(it)
        }
        return view
    }

}
