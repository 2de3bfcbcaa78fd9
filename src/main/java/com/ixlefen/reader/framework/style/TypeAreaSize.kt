package com.ixlefen.reader.framework.style

/**
 * 版式尺寸
 *
 * 页式显示区域宽高
 */
data class TypeAreaSize(val width: Int, val height: Int)
