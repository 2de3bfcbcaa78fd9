/*
 * Builds a pill-shaped toggle background from one red palette color: when selected it shows a
 * half-transparent red outline over a faint red fill, and otherwise only a gray outline. Every
 * constructor calls applyBackground once, and the view's selected state then picks the shape
 * through a StateListDrawable. This class leaves the text color unchanged.
 */
package com.xx.reader.widget

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.statistics.hook.view.HookAppCompatTextView
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

class XXStateRedButton : HookAppCompatTextView {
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
     * The 15dp corner radius on both shapes gives the rounded ends. applyAlpha applies the same
     * red at 0.5 for the stroke and 0.1 for the fill, so the outline and fill differ only in
     * opacity. The unselected shape sets no solid color.
     */
    private fun applyBackground(context: Context) {
        val context1 = context
        val res = context1.resources
        //选中后的背景
        val selectedDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(15f)) // 圆角
            .setStrokeColor(
                ColorDrawableUtils.applyAlpha(
                    res.getColor(R.color.common_color_red500),
                    0.5f
                )
            ) // 边框颜色
            .setSolidColor(
                ColorDrawableUtils.applyAlpha(
                    res.getColor(R.color.common_color_red500),
                    0.1f
                )
            )
            .setStrokeWidth(YWCommonUtil.dpToPx(0.5f))
            .build()
        //未选中的背景
        val unSelectedDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(15f)) // 圆角
            .setStrokeColor(res.getColor(R.color.common_color_gray100))
            .setStrokeWidth(YWCommonUtil.dpToPx(0.5f))
            .build()

        // Entries are matched in the order they are added, so the selected shape is added first in
        // order to win when both state specs apply.
        val drawable = StateListDrawable()
        drawable.addState(ColorDrawableUtils.STATE_SELECTED_ENABLED, selectedDrawable)
        drawable.addState(ColorDrawableUtils.STATE_ENABLED, unSelectedDrawable)
        this.background = drawable
    }

}
