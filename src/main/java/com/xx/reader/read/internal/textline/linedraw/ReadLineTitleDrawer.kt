/*
 * Draws title lines in fake bold by setting the paint's bold flag, then delegating to the
 * inherited title drawing.
 */
package com.xx.reader.read.internal.textline.linedraw

import android.graphics.Canvas
import android.text.TextPaint

import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage

import format.txt.draw.textline.linedraw.LineTitleDrawer

class ReadLineTitleDrawer(paint: TextPaint) : LineTitleDrawer(paint) {
    override fun draw4(
        canvas: Canvas,
        lineInfo: QTextLineInfo,
        page: QTextPage,
        startX: Int,
        startY: Int
    ) {
        // Set before the super call so the inherited drawing uses the bolded paint.
        paint.isFakeBoldText = true  // 设置为加粗
        super.draw4(canvas, lineInfo, page, startX, startY)
    }
}
