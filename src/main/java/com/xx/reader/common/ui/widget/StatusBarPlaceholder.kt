/*
 * A view whose height is forced to the device's status bar height, so it reserves that space in a
 * layout. The width is measured as the parent asks.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.qq.reader.statistics.hook.view.HookView
import com.ixlefen.baseutil.YWDeviceUtil
import kotlin.jvm.JvmOverloads

class StatusBarPlaceholder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HookView(context, attrs) {
    /**
     * Read once when the view is constructed.
     */
    private var statusBarHeight = YWDeviceUtil.getStatusBarHeight()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only a positive height is forced exactly. A height of 0 or less falls back to the
        // parent's height spec.
        super.onMeasure(
            widthMeasureSpec,
            if (statusBarHeight > 0) MeasureSpec.makeMeasureSpec(
                statusBarHeight,
                MeasureSpec.EXACTLY
            )
            else heightMeasureSpec
        )
    }

}
