/*
 * Builds a rounded button background that switches between an outlined, filled shape when selected
 * and a plain filled shape otherwise, and changes the text color to match. Each constructor
 * installs the background once through applyBackground, and setSelected then drives both the
 * drawable state and the text color.
 */
package com.xx.reader.widget

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.statistics.hook.view.HookAppCompatTextView
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

class XXStateOnPrimaryButton : HookAppCompatTextView {
    constructor(context: Context) : super(context) {
        applyBackground(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyBackground(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyBackground(context)
    }

    /**
     * Both shapes share a 6dp corner radius, and only the selected shape has the 0.5dp stroke, so
     * the outline appears only in the selected state.
     */
    private fun applyBackground(context: Context) {
        val context1 = context
        val res = context1.resources
        //选中后的背景
        val selectedDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(6f)) // 圆角
            .setStrokeColor(res.getColor(R.color.primary0)) // 边框颜色
            .setSolidColor(res.getColor(R.color.primary1))
            .setStrokeWidth(YWCommonUtil.dpToPx(0.5f))
            .build()
        //未选中的背景
        val unSelectedDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(6f)) // 圆角
            .setSolidColor(res.getColor(R.color.surface11))
            .build()

        // StateListDrawable uses the first entry whose state spec matches, so the order of these
        // two addState calls decides which shape shows when both specs match the view's state.
        val drawable = StateListDrawable()
        drawable.addState(ColorDrawableUtils.STATE_SELECTED_ENABLED, selectedDrawable)
        drawable.addState(ColorDrawableUtils.STATE_ENABLED, unSelectedDrawable)
        this.background = drawable
    }

    /**
     * Text color is set only here, so until setSelected is first called the text keeps the color
     * given by the layout or theme.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setTextColor(context.resources.getColor(R.color.on_primary1))
        }else{
            setTextColor(context.resources.getColor(R.color.surface6))
        }
    }

}
