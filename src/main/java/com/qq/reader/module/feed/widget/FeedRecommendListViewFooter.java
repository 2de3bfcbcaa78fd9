/*
 * Replaces the base list footer's views with the find-page footer layout and decides what the
 * footer shows for each state. initView fills the fields declared by XListViewFooter (contentView,
 * progressBar, hintView, dividerView) plus its own emptyView. setState first resets the divider,
 * the content and the hint colour, then picks a branch. State 5 shows the empty view, state 3 a
 * no-more-data hint that can take a click listener, state 0 an invisible placeholder, and any
 * other state a loading hint.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

/**
 * 底部加载更多view
 */
public class FeedRecommendListViewFooter extends XListViewFooter {

    // 最外层布局框
    FrameLayout footerLayout;
    private View emptyView;

    public FeedRecommendListViewFooter(Context context) {
        super(context);
    }

    public String getText() {
        // Reads the same no-data string that state 3 shows, but through the application's
        // resources rather than this view's.
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.findpage_xlistview_footer_nodata);
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // The cast requires the layout's root to be a FrameLayout; it is inflated without a parent
        // and then added to this view.
        footerLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.findpage_xlistview_footer, null);
        addView(footerLayout);
        // 底部布局的最外层容器框
        contentView = footerLayout.findViewById(R.id.xlistview_footer_content);
        // 底部布局中的旋转progressBar
        progressBar = footerLayout.findViewById(R.id.xlistview_footer_progressbar);
        // 底部布局中的提示textView
        hintView = footerLayout.findViewById(R.id.xlistview_footer_hint_textview);
        // 底部分割线
        dividerView = findViewById(R.id.xlistview_footer_divider);
        // Found through this view after addView, so it resolves inside footerLayout.
        emptyView = findViewById(R.id.xlistview_emptyview);
    }

    /**
     * Only attached when state 3 is set, so it must be set before that state arrives.
     */
    private OnClickListener noMoreClickListener;


    public void setNoMoreOnclickListener(OnClickListener onclcikListener) {
        noMoreClickListener = onclcikListener;
    }

    /**
     * 根据传入的状态，用于选择UI展示
     */
    @Override
    public void setState(int state) {
        // Every call starts from these defaults, so a colour or visibility set by an earlier state
        // does not carry over.
        dividerView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        hintView.setTextColor(normalTextColor);

        if (state == 5) {
            // State 5 swaps the whole content area for emptyView.
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            if (state == 3) {
                progressBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                hintView.setText(R.string.findpage_xlistview_footer_nodata);
                hintView.setVisibility(View.VISIBLE);
                contentView.setBackgroundResource(R.drawable.findpage_simple_card_bg_selector);
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                dividerView.setVisibility(View.GONE);
                // Once set, the click listener stays on footerLayout through later states too.
                if (footerLayout != null && noMoreClickListener != null) {
                    footerLayout.setOnClickListener(noMoreClickListener);
                }

            } else if (state == 0) {
                // INVISIBLE rather than GONE keeps the footer's space while showing nothing.
                hintView.setVisibility(View.INVISIBLE);
                contentView.setVisibility(View.INVISIBLE);
                hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                hintView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        state = state;
        progressBar.setVisibility(View.GONE);
    }
}
