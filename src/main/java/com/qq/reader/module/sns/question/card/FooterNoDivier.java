/*
 * Replaces the footer's setState so each of its states sets its own mix of hint text, colors and
 * views, and the progress bar ends up hidden in every state. The base class supplies the views,
 * colors and the state field used here.
 */
package com.qq.reader.module.sns.question.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.pay.R;

public class FooterNoDivier extends XListViewFooter {
    public FooterNoDivier(Context con) {
        super(con);
    }

    public FooterNoDivier(Context con, AttributeSet attrs) {
        super(con, attrs);
    }

    /**
     * State 3 means no more data, 4 means a load error, and 5 hides the footer content. Any other
     * value shows the loading hint.
     */
    @Override // com.qq.reader.view.pullupdownlist.XListViewFooter
    public void setState(int state) {
        // Resets the shared views to a baseline first so changes made by the previous state do not
        // carry over.
        this.noneDataView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        this.hintView.setTextColor(this.hintTextColor);
        if (state == 3) {
            this.progressBar.setVisibility(View.GONE);
            this.hintView.setText(R.string.xlistview_footer_hint_nonedata);
            this.hintView.setVisibility(View.VISIBLE);
            this.noneDataView.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            this.progressBar.setVisibility(View.GONE);
            this.hintView.setTextColor(this.errorTextColor);
            this.hintView.setText(R.string.xlistview_footer_hint_errordata);
            this.hintView.setVisibility(View.VISIBLE);
        } else if (state == 5) {
            this.contentView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.hintView.setVisibility(View.GONE);
        } else {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(R.string.xlistview_header_hint_loading);
            this.progressBar.setVisibility(View.VISIBLE);
        }
        // Stores the state in the inherited field after the views are updated.
        this.state = state;
        // Runs after every branch, so even the loading branch ends with the progress bar hidden.
        this.progressBar.setVisibility(View.GONE);
    }
}
