/*
 * A bottom sheet dialog for the end page that forwards back presses and some touches to an
 * EndPageDialogListener set through setListener. Each time it starts, it moves the sheet behavior
 * to state 5. Touches are forwarded only while the behavior is in state 4 or 5.
 */
package com.qq.reader.module.readpage.business.endpage.view

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import com.qq.reader.view.bottomsheetdialog.BottomSheetDialog
import com.ixlefen.baseutil.YWDeviceUtil

class EndPageBottomSheetDialog : BottomSheetDialog {
    private var listener: EndPageDialogListener? = null

    constructor (context: Context, theme: Int) : super(context, theme) {}

    fun setListener(listener: EndPageDialogListener?) {
        this.listener = listener
    }

    override fun onStart() {
        super.onStart()
        try {
            if (getBehavior() != null) {
                getBehavior().setState(5)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(mSavedInstanceState: Bundle?) {
        super.onCreate(mSavedInstanceState)
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
                listener?.onKey2(keyCode, event)
                true
            } else {
                false
            }
        }
    }

    override fun handleTouch(view: View?, event: MotionEvent?): Boolean {
        // Without a listener this returns false; with one, touches are forwarded and consumed only
        // while the behavior state is 4 or 5.
        return listener?.run {
            if (getBehavior().getState() != 4 &&
                    getBehavior().getState() != 5) {
                false
            } else {
                val newEvent = MotionEvent.obtain(event)
                // The copy is shifted down by the status bar height, so y 100 with a 60 px bar
                // becomes 160, while the original event is left unchanged.
                newEvent.setLocation(newEvent.x, newEvent.y + YWDeviceUtil.getStatusBarHeight())
                listener?.onTouch(newEvent)
                true
            }
        } ?: false
    }

    interface EndPageDialogListener {
        fun onTouch(event: MotionEvent?)
        fun onKey2(keyCode: Int, event: KeyEvent?)
    }
}
