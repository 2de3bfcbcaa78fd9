/*
 * Builds the line that reserves space for the interactive comment block: it sets a fixed base
 * height, then grows that height and shifts the baseline to follow the line-spacing multiplier.
 */
package com.xx.reader.read.ui.line.interactiveComment

import android.graphics.Paint
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.internal.ReadConfigAdapter
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.layout.LayoutSetting

class InteractiveCommentLine(
    lineText: String,readConfigAdapter: ReadConfigAdapter
) :QTextLine(lineText){

    private val tag  = "InteractiveCommentLine"

    init {
        this.setLineType(1010)
        // applyLayout adds to the height set here, so it must run after this call.
        this.setLineHeight(48.toDimensionInt().toFloat())
        applyLayout(readConfigAdapter)
    }


    // 初始化时根据ReadConfigAdapter进行布局
    private fun applyLayout(readConfigAdapter: ReadConfigAdapter){
        val paint = Paint()
        // Example: a multiplier of 1.5 and a textHeight of 40 give an extraSpace of 20, so the
        // baseline becomes dpToPxFloat(-10) and the height grows by dpToPx(20).
        paint.textSize = ReadSettingHolder.pendingIndex.toFloat()
        //一个文字的高度
        val textHeight = LayoutSetting.getTextHeight(paint)
        //适配行距，multiplier * textHeight - textHeight
        val extraSpace =  readConfigAdapter.layoutMultiplier.lineSpacingMultiplier * textHeight - textHeight
        //根据行间距调整基线
        setBaseline(
            YWCommonUtil.dpToPxFloat(-extraSpace + 10)
        )
        //进行行高的行间距适配
        setLineHeight(lineHeight + YWCommonUtil.dpToPx(extraSpace))
    }


}
