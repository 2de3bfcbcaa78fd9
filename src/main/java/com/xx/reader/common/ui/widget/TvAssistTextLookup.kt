/*
 * Lazy-init function that, when invoked, finds the dialog's assist-text TextView by id.
 */
package com.xx.reader.common.ui.widget

import android.widget.TextView
import com.xx.reader.R

internal class TvAssistTextLookup(private val dialog: BottomActionDialog) : () -> TextView {
    override fun invoke(): TextView = dialog.findViewById<TextView>(R.id.common_dialog_assist_text)
}
