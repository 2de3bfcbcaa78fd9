/*
 * Gives the LoadMoreView base the homepage list's load-more footer layout and the ids of its views
 * for the end, failed and loading states.
 */
package com.xx.reader.homepage.listpage

import com.qq.reader.pageframe.adapter.base.loadmore.LoadMoreView
import com.xx.reader.R

class XXHomePageLoadMoreView: LoadMoreView() {
    override fun getLayoutResId(): Int {
        return R.layout.xx_homepage_list_loadmore_view
    }

    override fun getLoadEndViewId(): Int {
        return R.id.xx_homepage_list_load_more_end
    }

    override fun getFailViewId(): Int {
        return R.id.xx_homepage_list_load_more_fail
    }

    override fun getLoadingViewId(): Int {
        return R.id.xx_homepage_list_load_more_loading
    }
}
