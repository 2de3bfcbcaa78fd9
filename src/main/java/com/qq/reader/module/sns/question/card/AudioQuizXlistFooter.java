/*
 * A list footer with its own layout that adds an empty-state view. setState switches between that
 * empty view and the normal hint and progress content, depending on the load state. initView fills
 * the inherited contentView, progressBar, hintView and dividerView fields from the inflated
 * layout, and setState and the two empty setters rely on those fields.
 */
package com.qq.reader.module.sns.question.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

public class AudioQuizXlistFooter extends XListViewFooter{
    /**
     * Holds the layout's empty view. setEmptyIcon and setEmptyTitle cast it to EmptyView, so the
     * layout must keep this id bound to an EmptyView.
     */
    private View emptyView;

    public AudioQuizXlistFooter(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // The layout is inflated with a null parent and then attached through addView, so the
        // root's XML layout params are not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.audio_quiz_xlistview_footer, null);
        contentView = layout.findViewById(R.id.xlistview_footer_content);
        progressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = layout.findViewById(R.id.xlistview_emptyview);
        dividerView = layout.findViewById(R.id.xlistview_footer_divider);
        addView(layout);
    }

    public void setEmptyIcon(int emptyIcon) {
        ((EmptyView) emptyView).setIconResource(emptyIcon);
    }

    public void setEmptyTitle(String emptyTitle) {
        ((EmptyView) emptyView).setContentText(emptyTitle);
    }

    @Override
    public void setState(int state) {
        // The divider and the hint colour are reset on every call. This way only the no-more-data
        // branch shows the divider, and only the error branch keeps the fail colour.
        dividerView.setVisibility(View.GONE);
        hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        // 5: empty, 3: no more data, 4: error
        if (state == 5) {
            contentView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
            if (state == 3) {
                dividerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_nonedata);
            } else if (state == 4) {
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                progressBar.setVisibility(View.GONE);
                hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
                hintView.setVisibility(View.VISIBLE);
            } else {
                // Any state other than 3, 4 or 5, including an unknown value, shows the loading
                // text.
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        this.state = state;
        progressBar.setVisibility(View.GONE);
    }
}
