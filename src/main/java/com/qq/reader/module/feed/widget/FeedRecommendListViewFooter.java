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
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.findpage_xlistview_footer_nodata);
    }

    @Override
    protected void s(Context context) {
        this.c = context;
        footerLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.findpage_xlistview_footer, null);
        addView(footerLayout);
        // 底部布局的最外层容器框
        d = footerLayout.findViewById(R.id.xlistview_footer_content);
        // 底部布局中的旋转progressBar
        e = footerLayout.findViewById(R.id.xlistview_footer_progressbar);
        // 底部布局中的提示textView
        f = footerLayout.findViewById(R.id.xlistview_footer_hint_textview);
        // 底部分割线
        g = findViewById(R.id.xlistview_footer_divider);
        emptyView = findViewById(R.id.xlistview_emptyview);
    }

    private OnClickListener noMoreClickListener;


    public void setNoMoreOnclickListener(OnClickListener onclcikListener) {
        noMoreClickListener = onclcikListener;
    }

    /**
     * 根据传入的状态，用于选择UI展示
     */
    @Override
    public void setState(int state) {
        g.setVisibility(View.GONE);
        d.setVisibility(View.VISIBLE);
        f.setTextColor(i);

        if (state == 5) {
            d.setVisibility(View.GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            if (state == 3) {
                e.setVisibility(View.GONE);
                d.setVisibility(View.VISIBLE);
                f.setText(R.string.findpage_xlistview_footer_nodata);
                f.setVisibility(View.VISIBLE);
                d.setBackgroundResource(R.drawable.findpage_simple_card_bg_selector);
                f.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                g.setVisibility(View.GONE);
                if (footerLayout != null && noMoreClickListener != null) {
                    footerLayout.setOnClickListener(noMoreClickListener);
                }

            } else if (state == 0) {
                f.setVisibility(View.INVISIBLE);
                d.setVisibility(View.INVISIBLE);
                f.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                e.setVisibility(View.INVISIBLE);
            } else {
                f.setVisibility(View.VISIBLE);
                d.setVisibility(View.VISIBLE);
                f.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                e.setVisibility(View.VISIBLE);
            }
        }
        b = state;
        e.setVisibility(View.GONE);
    }
}
