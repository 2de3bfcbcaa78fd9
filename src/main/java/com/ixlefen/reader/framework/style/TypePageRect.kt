package com.ixlefen.reader.framework.style

/**
 * 排版矩形
 *
 * 版式显示的绘制区域
 */
data class TypePageRect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    /**
     * Computed once at construction; a negative value is possible here, and only ReaderStyle
     * rejects it.
     */
    val width: Int = right - left
    val height: Int = bottom - top
}
