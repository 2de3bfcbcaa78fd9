/*
 * Shows a single line of text, taken from the "title" field of its JSON block, in a divider-line
 * layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 标签分割线Card
 *
 */
public class StackTabLineCard extends BaseCard {

	private String title = null;

	public StackTabLineCard(NativeBasePage bindPage, String type) {
		super(bindPage, type);
	}

	@Override
	public void attachView() {

		TextView textView = (TextView) ViewHolder.findCachedView(
				getCardRootView(), R.id.linecontent);
		textView.setText(title);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.localbookstore_stackline_item;
	}

	@Override
	protected boolean parseData(JSONObject jSONObject) throws Exception {
		// optString returns an empty string when the key is absent, so parsing always succeeds and
		// the line may be blank.
		title = jSONObject.optString("title");
		return true;
	}

}
