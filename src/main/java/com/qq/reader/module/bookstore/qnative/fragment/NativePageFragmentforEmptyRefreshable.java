package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;

/**
 * A page fragment whose empty page stays refreshable: a page without cards shows the empty view
 * over the list, and pulling the list down or the empty view's retry loads the page again.
 */
public class NativePageFragmentforEmptyRefreshable extends NativePageFragmentforOther {

    @Override
    protected void configEmptyView() {
        if (emptyView != null) {
            emptyView.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reLoadData();
                }
            });
            configEmpty = true;
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (emptyView != null && mHoldPage != null) {
            emptyView.setVisibility(mHoldPage.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
