/*
 * Footer for the fans club feed list that maps list states onto five looks: the empty view (5), a
 * no-more-data hint (3), a hint in the fail colour (4), nothing (6), or a loading hint for any
 * other state. initView must run before setState, since setState touches every view it looks up.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

public class FansclubFeedXListFooter extends XListViewFooter
{
	private View emptyView;

	public FansclubFeedXListFooter(Context context)
	{
		super(context);
	}

	@Override
	protected void initView(Context context)
	{
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.fansclub_xlistview_footer, null);
		this.contentView = view.findViewById(R.id.xlistview_footer_content);
		this.progressBar = view.findViewById(R.id.xlistview_footer_progressbar);
		this.hintView = ((TextView)view.findViewById(R.id.xlistview_footer_hint_textview));
		this.emptyView = view.findViewById(R.id.xlistview_emptyview);
		addView(view);
	}

	@Override
	public void setState(int state)
	{
		// Reset to the normal colour first so the fail colour set for state 4 does not carry over
		// into a later state.
		this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
		if (state == 5)
		{
			this.contentView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.emptyView.setVisibility(View.GONE);

			if (state == 3)
			{
				this.contentView.setVisibility(View.VISIBLE);
				this.progressBar.setVisibility(View.GONE);
				this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
				this.hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_nonedata);
				this.hintView.setVisibility(View.VISIBLE);
			} else if(state == 6)
			{
				// State 6 only hides the content row; the hint and progress bar keep whatever
				// visibility an earlier state gave them.
				this.contentView.setVisibility(View.GONE);
			}else if(state == 4)
			{
				this.contentView.setVisibility(View.VISIBLE);
				this.progressBar.setVisibility(View.GONE);
				this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
				this.hintView.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
				this.hintView.setVisibility(View.VISIBLE);
			}else
			{
				this.contentView.setVisibility(View.VISIBLE);
				this.hintView.setVisibility(View.VISIBLE);
	            this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
	            this.hintView.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
				this.progressBar.setVisibility(View.VISIBLE);
			}
		}
		this.state = state;
		// Runs after every branch, so the progress bar ends hidden even in the final branch that
		// just made it visible.
		this.progressBar.setVisibility(View.GONE);
	}
}
