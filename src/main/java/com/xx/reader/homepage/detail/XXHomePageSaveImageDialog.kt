/*
 * Shows a save-image dialog and lets the caller attach actions to its cancel button and card area;
 * each action runs first, and then the click is reported to EventTrackAgent.
 */
package com.xx.reader.homepage.detail

import android.app.Activity
import android.view.View
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.R

class XXHomePageSaveImageDialog(act: Activity) : BaseDialog() {
    private val cancelButton: View
    private val cardContentLayout: View

    init {
        initDialog(act, null, R.layout.dialog_xx_home_page_save_image, 1, true)
        // The views are found only after initDialog has loaded the layout that contains them.
        cancelButton = findViewById(R.id.cancel_button)
        cardContentLayout = findViewById(R.id.card_content_lyt)
    }

    fun setOnCancelListener(l: () -> Unit) {
        // Calling this again replaces the earlier action, since a view keeps only one click
        // listener.
        cancelButton.setOnClickListener {
            l.invoke()
            EventTrackAgent.onClick(it)
        }
    }

    fun setOnCardListener(l: () -> Unit) {
        cardContentLayout.setOnClickListener {
            l.invoke()
            EventTrackAgent.onClick(it)
        }
    }

}
