/*
 * Builds a hall-of-fame author detail card from one JSON object. The row list is reset, an
 * optional intro row comes first, then one row for each entry of the "flames" array; every row is
 * a ListHallOfFameAuthorItem and all rows share one layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListHallOfFameAuthorItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCardHallOfFameAuthorDetail extends ListCardCommon {
	public ListCardHallOfFameAuthorDetail(NativeBasePage nativepage, String evnetCode) {
		super(nativepage, evnetCode);
	}

	@Override
	protected boolean parseData(JSONObject cardJson) throws Exception {
		JSONArray arrayFlames = cardJson.optJSONArray("flames");
		// Clearing first means a repeated parse replaces the rows instead of adding to them.
		getItemList().clear();
		String intro = cardJson.optString("intro");
		// The intro row is added before the array checks, so it stays even when parseData then
		// returns false.
		if (!"".equalsIgnoreCase(intro)) {
			Item item = createItem();
			item.parseData(cardJson);
			addItem(item);
		}
		
		if(null == arrayFlames){
			return false;
		}
		
		int len = arrayFlames.length();
		
		if(len <= 0){
			return false;
		}
		
		for (int i = 0; i < len; i++) {
			JSONObject flame = arrayFlames.getJSONObject(i);
			Item item = createItem();
			// Each row gets the card-level JSON first and its own entry second, so the entry's
			// values are applied last.
			item.parseData(cardJson);
			item.parseData(flame);
			addItem(item);
		}
		
		return true;
	}

	@Override
	public Item createItem() {
		return new ListHallOfFameAuthorItem();
	}
	
	

	@Override
	public int getLayoutId(int position) {
		return R.layout.localstore_card_author_right;
	}
}
