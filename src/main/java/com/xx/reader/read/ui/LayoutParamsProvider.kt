/*
 * Gives the reader engine its page size and margins. Width and height come from CommonConstant.
 * Left and right margins are 24dp plus a centering offset, which is recomputed only when
 * ReadSettingHolder.pendingIndex changes. Top and bottom add fixed dimensions to the screen
 * margins from SpecialScreenUtils.
 */
package com.xx.reader.read.ui

import android.content.Context
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.utils.SpecialScreenUtils
import com.qq.reader.component.logger.Logger
import com.xx.reader.read.R
import com.xx.reader.read.ReadSettingHolder
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.reader.engine.common.ILayoutParamsProvider

class LayoutParamsProvider(private val context: Context) : ILayoutParamsProvider {

    private val TAG: String = "LayoutParamsProvider"

    var overrideFlag: Boolean = false

    private val marginLeft: Int =
        context.resources.getDimensionPixelOffset(R.dimen.common_dp_24)

    private val marginRight: Int =
        context.resources.getDimensionPixelOffset(R.dimen.common_dp_24)

    /**
     * Index 1 feeds the top margin and index 3 the bottom margin.
     */
    private val margins: IntArray = SpecialScreenUtils.getScreenMargins(context);

    private val marginTop: Int =
        context.resources.getDimensionPixelOffset(R.dimen.common_dp_40)

    private val marginBottom: Int =
        context.resources.getDimensionPixelOffset(R.dimen.common_dp_48)

    private var horizontalOffset: Int = 0

    /**
     * Starts at -1 so the first margin call always computes the offset.
     */
    private var lastSettingValue: Int = -1

    /**
     * Divides the usable width into pendingIndex columns and returns half of the leftover pixels,
     * which are added to each side. For example, a usable width of 936 and 10 columns give 93 per
     * column, a remainder of 6 and an offset of 3.
     */
    private fun computeHorizontalOffset(): Int {
        lastSettingValue = ReadSettingHolder.pendingIndex
        val totalWidth: Int = getLayoutWidth() - marginRight - marginLeft
        val colCount: Int = lastSettingValue
        val allCols = totalWidth / colCount
        val remainWidth = totalWidth - allCols * colCount
        return remainWidth / 2
    }

    override fun getLayoutHeight(): Int {
        Logger.i(TAG, "getLayoutHeight:" + CommonConstant.layoutHeight, true)
        return CommonConstant.layoutHeight
    }

    override fun getLayoutWidth(): Int {
        return CommonConstant.layoutWidth
    }

    override fun getMarginLeft(): Int {
        // The cached offset is reused until pendingIndex changes; a change to the layout width
        // alone does not trigger a recompute.
        if (ReadSettingHolder.pendingIndex != lastSettingValue) {
            horizontalOffset = computeHorizontalOffset()
        }
        return marginLeft + horizontalOffset
    }

    override fun getMarginRight(): Int {
        if (ReadSettingHolder.pendingIndex != lastSettingValue) {
            horizontalOffset = computeHorizontalOffset()
        }
        return marginRight + horizontalOffset
    }

    override fun getMarginTop(): Int {
        var mrginTop =  margins[1]

        Logger.i(TAG, "getMarginTop margins[1]:" + margins[1], true)
        val disSys1 = context.resources.getDimensionPixelOffset(R.dimen.common_dp_24)
        // Screen margins below 24dp are raised to 24dp. With margins[1] = 0 the result is 24dp +
        // 40dp.
        if(mrginTop <= disSys1)
            mrginTop = disSys1
        return mrginTop + marginTop
    }

    override fun getMarginBottom(): Int {
        return marginBottom + margins[3]
    }

    fun getHeaderOffset(): Int {
        return YWCommonUtil.dpToPx(88f)
    }
    fun getTitleOffset(): Int {
        // Sits 16dp above the top margin, so it follows the clamping in getMarginTop.
        return getMarginTop() - YWCommonUtil.dpToPx(16f)
    }
}
