package com.xx.reader.common.ui

import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable text span that hands each click on its text to the given block.
 */
class CommonClickableSpan(private val onClick: (View) -> Unit) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }
}
