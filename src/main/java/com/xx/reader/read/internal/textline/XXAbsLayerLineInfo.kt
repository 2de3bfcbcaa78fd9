package com.xx.reader.read.internal.textline

import android.view.View
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.framework.entity.reader.line.AbsLayerLineInfo

/**
 * @description  重写阅读器框架下的基础LayerLine ，用于图层展示绘制逻辑
 *
 */
abstract class XXAbsLayerLineInfo(line: QTextLine?) : AbsLayerLineInfo(line) {
    /**
     * 显示layer的时候，要回调的方法
     */
    open fun onLayerShown(page: QTextPage?, view: View?) {}

    /**
     * 隐藏时，要回调的方法
     */
    open fun onLayerHidden(page: QTextPage?, view: View?) {}
}
