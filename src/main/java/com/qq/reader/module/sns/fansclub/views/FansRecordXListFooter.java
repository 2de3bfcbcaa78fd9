/*
 * List footer for fan point records. It replaces the standard footer layout and, in the
 * end-of-list state, shows a hint about how far back records go, chosen by the record type given
 * at construction. initView builds the footer from xlistview_footer and fills the inherited view
 * fields. setState sets their visibility and text for each state number.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;

/**
 * 粉丝记录列表底部，显示记录时长提示文字
 */
public class FansRecordXListFooter extends XListViewFooter {
	/**
	 * Either "acquire" or "consume" picks the end hint. It is assigned only after super(context)
	 * returns, so it is still null during any call the superclass constructor makes.
	 */
	private String recordType;
	private RelativeLayout footerRoot;

	public FansRecordXListFooter(Context context, String recordType) {
		super(context);
		this.recordType = recordType;
	}

	@Override
	protected void initView(Context context) {
		this.context = context;
		this.footerRoot = (RelativeLayout) LayoutInflater.from(
				this.context).inflate(R.layout.xlistview_footer, null);
		this.addView(this.footerRoot);
		this.contentView = this.footerRoot
				.findViewById(R.id.xlistview_footer_content);
		this.progressBar = this.footerRoot
				.findViewById(R.id.xlistview_footer_progressbar);
		this.hintView = (TextView) this.footerRoot
				.findViewById(R.id.xlistview_footer_hint_textview);
		this.dividerView = this.findViewById(R.id.xlistview_footer_divider);
	}

	/**
	 * Each call first resets the divider, the content and the hint color, then applies one state.
	 * State 3 shows the record-range hint with the divider, 4 shows the error text in the fail
	 * color, 5 hides the content, and any other value shows the loading text.
	 */
	@Override
	public void setState(int state) {
		this.dividerView.setVisibility(View.GONE);
		this.contentView.setVisibility(View.VISIBLE);
		this.hintView.setTextColor(this.getResources().getColor(
				R.color.listview_footer_normal_color));
		if (state == 3) {
			this.progressBar.setVisibility(View.GONE);
			// Any other recordType leaves the hint's previous text in place.
			if ("acquire".equals(recordType)) {
				this.hintView.setText("仅记录最近30天获得明细");
			} else if ("consume".equals(recordType)) {
				this.hintView.setText("仅记录最近6个月扣减明细");
			}
			this.hintView.setVisibility(View.VISIBLE);
			this.dividerView.setVisibility(View.VISIBLE);
		} else if (state == 4) {
			this.progressBar.setVisibility(View.GONE);
			this.hintView.setTextColor(this.getResources().getColor(
					R.color.listview_footer_fail_color));
			this.hintView
					.setText(com.xx.pay.R.string.xlistview_footer_hint_errordata);
			this.hintView.setVisibility(View.VISIBLE);
		} else if (state == 5) {
			this.contentView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.hintView.setVisibility(View.GONE);
		} else {
			this.hintView.setVisibility(View.VISIBLE);
			this.hintView
					.setText(com.xx.pay.R.string.xlistview_header_hint_loading);
			this.progressBar.setVisibility(View.VISIBLE);
		}

		this.state = state;
		this.progressBar.setVisibility(View.GONE);
	}
}
