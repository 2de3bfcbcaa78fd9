/*
 * Builds the ranked single-line version of the chat book view. It shows a rank badge, the book
 * name, and either the update time or the popularity count, with no cover and no intro.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

public class BookInfo4Chat_Simple extends HookLinearLayout {

	private TextView nameView;
	private TextView popularityView;
	private TextView noView;

	public BookInfo4Chat_Simple(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.localstore_card_bookinfo_forchat_simple, this, true);
		initViews();
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.bookinfo_name);
		noView = (TextView) findViewById(R.id.bookinfo_no);
		popularityView = (TextView) findViewById(R.id.bookinfo_popularity);
	}

	/**
	 * noBgid is the resource used as the rank badge background, and no is the badge text.
	 * displaycountType must be non-null, and "updatecol" selects the update-time display.
	 */
	public void setBookInfo(int noBgid, String no, BookItem bookItem,
			String displaycountType) {
		noView.setBackgroundResource(noBgid);
		noView.setText(no);
		nameView.setText(bookItem.getBookName());
		if (displaycountType.equals("updatecol")) {
			String updateDate = bookItem.getDisplayCount();
			updateDate = StringFormatUtil.formatUpdateTime(updateDate);
			// A null formatted time gives an empty line; otherwise "更新" is appended.
			if (updateDate == null) {
				updateDate = "";
			} else {
				updateDate = updateDate + "更新";
			}

			popularityView.setText(updateDate);

		} else {
			String displayCount = bookItem.getDisplayCount();
			// If the count is not numeric, the exception is printed and the raw string is shown,
			// followed by the count unit.
			try {
				displayCount = Item.countTransform(Long.valueOf(displayCount));
			} catch (Exception e) {
				e.printStackTrace();
			}
			popularityView.setText(displayCount + bookItem.getCountUnit());
		}

	}

}
