/*
 * Configures the page-frame view for the message lists: createViewParams binds the container
 * layout, its list, refresh, empty and error views, and a load-more footer, and the message
 * fragments later switch between these views through showView.
 */
package com.xx.reader.main.usercenter.mymsg;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.pageframe.define.PageFrameViewParams;
import com.qq.reader.pageframe.view.CommonLoadMoreView;
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate;
import com.xx.reader.R;

/**
 * @Description: XX读书 我的消息列表 视图
 */
public class XXMyMsgViewDelegate extends CommonPageFrameViewDelegate {

    public XXMyMsgViewDelegate(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initRootView(@NonNull View rootView) {
        super.initRootView(rootView);
    }

    @Override
    public PageFrameViewParams createViewParams() {
        // The fragments show errorView while a first load runs and emptyView for the no-login,
        // no-data and network-failure states.
        return new PageFrameViewParams.Builder(
                R.layout.xx_my_commen_container,
                R.id.list_layout)
                .setEmptyViewId(R.id.loading_failed_layout)
                .setSwipeRefreshId(R.id.pull_down_list)
                .setErrorViewId(R.id.loading_layout)
                .setLoadMoreView(new CommonLoadMoreView())
                .build();
    }

}
