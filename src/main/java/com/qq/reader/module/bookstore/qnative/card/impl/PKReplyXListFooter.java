/*
 * A footer for reply lists that switches between a loading or hint row and an EmptyView, based on
 * the state code passed to setState. initView inflates its own layout and fills the inherited
 * contentView, progressBar and hintView fields, which setState later toggles.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

public class PKReplyXListFooter extends XListViewFooter {

	private EmptyView emptyView;

	public PKReplyXListFooter(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		// Replaces the parent's inflation, so these inherited fields point into the reply footer
		// layout.
		this.context = context;
		View moreView = LayoutInflater.from(context)
				.inflate(R.layout.reply_xlistview_footer, null);
		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);

		emptyView = (EmptyView) moreView.findViewById(R.id.xlistview_emptyview);

		addView(moreView);
	}

	@Override
	public void setState(int state) {
		// The hint colour is reset to normal first, so the fail colour set by state 4 does not
		// carry over to a later state.
		hintView.setTextColor(getResources().getColor(
				R.color.listview_footer_normal_color));
		// States 5 and 6 hide the content row and show the EmptyView, with the no-reply text or
		// the error text.
		if (state == 5) {
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setContentTextRes(R.string.bookclub_none_reply);
		} else if (state == 3) {
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			hintView.setTextColor(getResources().getColor(
					R.color.listview_footer_normal_color));
			hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_nonedata);
			hintView.setVisibility(View.VISIBLE);
		} else if (state == 6) {
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			emptyView.setContentTextRes(R.string.pk_footer_hint_errordata);
		} else if (state == 4) {
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			hintView.setTextColor(getResources().getColor(
					R.color.listview_footer_fail_color));
			hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
			hintView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.VISIBLE);
			hintView.setTextColor(getResources().getColor(
					R.color.listview_footer_normal_color));
			hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
			progressBar.setVisibility(View.VISIBLE);
		}

		// The new state is stored after the views change, so the inherited state field always
		// matches what is on screen.
		this.state = state;
		progressBar.setVisibility(View.GONE);
	}
}
