package com.qq.reader.pageframe.adapter.base.loadmore;

import com.xx.reader.R;

/** The default load-more footer: a spinner, a retry text and an end text. */
public class SimpleLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutResId() {
        return R.layout.base_simple_load_more;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }

    @Override
    protected int getFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }
}
