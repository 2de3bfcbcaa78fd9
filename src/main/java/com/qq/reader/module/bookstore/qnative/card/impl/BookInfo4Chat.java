/*
 * Builds a compact book summary view for chat. The constructor inflates its layout into this view
 * and caches the child views. setBookInfo then fills them from a BookItem, showing either a
 * formatted update time or a scaled popularity count, plus the intro and the cover image.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class BookInfo4Chat extends HookLinearLayout {

	private ImageView coverView;
	private TextView nameView;
	private TextView typeAndAuthorView;
	private TextView popularityView;
	private TextView introductionView;

	public BookInfo4Chat(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.localstore_card_bookinfo_forchat, this, true);
		initViews();
	}

	private void initViews() {
		coverView = (ImageView) findViewById(R.id.bookinfo_cover);
		nameView = (TextView) findViewById(R.id.bookinfo_name);
		typeAndAuthorView = (TextView) findViewById(R.id.bookinfo_typeandauthor);
		popularityView = (TextView) findViewById(R.id.bookinfo_popularity);
		introductionView = (TextView) findViewById(R.id.bookinfo_introduction);
	}

	/**
	 * displaycountType must be non-null because equals is called on it. "updatecol" switches the
	 * popularity line to update-time display, and any other value shows the count.
	 */
	public void setBookInfo(BookItem bookItem, String displaycountType) {
		nameView.setText(bookItem.getBookName());
		String catName = bookItem.getCategoryName();
		String bookPress = bookItem.getAuthor();
		typeAndAuthorView.setText(catName + " | " + bookPress);
		
		if (displaycountType.equals("updatecol")) {
			String updateDate = bookItem.getDisplayCount();
			updateDate = StringFormatUtil.formatUpdateTime(updateDate);
			// A null from formatUpdateTime leaves the line blank; otherwise the "更新" suffix is
			// appended to the formatted time.
			if (updateDate == null) {
				updateDate = "";
			} else {
				updateDate = updateDate + "更新";
			}			
			popularityView.setText(updateDate);

		} else {
			String displayCount = bookItem.getDisplayCount();
			// Long.valueOf throws on non-numeric text. The exception is only printed, so the raw
			// string is kept and the count unit is still appended after it.
			try {
				displayCount = Item.countTransform(Long.valueOf(displayCount));
			} catch (Exception e) {
				e.printStackTrace();
			}
			popularityView.setText(displayCount + bookItem.getCountUnit());
		}
		introductionView.setText(bookItem.getIntro());
		// The cover is loaded through YWImageLoader using the shared default image options.
		YWImageLoader.displayImageWithConfig(coverView, bookItem.getCoverUrl(), YWImageOptionUtil.getInstance().defaultConfig());
	}
}
