/*
 * Shows a dialog with no title and a transparent background, listing tappable text rows at a
 * screen position taken from the fragment arguments. Callers register rows with addChildView
 * before showing it. The texts and callbacks live in companion-object storage shared by every
 * instance. onCreateDialog positions the window, onCreateView turns each registered text into a
 * row, and onDismiss empties the shared storage.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWCommonUtil

class PostionDialogView() : HookDialogFragment() {

    var xPosition = 0
    var yPosition = 0

    /**
     * Builds one row with 14dip text in the neutral content color, 12dp horizontal and 8dp
     * vertical padding, and wrap-content size. A tap runs the row's callback and then reports the
     * click to EventTrackAgent.
     */
    @SuppressLint("ResourceAsColor")
    private fun addSubView(text: String, function: () -> Unit): View? {
        val view = HookTextView(context)
        view.text = text
        context?.resources?.getColor(R.color.neutral_content)?.let { view.setTextColor(it) }
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        view.setPadding(
            YWCommonUtil.dpToPx(12f),
            YWCommonUtil.dpToPx(8f),
            YWCommonUtil.dpToPx(12f),
            YWCommonUtil.dpToPx(8f)
        )
        //行间距
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // setLineHeight exists only from API 28, so older devices keep the default line
            // spacing.
            view.setLineHeight(YWCommonUtil.dpToPx(20f))
        }
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setOnClickListener { it -> function.invoke(); EventTrackAgent.onClick(it) }
        return view
    }

    /**
     * textList keeps the insertion order, but callbacks are keyed by text. Adding the same text
     * twice gives two rows that both run the later callback.
     */
    fun addChildView(text: String, onClick: () -> Unit) {
        textList.add(text)
        childClickListeners[text] = onClick
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        setupDialogStyle(dialog)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.xx_layout_position_dialog_view, container, false)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val linearLayout = view.findViewById<LinearLayout>(R.id.xx_layout_position_dialog_linear_layout)
        textList.forEach { text: String ->
            val subView = childClickListeners[text]?.let { addSubView(text, it) }
            linearLayout.addView(subView)
        }
        return view
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Removing the list from itself empties it. Both collections live in the companion object,
        // so this also drops rows queued for any other instance not yet shown.
        textList.removeAll(textList)
        childClickListeners.clear()
    }


    companion object {
        private const val TAG = "PostionDialogView"
        private var textList = mutableListOf<String>()
        private val childClickListeners = mutableMapOf<String, () -> Unit>()
        val X_POSITION = "X_POSITION"
        val Y_POSITION = "Y_POSITION"
    }

    /**
     * Runs from onCreateDialog, so the fragment arguments must already hold X_POSITION and
     * Y_POSITION as Int values.
     */
    fun setupDialogStyle(dialog: Dialog) {
        xPosition = arguments?.get(X_POSITION) as Int
        yPosition = arguments?.get(Y_POSITION) as Int
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window1 = dialog.window
        var params = window1?.attributes
        params?.windowAnimations = R.style.Animation_menuAnim
        // Offsets by the decor view's width once it is laid out, e.g. xPosition 500 and width 200
        // give x 300.
        params?.x = xPosition
        params?.y = yPosition
        dialog.window?.attributes = params
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        // The decor view has a width of 0 until it is laid out, so the horizontal shift waits for
        // a posted runnable. Until that runs, x holds the raw xPosition.
        dialog.window?.decorView?.post {
            val width = dialog.window?.decorView?.width ?: 0
            dialog.window?.let { w -> w.attributes = w.attributes.apply { x = xPosition - width } }
        }
    }

}
