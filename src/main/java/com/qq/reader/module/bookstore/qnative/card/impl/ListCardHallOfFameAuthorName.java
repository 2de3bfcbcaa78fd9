/*
 * Builds an alphabetical author name list and a letter-to-position index for it. parseData turns
 * each "names" entry into a name row and, when an "index" array is present, fills letterIndex.
 * attachView then hands the rows and letterIndex to an indexer adapter, so the index only reaches
 * the adapter if parseData has already run.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.annotation.SuppressLint;
import android.view.View;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapterIndexer;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListHallOfFameAuthorNameItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCardHallOfFameAuthorName extends ListCardCommon {
	/**
	 * Keys are character codes and values are list positions read from the "index" array; it stays
	 * null when the JSON has no "index" array.
	 */
	public HashMap<Integer, Integer> letterIndex;

	public ListCardHallOfFameAuthorName(NativeBasePage nativePage, String evnetCode) {
		super(nativePage, evnetCode);
	}
	
	@Override
	public void attachView(View view) {
		try {
			XListView contentView = (XListView) view;
			// The map is passed as it stands now; a later parse assigns a new map, which this
			// adapter does not see.
			adapter = new NativeBookStroeAdapterIndexer(ReaderApplication.getApplicationImp(), this, items, letterIndex);
			((NativeBookStoreListAdapter) adapter).setEventListener(getEvnetListener());
			contentView.setAdapter(adapter);
		} catch (Exception e) {
			// A view that is not an XListView, or any other failure here, is only logged, and the
			// view is left without this adapter.
			Log.debug("listbook", "Exception " + e);
		}
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected boolean parseData(JSONObject cardJson) throws Exception {
		JSONArray arrayNames = cardJson.optJSONArray("names");
		if(null ==arrayNames){
			return false;
		}
		int len = arrayNames.length();
		// Rows are appended without clearing, so parsing twice lists every author twice.
		for (int i = 0; i < len; i++) {
			JSONObject author = arrayNames.optJSONObject(i);
			String name = author.optString("name");
			String author_id = author.optString("id");
			ListHallOfFameAuthorNameItem item = new ListHallOfFameAuthorNameItem();
			item.setNameAndId(name, author_id);
			addItem(item);
		}
		JSONArray indexArray = cardJson.optJSONArray("index");
		if(null != indexArray){
			// 'a'~'z' 对应前 26 个位置，'#' 对应第 27 个
			letterIndex=new HashMap<Integer, Integer>();
			for(int i =  97;i<=122;i++){
				// Example: code 99 ('c') reads indexArray[2]. An array with fewer than 27 entries
				// makes getInt throw, and the exception leaves parseData.
				letterIndex.put(i, indexArray.getInt(i-97));
			}
			letterIndex.put(35, indexArray.getInt(26));
		}
		return true;
	}

	@Override
	public Item createItem() {
		return new ListHallOfFameAuthorNameItem();
	}

	@Override
	public int getLayoutId(int position) {
		return R.layout.localstore_card_author_name;
	}
}
