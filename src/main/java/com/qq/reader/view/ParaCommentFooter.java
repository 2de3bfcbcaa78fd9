/*
 * A list footer that inflates its own layout into the base footer's content, progress and hint
 * fields and adds an empty view. setState maps numeric states to visibility. State 5 shows only
 * the empty view. States 3 and 4 show the content with the no-data or error hint. States 1 and 6
 * hide everything. Any other state shows the loading hint. The progress bar is hidden at the end
 * of every call, so it never stays visible.
 */
package com.qq.reader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

public class ParaCommentFooter extends XListViewFooter {

    private View emptyView;

    public ParaCommentFooter(Context ctx) {
        super(ctx);
    }

    @Override
    protected void initView(Context ctx) {
        this.context = ctx;
        // Inflated without attaching so its views can be looked up first; it is then added to this
        // footer explicitly.
        View moreView = LayoutInflater.from(ctx).inflate(R.layout.para_comment_footer, this,
                false);
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }

    @Override
    public void setState(int state) {
        if (state == 5) {
            contentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            // Every branch below 5 starts with the empty view hidden, so state 6 hiding it again
            // changes nothing.
            emptyView.setVisibility(View.GONE);
            if (state == 3) {
                contentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_nonedata);
                hintView.setVisibility(View.VISIBLE);
            } else if (state == 4) {
                contentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
                hintView.setVisibility(View.VISIBLE);
            } else if (state == 1) {
                contentView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
            } else if (state == 6) {
                contentView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        // The base class's state field is updated after the views, whatever value was passed.
        this.state = state;
        // Runs after every branch, overriding the VISIBLE set for the loading state.
        progressBar.setVisibility(View.GONE);
    }
}
