/*
 * Holds everything CommonPageFactory needs to build one page view and is also stored on that view
 * as a tag. As a data class, its equality covers all seven properties, private ones included.
 */
package com.ixlefen.reader.framework.view.pageflip.scrollpage

import android.content.Context
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.setting.IBitmapLoader
import com.ixlefen.reader.framework.view.IPageInfoExProvider
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory

data class CreatorConfig(
    val context: Context?,
    val mPageViewType: Int,
    val mPageHeaderFooterFactory: IPageHeaderFooterFactory?,
    private val scrollMode: Boolean,
    val drawStateManager: DrawStateManager,
    val pageInfoExProvider: IPageInfoExProvider,
    private val bitmapLoader: IBitmapLoader?
) {
    val isScrollMode: Boolean
        get() = scrollMode


}
