package com.xx.reader.read.config

import com.ixlefen.reader.framework.theme.YWReaderTheme

/**
 * 主题兼容处理，当前为空实现。
 */
fun YWReaderTheme.applyThemeCompat(index: Int) {
}
