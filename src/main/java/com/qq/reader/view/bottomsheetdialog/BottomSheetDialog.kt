package com.qq.reader.view.bottomsheetdialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

/**
 * The app's bottom sheet dialog (its bottomsheetdialog library): the material sheet, whose
 * behavior (`getBehavior()`) its users drive, and which first offers each touch on the area
 * outside the sheet to [handleTouch]; a touch it does not take cancels the dialog as usual.
 */
open class BottomSheetDialog(context: Context, theme: Int) :
    com.google.android.material.bottomsheet.BottomSheetDialog(context, theme) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(com.google.android.material.R.id.touch_outside)?.setOnTouchListener { view, event ->
            handleTouch(view, event)
        }
    }

    /**
     * A touch outside the sheet; true when it is taken (the dialog then stays open).
     */
    open fun handleTouch(view: View?, event: MotionEvent?): Boolean {
        return false
    }
}
