/*
 * Configures the page frame for the read-background list. It names the container layout and the
 * ids of its list, pull-down, loading and loading-failed views, and supplies a common load-more
 * footer. It also gives the content view a rounded-top background once the view is created.
 */
package com.xx.reader.main.usercenter.decorate.readbackground

import android.content.Context
import android.view.View
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate
import com.xx.reader.R

class XXMyReadBackgroundDelegate(context: Context) : CommonPageFrameViewDelegate(context) {

    override fun createPageFrameViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(R.layout.xx_my_commen_container, R.id.list_layout)
            .setLoadingFailedLayoutId(R.id.loading_failed_layout)
            .setPullDownListId(R.id.pull_down_list)
            .setLoadingLayoutId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun onContentViewCreated(contentView: View) {
        super.onContentViewCreated(contentView)
        // Set after the super call, so the base handling runs on the view first.
        contentView.setBackgroundResource(R.drawable.shape_round_solid_top_r16_neutral_surface)
    }

}
