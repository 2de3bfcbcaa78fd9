/*
 * Sets up the bookstore page frame. createViewParams names the layout and the ids of its list,
 * empty, error and swipe-refresh views. initRootView then finds the top image, the bottom bar
 * container and the top placeholder in the inflated content, and grows the placeholder by the
 * status bar height.
 */
package com.xx.reader.main.bookstore

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.ixlefen.baseutil.YWDeviceUtil

class BookstoreViewDelegate(
    context: Context?
) : BasePageFrameViewDelegate(context) {

    private val context: Context?
    var topImage: ImageView? = null
        private set
    var bottomBarContainer: FrameLayout? = null
        private set
    private var topPlaceholder : View? = null

    init {
        this.context = context
    }

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            com.xx.reader.R.layout.xx_bookstore_main_fragment,
            com.xx.reader.R.id.list_layout
        ).setEmptyViewId(com.xx.reader.R.id.loading_failed_layout)
            .setSwipeRefreshId(com.xx.reader.R.id.pull_down_list)
            .setErrorViewId(com.xx.reader.R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }


    override fun initRootView(contentView: View) {
        // errorView comes from the base class and is bound to loading_layout in createViewParams,
        // so the loading animation is applied inside that view.
        LottieUtil.applyLoadingAnimation(context,errorView.findViewById(com.xx.reader.R.id.default_progress))
        bottomBarContainer = contentView.findViewById(com.xx.reader.R.id.bookstore_bottom_bar_container)
        topPlaceholder = contentView.findViewById(com.xx.reader.R.id.bookstore_top_placeholder)
        topImage = contentView.findViewById(com.xx.reader.R.id.bookstore_top_iv)
        adjustTopPlaceholderHeight()
    }

    private fun adjustTopPlaceholderHeight() {
        val statusHeight = YWDeviceUtil.getStatusBarHeight()
        val layoutParams = topPlaceholder?.layoutParams
        if (layoutParams != null) {
            // The status bar height is added to the existing height, not assigned; for example, a
            // 44 px placeholder and a 24 px status bar give 68 px.
            layoutParams.height += statusHeight
        }
        // Assigning the params back makes the view request a new layout so the changed height
        // takes effect.
        topPlaceholder?.layoutParams = layoutParams
    }
}
