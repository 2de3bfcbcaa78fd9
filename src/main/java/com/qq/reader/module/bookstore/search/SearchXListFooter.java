/*
 * Search list footer that switches by an integer state between a loading row, an error hint and an
 * empty view. initView inflates the layout and binds contentView, progressBar, hintView and
 * emptyView. setState later shows and hides these views, so it depends on them being bound.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

public class SearchXListFooter extends XListViewFooter {
    private View emptyView;


    public SearchXListFooter(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        View moreView = LayoutInflater.from(context)
                .inflate(R.layout.searchxlistview_footer, null);
        contentView = moreView
                .findViewById(R.id.xlistview_footer_content);
        progressBar = moreView
                .findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView
                .findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }

    @Override
    public void setState(int state) {
        // The colour is reset on every call so that the failure colour set for state 4 does not
        // carry over into later states.
        hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        // 5: empty, 3: ready, 4: load error, otherwise loading
        if (state == 5) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // State 3 hides the whole content row, so neither hint nor progress shows.
            if (state == 3) {
                contentView.setVisibility(View.GONE);
            } else if (state == 4) {
                contentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
                hintView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        this.state = state;
        // This runs after every branch, so the spinner ends up hidden even in the loading case
        // that just made it visible.
        progressBar.setVisibility(View.GONE);
    }

}
