/*
 * Footer for the fans list that swaps the standard pull-up footer layout for one holding an empty
 * view. initView inflates that layout and keeps its content and empty views, and setState only
 * decides whether the empty view shows.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

public class FansclubFansXListFooter extends XListViewFooter {
    private EmptyView emptyView;

    public FansclubFansXListFooter(Context context) {
        super(context);
    }

    /**
     * Replaces the inherited view setup; contentView and emptyView must be found here because
     * setState uses both without null checks.
     */
    @Override
    protected void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.fansclub_xlistview_footer, null);
        this.contentView = view.findViewById(R.id.xlistview_footer_content);
        this.emptyView = (EmptyView) view.findViewById(R.id.xlistview_emptyview);
        addView(view);
    }

    @Override
    public void setState(int state) {
        // state 5 shows the empty view, every other state hides the footer
        if (state == 5) {
            // Content stays hidden in both branches, so this footer never shows a loading or hint
            // row.
            this.contentView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.contentView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.GONE);
        }
        this.state = state;
    }
}
