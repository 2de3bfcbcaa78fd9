/*
 * Wraps a VCLimitedEditText, which must be its first child. On first attach it adds a character
 * counter at its bottom-right corner and hands it to that edit text, which keeps the counter up to
 * date.
 */
package com.xx.reader.virtualcharacter.ui.create.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.component.imageloader.util.dpToPx

class VCEditTextContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HookFrameLayout(context, attrs) {
    private val tag = VCEditTextContainer::class.java.simpleName

    private var countView: TextView? = null

    private var editText: VCLimitedEditText? = null

    /**
     * Throws when the first child is missing or is not a VCLimitedEditText, so the layout must
     * declare it before this view is attached.
     */
    private fun initView() {
        editText = getChildAt(0) as? VCLimitedEditText
        if (editText == null) {
            throw RuntimeException("VCEditTextContainer need a subclass VCLimitedEditText")
        }
        // Counter text is 12 dp, at 40% alpha, in the primary create colour.
        countView = HookTextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(getColorFromRes(R.color.vc_create_primary, context))
            alpha = 0.4f
        }
        val lp = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            .apply {
                gravity = Gravity.RIGHT or Gravity.BOTTOM
                rightMargin = dpToPx(16, context)
                bottomMargin = dpToPx(14, context)
            }
        addView(countView, lp)
        editText?.setCounterView(countView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // countView is set by the first initView, so re-attaching the view does not add a second
        // counter.
        if (countView == null) {
            initView()
        }
    }
    
}
