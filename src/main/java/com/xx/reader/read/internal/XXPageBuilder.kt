/*
 * Supplies an IPageBuilder for the reader framework. Its createPage throws NotImplementedError on
 * every call, so it never returns a BasePageView.
 */
package com.xx.reader.read.internal

import android.content.Context
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.setting.IPageBuilder
import com.ixlefen.reader.framework.view.pager.BasePageView

/**
 * Description : 自定义页面构造器
 */
class XXPageBuilder : IPageBuilder {

    override fun createPage(
        pageFactory: Int,
        context: Context?,
        sdkReaderSetting: ReaderSetting
    ): BasePageView? {

        throw NotImplementedError("An operation is not implemented: " + "Not yet implemented")
    }
}
