/*
 * Lays out the reply-list footer, built from a custom layout with a content area, a progress bar,
 * a hint text and an empty view. setState switches between them by state code: 5 shows the empty
 * view, 3 and 4 show the no-data and error hints, 6 hides everything, and any other code shows the
 * loading hint. setEmptyView fills the empty view's text and icon when that view is an EmptyView.
 */
package com.qq.reader.module.sns.reply.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

/**
 * 书评专用的加载更多
 */
public class ReplyXListFooter extends XListViewFooter {
    public ReplyXListFooter(Context context) {
        super(context);
    }

    /**
     * Found in initView. It is typed as a plain View, so only an EmptyView instance can receive
     * text and an icon.
     */
    private View emptyView;

    @Override
    protected void initView(Context context) {
        this.context = context;
        // Inflated with no parent and then attached through addView, so Android ignores the layout
        // params on the XML root.
        View xListFooterView = LayoutInflater.from(context).inflate(R.layout.reply_xlistview_footer, null);

        contentView = xListFooterView.findViewById(R.id.xlistview_footer_content);
        progressBar = xListFooterView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) xListFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = xListFooterView.findViewById(R.id.xlistview_emptyview);
        this.addView(xListFooterView);
    }
    /**
     * Does nothing when the inflated view is not an EmptyView, so callers get no error if the
     * layout changes.
     */
    public void setEmptyView(String pText, int pImageId) {
        if (emptyView instanceof EmptyView) {
            EmptyView view = (EmptyView) emptyView;
            view.setContentText(pText);
            view.setIconResource(pImageId);
        }
    }
    @Override
    public void setState(int state) {
        // Resetting the colour first keeps the red failure colour from an earlier state 4 from
        // carrying into later states.
        hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        if (state == 5) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // For every code other than 5 the empty view is hidden, so the empty view and the
            // content area never show together.
            emptyView.setVisibility(View.GONE);
            if (state == 3) {
                contentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
                hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_nonedata);
                hintView.setVisibility(View.VISIBLE);
            } else if (state == 6) {
                contentView.setVisibility(View.GONE);
            } else if (state == 4) {
                contentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
                hintView.setVisibility(View.VISIBLE);
            } else {
                // Fallback for any unlisted code. The progress bar made visible here is hidden
                // again right after this branch.
                contentView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
                hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        this.state = state;
        //始终隐藏加载进度条
        progressBar.setVisibility(View.GONE);
    }
}
