/*
 * Lazy-init function that, when invoked, finds the dialog's main-content TextView by id.
 */
package com.xx.reader.common.ui.widget

import android.widget.TextView
import com.xx.reader.R

internal class TvMainContentLookup(private val dialog: BottomActionDialog) : () -> TextView {
    override fun invoke(): TextView = dialog.findViewById<TextView>(R.id.common_dialog_main_content)
}
