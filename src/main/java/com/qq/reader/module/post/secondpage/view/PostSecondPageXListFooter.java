package com.qq.reader.module.post.secondpage.view;

import android.content.Context;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

/**
 * Footer of the crowdfunding post's second page: the list footer's states, and one more for a
 * reply the server no longer has (the page's first load answered code -1), shown under an empty
 * list instead of the full failed page.
 */
public class PostSecondPageXListFooter extends XListViewFooter {
    public static final int STATE_LOAD_ERROR = 7;

    public PostSecondPageXListFooter(Context context) {
        super(context);
    }

    @Override
    public void setState(int state) {
        if (state != STATE_LOAD_ERROR) {
            super.setState(state);
            return;
        }
        contentView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        hintView.setVisibility(VISIBLE);
        hintView.setTextColor(hintTextColor);
        hintView.setText(R.string.post_second_footer_deleted);
        this.state = state;
    }
}
