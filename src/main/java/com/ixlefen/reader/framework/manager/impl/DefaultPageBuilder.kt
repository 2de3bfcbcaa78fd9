/*
 * Default page builder that creates no page: every type yields null, so createPage callers must
 * cope with a null page.
 */
package com.ixlefen.reader.framework.manager.impl

import android.content.Context
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.setting.IPageBuilder
import com.ixlefen.reader.framework.view.pager.BasePageView

/**
 * 默认页面创建类
 */
class DefaultPageBuilder : IPageBuilder {
  override fun createPage(
    type: Int, context: Context?,
    sdkReaderSetting: ReaderSetting
  ): BasePageView? {
    return null
  }
}
