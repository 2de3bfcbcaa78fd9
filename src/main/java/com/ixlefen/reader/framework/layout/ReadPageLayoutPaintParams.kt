package com.ixlefen.reader.framework.layout

import format.txt.draw.textline.linedraw.ILineDrawer
import format.txt.layout.LineBreakParams

/**
 * 当页面创建完成后,或者进行重新布局后，记录这一次的设置
 */

data class ReadPageLayoutPaintParams internal constructor(

    /**
     * 此次布局的时候，所有章节排版参数的拷贝
     */
    val lineBreakParamsMap: Map<Int, LineBreakParams>,
    /**
     * 此次布局的时候，所有章节绘制参数的拷贝
     */
    val drawerMap: Map<Int, ILineDrawer>,
    /**
     * 本次布局, 对应的框架内设置的styleVersion
     */
    val styleVersion: Int,
    /**
     * 本次布局, 对应的eb库中设置的format info Fingerprint
     */
    val formatInfoFingerprint: String,
    /**
     * 页面可视高度
     */
    val visibleHeight: Int

)
