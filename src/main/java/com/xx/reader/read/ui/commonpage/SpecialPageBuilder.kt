/*
 * Maps a page type code to the view that draws it, logging each request; unhandled codes yield
 * null.
 */
package com.xx.reader.read.ui.commonpage

import android.content.Context
import com.qq.reader.component.logger.Logger
import com.xx.reader.read.ui.buypage.ReaderPayPageView
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.setting.IPageBuilder
import com.ixlefen.reader.framework.view.pager.BasePageView

class SpecialPageBuilder : IPageBuilder {
    override fun createPage(
        pageType: Int,
        context: Context?,
        sdkReaderSetting: ReaderSetting
    ): BasePageView? {
        Logger.d("SpecialPageBuilder", "pageType " + pageType)
        // 1: loading page, 2: load error page, 10001: pay page
        return when (pageType) {
            1 -> LoadingPageView(context, pageType, sdkReaderSetting)
            2 -> ErrorPageView(context, pageType, sdkReaderSetting)
            // The pay page needs a non-null context, so a null context gives null here, while the
            // loading and error pages receive the context as is.
            10001 -> context?.let { ReaderPayPageView(it, pageType, sdkReaderSetting) }
            else -> null
        }
    }
}
