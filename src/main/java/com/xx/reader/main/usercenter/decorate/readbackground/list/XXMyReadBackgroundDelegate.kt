/*
 * Tells the shared page frame which views to use: the common container and its list, the
 * failed-loading view as the empty view, pull-to-refresh, the loading view as the error view, and
 * the standard load-more footer.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.list

import android.content.Context
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate
import com.xx.reader.R

class XXMyReadBackgroundDelegate(context: Context) : CommonPageFrameViewDelegate(context) {

  override fun createViewParams(): PageFrameViewParams {
    return PageFrameViewParams.Builder(R.layout.xx_my_commen_container, R.id.list_layout)
      .setEmptyViewId(R.id.loading_failed_layout)
      .setSwipeRefreshId(R.id.pull_down_list)
      .setErrorViewId(R.id.loading_layout)
      .setLoadMoreView(CommonLoadMoreView())
      .build()
  }
}
