/*
 * Contract for a header or footer widget: it exposes its View and accepts nullable page info and
 * YWReaderTheme updates.
 */
package com.ixlefen.reader.framework.view.headerfooter

import android.view.View
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.theme.YWReaderTheme

interface IHeaderFooter {
    fun getView(): View
    fun setPageInfo(pageInfo: ReadPageInfo<*>?)
    fun setTheme(theme: YWReaderTheme)
}
