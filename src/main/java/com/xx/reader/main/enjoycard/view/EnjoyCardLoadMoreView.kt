/*
 * Tells the LoadMoreView base class which layout to inflate and which child ids are its load-end,
 * load-failed and loading views.
 */
package com.xx.reader.main.enjoycard.view

import com.qq.reader.pageframe.adapter.base.loadmore.LoadMoreView
import com.xx.reader.R

class EnjoyCardLoadMoreView : LoadMoreView() {

    override fun getLayoutResId(): Int = R.layout.enjoy_card_loadmore

    override fun getLoadEndViewId(): Int = R.id.load_more_end

    override fun getFailViewId(): Int = R.id.load_more_fail

    override fun getLoadingViewId(): Int = R.id.load_more_loading
}
