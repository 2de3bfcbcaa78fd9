/*
 * Specialises the chapter comment fragment for the hot-comment list by keeping the reply input bar
 * hidden. The bar is hidden after the parent folds the reply panel and after the success page is
 * shown. It also drops the list container's bottom margin and hides the right header button.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import com.qq.reader.common.utils.ViewHolder;
import com.xx.reader.R;

/**
 * 热评列表的页面
 */
public class NativeFragmentOfHotChapterComment extends NativeFragmentOfChapterComment {

    @Override
    protected void foldReplyAndunfoldPanel() {
        super.foldReplyAndunfoldPanel();
        hideReplyLayout();
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        //去掉列表底部的外边距
        View container = ViewHolder.findCachedView(rootView, R.id.comment_list_container);
        // The cast requires the container's parent to be a RelativeLayout. Only the bottom margin
        // is zeroed; the other three margins are kept.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (lp != null) {
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, 0);
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        mRightButton.setVisibility(View.GONE);
        // Clearing the listener as well as hiding the button means no click can reach it.
        mRightButton.setOnClickListener(null);
    }

    @Override
    public boolean onBackPress() {
        //若在回复状态，则取消掉回复状态
        foldReplyAndunfoldPanel();
        // Folding first cancels any reply in progress before the parent decides whether the back
        // press was consumed.
        return super.onBackPress();
    }

    /**
     * 隐藏回复栏内容
     */
    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        hideReplyLayout();
    }
}
