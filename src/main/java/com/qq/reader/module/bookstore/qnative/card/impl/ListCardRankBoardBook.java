/*
 * Rank board card that can hold several years of ranked books in one list. Setters supply the
 * year, board, category, page tag, rank display and a target book id. Each parseData call then
 * appends one batch of rows, records where that batch starts in mYearPositions and notes which
 * entry matches cbid. attachView gives the rows and year positions to a pinned-header adapter, and
 * the card itself receives the rows' stat callbacks and turns them into click and exposure
 * reports.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStoreRankBStickHeaderAdapter;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListRankBoardItem;
import com.qq.reader.module.bookstore.qnative.listener.OnCardStat;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.widget.PinnedHeaderListView;
import com.xx.reader.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCardRankBoardBook extends ListCardCommon implements OnCardStat{
	/**
	 * Maps each year to the list position of its first row, in the order the batches were parsed.
	 * Example: a 20-row batch for one year followed by a batch for another year gives positions 0
	 * and 20.
	 */
	public LinkedHashMap<Integer, Integer> mYearPositions = new LinkedHashMap<Integer, Integer>();
	
	private long cbid;
	private boolean withRank = false;
	/**
	 * Zero-based index within the batch where cbid matched, not a position in the whole list; it
	 * is -1 until a match is found.
	 */
	private int matchIndex = -1;
	private String pageTag = "";
	private String boardName, categoryName;
	private int year;
	private PageRankInfo pageInfo;

	public int getMatchIndex(){
		return matchIndex;
	}

	public void setPageInfo(PageRankInfo pageInfo){
		this.pageInfo = pageInfo;
	}

	public void setCbid(long cbid){
		this.cbid = cbid;
	}
	
	public void setWithRank(boolean withRank){
		this.withRank = withRank;
	}

	public void setPageTag(String TAGPageTag) {
		this.pageTag = TAGPageTag;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public ListCardRankBoardBook(NativeBasePage nativepage, String evnetCode) {
		super(nativepage, evnetCode);
	}

	/**
	 * The next parseData reads this year, so it must be set before each batch is parsed.
	 */
	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public void attachView(View view) {
		try {
			PinnedHeaderListView contentView = (PinnedHeaderListView) view;
			adapter = new NativeBookStoreRankBStickHeaderAdapter(getEvnetListener().getFromActivity(), this, items, mYearPositions);
			((NativeBookStoreRankBStickHeaderAdapter)adapter).bindEventListener(getEvnetListener());
			contentView.setAdapter(adapter);
		} catch (Exception e) {
			Log.debug("listbook", "Exception " + e);
		}
	}

	@Override
	public void reportWithDuration(Map<String, String> params, long duration_seconds) {
		String bid = params.get("bid");
		statItemClick("bid", bid, 0);
	}

	@Override
	public void report(Map<String, String> params) {
		String bid = params.get("bid");
		statItemExposure("bid", bid, 0);
	}

	@Override
	protected boolean parseData(JSONObject cardJson) throws Exception {
		JSONArray arrayData = cardJson.optJSONArray("data");
		if(arrayData != null){
			int len = arrayData.length();
			if(len > 0){
				// Recorded before any row is added, so the value is the index the batch's first
				// row will take. Only non-empty batches get an entry.
				mYearPositions.put(Integer.valueOf(year), getItemList().size());
				for (int i = 0; i < len; i++) {
					JSONObject data = arrayData.getJSONObject(i);
					Item item = createItem();
					// Only the first entry of a batch carries the year.
					if(i == 0){
						data.put("year",Integer.valueOf(year));
					}
					// Ranks are one-based and restart at 1 for each batch.
					data.put("index",Integer.valueOf(i+1));
					item.parseData(data);
					// A cbid of 0 means there is no target, and an entry without a "cbid" key
					// reads as 0, so it never matches.
					if(cbid != 0 && cbid == data.optLong("cbid",0)){
						matchIndex = i;
					}
					item.setPageInfo(pageInfo);
					addItem(item);
				}
			}
			// A present but empty array still counts as success, with no rows and no year entry.
			return true;
		}
		return false;
	}

	@Override
	public ListRankBoardItem createItem() {
		// Each row copies the configuration fields as they are when it is created, so the setters
		// must run before parseData.
		ListRankBoardItem item = new ListRankBoardItem(withRank);
		item.setCardStat(this);
		item.setPageTag(pageTag);
		item.setCategoryName(categoryName);
		item.setBoardName(boardName);
		item.setCategoryType(getCategoryType());
		return item;
	}

	@Override
	public int getLayoutId(int position) {
		return R.layout.qr_card_layout_stack_rankboard_common;
	}
}
