/*
 * A hint bubble whose text depends on the multi-voice flag, with a close button that dismisses the
 * owning window and records the click.
 */
package com.xx.reader.bookstore.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.common.ui.widget.HintBubbleWindow

class MultiVoiceBubbleWindow(private val multiVoice:Boolean,context: Context): HintBubbleWindow(context) {

    override fun createView(context: Context, window: HintBubbleWindow): View? {
        // The flag passed in from the detail page's TTS voice query picks between the two texts.
        val realText = if (multiVoice) {
            "多角色配音，身临其境"
        } else {
            "眼睛没空，试试听书"
        }
        val hintContentView = LayoutInflater.from(context).inflate(R.layout.xx_text_bubble_layout, null)
        val btn_close = hintContentView.findViewById<View>(R.id.bubble_hint_close)
        val bubble_text = hintContentView.findViewById<TextView>(R.id.bubble_hint_text)
        bubble_text.text = realText

        btn_close.setOnClickListener {
            window.close()
            EventTrackAgent.onClick(it)
        }

        return hintContentView
    }
}
