/*
 * A text view whose three constructors each apply the typeface that Utility.getTypeface returns
 * for key "101".
 */
package com.xx.reader.widget

import android.content.Context
import android.util.AttributeSet

import com.qq.reader.common.utils.Utility
import com.qq.reader.statistics.hook.view.HookAppCompatTextView

class HanYiTextView : HookAppCompatTextView {

    constructor(context: Context) : super(context) {
        // This is set after the base constructor has read the XML attributes, so it replaces any
        // typeface given there.
        typeface = Utility.getTypeface("101", true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typeface = Utility.getTypeface("101", true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = Utility.getTypeface("101", true)
    }
}
