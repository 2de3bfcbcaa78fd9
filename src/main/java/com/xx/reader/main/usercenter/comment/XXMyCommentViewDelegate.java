/*
 * Supplies the page-frame layout for the comment list: the container layout and its list id, the
 * ids of the empty, swipe-refresh and error views, and a common load-more footer.
 * XXMyCommentFragment creates this delegate and shows the empty view named here for both empty and
 * failed loads.
 */
package com.xx.reader.main.usercenter.comment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.pageframe.define.PageFrameViewParams;
import com.qq.reader.pageframe.view.CommonLoadMoreView;
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate;
import com.xx.reader.R;

public class XXMyCommentViewDelegate extends CommonPageFrameViewDelegate {
    public XXMyCommentViewDelegate(Context context) {
        super(context);
    }

    @Override
    public PageFrameViewParams createViewParams() {
        return new PageFrameViewParams
                .Builder(R.layout.xx_my_commen_container, R.id.list_layout)
                .setEmptyViewId(R.id.loading_failed_layout)
                .setSwipeRefreshId(R.id.pull_down_list)
                .setErrorViewId(R.id.loading_layout)
                .setLoadMoreView(new CommonLoadMoreView())
                .build();
    }

    @Override
    public void initRootView(@NonNull View view) {
        super.initRootView(view);
    }
}
