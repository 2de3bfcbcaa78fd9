/*
 * Loading footer for a list, built on XListViewFooter: it starts with the loading hint text and,
 * after the base class handles each state, adjusts a few views for states 3 and 0.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.view.View;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.pay.R;

public class BigBookListViewFooter extends XListViewFooter {
    public BigBookListViewFooter(Context context) {
        super(context);
        this.hintView.setText(R.string.xlistview_header_hint_loading);
    }

    @Override
    public void setState(int i) {
        // The base call runs first, so the visibility changes below override whatever it set for
        // the same state.
        super.setState(i);
        if (i == 3) {
            this.noneDataView.setVisibility(View.GONE);
        } else if (i == 0) {
            this.contentView.setVisibility(View.VISIBLE);
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(R.string.xlistview_header_hint_loading);
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
