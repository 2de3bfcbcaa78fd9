/*
 * Lists the user's notes with pull-up paging, using the entry bundle's KEY_ACTIONTAG as the
 * dynamic page id and an empty view built from the no-idea title and idea-guide text resources.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import com.xx.pay.R;

/**
 * 笔记列表
 */
public class NativePageFragmentForNoteIdeaList extends NativePageFragmentforOther {

    @Override
    public String getDynamicPageId() {
        // Assumes enterBundle is set; a missing tag yields null.
        return this.enterBundle.getString("KEY_ACTIONTAG");
    }

    @Override
    protected void configEmptyView() {
        emptyView.setContentTitle(getResources().getString(com.xx.reader.R.string.empty_page_title_no_idea))
                .setContentText(getResources().getString(com.xx.reader.R.string.empty_page_content_idea_guide))
                .setIconResource(R.drawable.img_empty)
                .setAutoCenterInListView(true)
                .setViewType(1);
    }

    /**
     * 可以上拉加载更多
     * @return
     */
    @Override
    protected Boolean configCanPullLoadMore() {
        return Boolean.TRUE;
    }
}
