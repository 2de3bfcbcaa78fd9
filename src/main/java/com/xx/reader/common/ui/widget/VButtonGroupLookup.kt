/*
 * Lazy-init function that, when invoked, finds the dialog's button-group view by id.
 */
package com.xx.reader.common.ui.widget

import android.view.View
import com.xx.reader.R

internal class VButtonGroupLookup(private val dialog: BottomActionDialog) : () -> View {
    override fun invoke(): View = dialog.findViewById<View>(R.id.common_dialog_button_group)
}
