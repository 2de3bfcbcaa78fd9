/*
 * Multi-tab card whose tabs each show a GroupOf3HorBookItemView of FreeItem books; items are
 * filled by FreeItem.parseData, and a null entry gives a null item.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOf3HorBookItemView;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedMultiTabHor3BookUnitCard extends FeedMultiTabBaseCard<FreeItem> {

	public int getCoverTagType() {
		return getBookCoverType();
	}

	@Override
	protected FreeItem parseTabItem(int parseType, JSONObject jsonItem) {
		if (jsonItem == null) return null;
		FreeItem item = new FreeItem();
		item.parseData(jsonItem);
		return item;
	}

	/**
	 * Creates one view per parsed tab, each with the card styles and the cover type from
	 * getBookCoverType.
	 */
	@Override
	public List<View> createTabViews() {
		List<View> tabViews = new ArrayList<>();
		for (int i = 0; i < tabModels.size(); i++) {
			GroupOf3HorBookItemView tabView = new GroupOf3HorBookItemView(getEvnetListener().getFromActivity());
			tabView.setExtraInfo(cardStyle, cardSubStyle, getCoverTagType(), true);
			tabViews.add(tabView);
		}
		return tabViews;
	}

	/**
	 * Passes no page, no position and zero styles to the base; only subclasses can call it.
	 */
	protected FeedMultiTabHor3BookUnitCard() {
		super(null, null, 0, 0);
	}
}
