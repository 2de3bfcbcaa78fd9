/*
 * Supplies the page frame's view setup for the medal hall. It gives the layout and its list
 * container, the swipe-refresh, empty and error view ids, and a common load-more footer.
 * initRootView adds nothing beyond this.
 */
package com.xx.reader.main.usercenter.medal

import android.content.Context
import android.view.View
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R

internal class XXMedalHallViewDelegate(context: Context)
    : BasePageFrameViewDelegate(context) {

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            R.layout.xx_user_center_medal_layout,
            R.id.list_layout
        )
            .setEmptyViewId(R.id.medal_hall_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.medal_hall_loading)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun initRootView(contentView: View) {
    }

}
