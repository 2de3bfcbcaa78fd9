/*
 * Creates and configures one page view from a CreatorConfig. The IPageBuilder gets the first
 * chance to supply the view, and a built-in class chosen by page type is used only when it returns
 * null. Either way, the view then gets the same configuration and setup() call, so custom and
 * built-in pages are prepared alike.
 */
package com.ixlefen.reader.framework.view.pageflip.scrollpage

import android.widget.RelativeLayout
import com.ixlefen.reader.framework.R
import com.ixlefen.reader.framework.setting.IPageBuilder
import com.ixlefen.reader.framework.view.pager.BasePageView
import com.ixlefen.reader.framework.view.pager.ContentPageView
import com.ixlefen.reader.framework.view.pager.ErrorPageView
import com.ixlefen.reader.framework.view.pager.InsertLayerPage
import com.ixlefen.reader.framework.view.pager.LoadingPageView

object CommonPageFactory {
    fun createPage(pageBuilder: IPageBuilder, creatorConfig: CreatorConfig): BasePageView {
        val pageType = creatorConfig.mPageViewType
        val context = creatorConfig.context
        val drawStateManager = creatorConfig.drawStateManager
        var pageView = pageBuilder.createPage(pageType, context, drawStateManager.readerSetting)
        if (pageView == null) {
            // Types 3 and 4 share ContentPageView. Any type outside 1, 2, 3, 4 and 8 throws
            // IllegalArgumentException, but only after the builder has also declined it.
            pageView = when (pageType) {
                1 -> LoadingPageView(context, pageType, drawStateManager.readerSetting)
                2 -> ErrorPageView(context, pageType, drawStateManager.readerSetting)
                3, 4 -> ContentPageView(
                    context,
                    pageType,
                    drawStateManager.readerSetting
                )
                8 -> InsertLayerPage(context, pageType, drawStateManager.readerSetting)
                else -> throw IllegalArgumentException("unknown viewType : $pageType")
            }
        }
        pageView.setHeaderFooterFactory(creatorConfig.mPageHeaderFooterFactory)
        pageView.setIsScrollFlip(creatorConfig.isScrollMode)
        pageView.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        // Any code holding the view can read back the CreatorConfig through getTag with this same
        // key.
        pageView.setTag(R.string.read_page_config_creator_tag, creatorConfig)
        pageView.setPageInfoExProvider(creatorConfig.pageInfoExProvider)
        // setup() runs last, after every setter above has applied its value.
        pageView.setup()
        return pageView
    }


}
