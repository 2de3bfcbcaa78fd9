/*
 * Footer for a pull-up list that inflates its own layout into the base footer's view fields and
 * switches between a loading look, a no-more-data look (state 3) and an empty look (state 5) by an
 * integer state. setState keeps the state it was given, and setNoMoreDataClickListener reads it,
 * so the click only attaches when it is called after setState(3).
 */
package com.qq.reader.module.findpage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

//底部
public class FindPageXListViewFooter extends XListViewFooter {
    // invisibleView
    private View emptyView;
    // 底部的view
    FrameLayout footerView;

    public FindPageXListViewFooter(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // 显示 footerView
        footerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.findpage_xlistview_footer, null);
        // Added before the lookups below because the divider and empty view are found through this
        // footer's own findViewById, which only reaches them once footerView is a child.
        addView(footerView);

        // 背景
        contentView = footerView.findViewById(R.id.xlistview_footer_content);
        // progressbar
        progressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
        // 文字信息
        hintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        // 线
        dividerView = findViewById(R.id.xlistview_footer_divider);

        // invisibleView
        emptyView = findViewById(R.id.xlistview_emptyview);
    }

    public void setNoMoreDataClickListener(View.OnClickListener listener) {
        // 3: 无数据的状态
        if (state == 3) {
            // footerView is only null if initView has not run.
            if (footerView != null) {
                footerView.setOnClickListener(listener);
            }

        }
    }

    @Override
    public void setState(int state) {
        // Each call first resets the divider, content visibility and text colour, so the grey
        // colour and card look of state 3 don't carry over into a later state.
        dividerView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        hintView.setTextColor(normalTextColor);

        // 底部的empty样式
        if (state == 5) {
            // 背景控件不显示
            contentView.setVisibility(View.GONE);
            // invisible 显示
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Every state other than 5 hides the empty view again.
            emptyView.setVisibility(View.GONE);

            //无数据的状态
            if (state == 3) {
                //progressbar 不显示
                progressBar.setVisibility(View.GONE);
                // 背景控件 显示
                contentView.setVisibility(View.VISIBLE);
                // 文字
                hintView.setText(R.string.findpage_xlistview_footer_nodata);
                hintView.setVisibility(View.VISIBLE);
                // The no-data row gets a card background with a selector drawable, the row
                // setNoMoreDataClickListener makes clickable.
                contentView.setBackgroundResource(R.drawable.findpage_simple_card_bg_selector);
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                dividerView.setVisibility(View.GONE);
            } else {
                // 文字
                hintView.setVisibility(View.VISIBLE);
                // 背景
                contentView.setVisibility(View.VISIBLE);
                // 文字
                hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                // progressbar
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        // Stored after the views are updated; setNoMoreDataClickListener compares it with 3.
        this.state = state;
        // progressbar 不显示
        progressBar.setVisibility(View.GONE);
    }
}
