/*
 * List footer that swaps the base footer's views for its own inflated layout, which adds an empty
 * view, and maps each state number to which of the content, hint, progress and empty views are
 * shown. initView overrides the base setup and fills the fields that setState later reads, so both
 * depend on the same view ids.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

public class FeedListViewFooter extends XListViewFooter {
    private View emptyView;

    public FeedListViewFooter(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // Inflated with no parent and then added as a child, so the layout root's own layout
        // attributes are not applied.
        View inflate = LayoutInflater.from(context).inflate(R.layout.feedlistview_footer, null);
        this.contentView = inflate.findViewById(R.id.xlistview_footer_content);
        this.progressBar = inflate.findViewById(R.id.xlistview_footer_progressbar);
        this.hintView = (TextView) inflate.findViewById(R.id.xlistview_footer_hint_textview);
        this.emptyView = inflate.findViewById(R.id.xlistview_emptyview);
        addView(inflate);
    }

    @Override
    public void setState(int i) {
        // Reset to the normal color on every call so the fail color set for state 4 does not carry
        // over into later states.
        this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        // State 5 shows only the empty view; 3 hides the content; 4 shows the error hint in the
        // fail color; any other value shows the loading hint.
        if (i == 5) {
            this.contentView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            if (i == 3) {
                this.contentView.setVisibility(View.GONE);
            } else if (i == 4) {
                this.contentView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                this.hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
                this.hintView.setVisibility(View.VISIBLE);
            } else {
                this.contentView.setVisibility(View.VISIBLE);
                this.hintView.setVisibility(View.VISIBLE);
                this.hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
        this.state = i;
        // Runs after every branch, so the progress bar ends hidden for each state, including the
        // branch that just made it visible.
        this.progressBar.setVisibility(View.GONE);
    }
}
