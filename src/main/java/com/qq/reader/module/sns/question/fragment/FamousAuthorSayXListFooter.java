/*
 * Builds a list footer from its own layout and switches which of its parts are visible from an
 * integer state. State 5 replaces the footer row with an empty view. States 3 and 4 show a hint
 * with no progress bar, state 1 hides the row, and any other value shows a loading hint with a
 * progress bar.
 */
package com.qq.reader.module.sns.question.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

public class FamousAuthorSayXListFooter extends XListViewFooter {
    /**
     * Found in initView; setState shows it only for state 5 and hides it for every other state.
     */
    private EmptyView emptyView;

    public FamousAuthorSayXListFooter(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // Fills the inherited context, contentView, progressBar and hintView fields from the
        // inflated layout; setState dereferences all of them, so it must run after this method.
        this.context = context;
        View moreView = LayoutInflater.from(this.context).inflate(R.layout.famousauthorsayxlistview_footer, null);
        this.contentView = moreView.findViewById(R.id.xlistview_footer_content);
        this.progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        this.hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        this.emptyView = (EmptyView) moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }

    @Override
    public void setState(int state) {
        // Resets the hint color on every call, so the fail color set for state 4 does not carry
        // over into a later state.
        this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        if (state == 5) {
            // For state 5 the hint row is hidden entirely and the empty view shows its title text
            // instead.
            this.contentView.setVisibility(View.GONE);
            this.emptyView.setContentText(this.context.getString(R.string.empty_page_title_content_title));
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            // Every state other than 5 hides the empty view first, so switching away from state 5
            // never leaves both the empty view and the footer row visible.
            if (state == 3) {
                this.contentView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_nonedata);
                this.hintView.setVisibility(View.VISIBLE);
            } else if (state == 4) {
                this.contentView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                this.hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
                this.hintView.setVisibility(View.VISIBLE);
            } else if (state == 1) {
                // State 1 only hides the content row; the hint and progress bar keep whatever
                // visibility an earlier state gave them.
                this.contentView.setVisibility(View.GONE);
            } else {
                // Any unmatched value, for example 0 or 2, shows the loading hint together with
                // the progress bar.
                this.contentView.setVisibility(View.VISIBLE);
                this.hintView.setVisibility(View.VISIBLE);
                this.hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
        // Stored only after the views are updated, so the inherited state field matches the last
        // layout applied.
        this.state = state;
    }
}
