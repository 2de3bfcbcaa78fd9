/*
 * A stack child page that uses a list layout with a header and waits 500 ms before a refresh that
 * was not started by pulling down.
 */
package com.qq.reader.bookstore.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xx.reader.R;

public class NativePageFragmentForStackTag extends NativePageFragmentForStackChild {
    private RecyclerView mHeaderRecyclerView;

    @Override
    protected void init(View containerView) {
        super.init(containerView);
    }

    @Override
    protected int getDelayTimeOnRefreshWithoutPulldown() {
        return 500;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.localbooklist_withheader_layout;
    }
}
