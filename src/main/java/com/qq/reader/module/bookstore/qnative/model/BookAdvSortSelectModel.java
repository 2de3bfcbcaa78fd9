/*
 * Builds a flat list of selectable category items grouped under headers for a filter screen.
 * parseData clears all state and then builds the groups in order: the server's boy and girl
 * categories, two fixed groups (state and word count) parsed from embedded JSON, and an empty
 * trailing header. parseHeaderInfo then records where each header row sits in a list that places
 * each header row before its items. Items start selected from their isSelect flag, or from a
 * comma-separated list of ids.
 */
package com.qq.reader.module.bookstore.qnative.model;

import android.util.SparseArray;

import com.qq.reader.appconfig.Config;
import com.xx.reader.ReaderApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAdvSortSelectModel implements Serializable {
	private List<Sort> mSorts = new ArrayList<Sort>();

	private List<Header> mHeaders = new ArrayList<Header>();

	private SparseArray<String> mHeadersConfig = new SparseArray<String>();

	public static final String TYPE_BOY = "boy";
	public static final String TYPE_GIRL = "girl";
	public static final String TYPE_STATE = "state";
	public static final String TYPE_WORDS = "word";

	/**
	 * An item is selected when the id at position subId of the comma-separated actionIds equals
	 * its id. For example, actionIds "a,0" and subId 1 give ids[1] = "0", which selects the item
	 * with id 0. Any type other than TYPE_STATE gets the word-count header. On a JSONException the
	 * header is not added.
	 */
	private void parseDefaultSort(String jsonString, String type,
			String actionIds) {
		try {
			String[] ids = actionIds.split(",");
			JSONArray arrayData = new JSONArray(jsonString);
			Header h;
			if (type.equals(TYPE_STATE)) {
				h = new Header("状态", TYPE_STATE, arrayData.length());
			} else {
				h = new Header("字数", TYPE_WORDS, arrayData.length());
			}
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject obj = arrayData.optJSONObject(i);
				String keyword = obj.optString("tips");
				Long id = obj.optLong("id");
				int subId = obj.optInt("subId");
				boolean selected = obj.optBoolean("isSelect");
				// The bound check stops a subId past the end of the id list from indexing out of
				// range.
				if (subId < ids.length && ids[subId].equals("" + id)) {
					selected = true;
				}
				mSorts.add(new Sort(keyword, id, subId, selected, h));
			}
			mHeaders.add(h);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requires at least one header, which parseData always supplies through its trailing header.
	 */
	private void parseHeaderInfo() {
		// 每个标签在列表中的位置 = 之前所有条目数 + 之前的标签行数
		int startItemIndex = 0;
		mHeadersConfig.put(startItemIndex, mHeaders.get(0).title);

		for (int i = 1; i < mHeaders.size(); i++) {
			// Worked example: group counts 3, 2, 2, 6, 0 give header positions 0, 4, 7, 10 and 17.
			// Each step adds the previous group's items plus its own header row.
			startItemIndex += mHeaders.get(i - 1).count + 1;
			mHeadersConfig.put(startItemIndex, mHeaders.get(i).title);

		}
	}

	/**
	 * Unlike parseDefaultSort, an item here is selected if its id appears anywhere in the
	 * comma-separated list, whatever its position. A null array adds no header at all.
	 */
	private void parseSorts(JSONArray array, String type, String actionIds) {
		if (array == null) {
			return;
		}
		String[] ids = actionIds.split(",");
		Header h;
		if (type.equals(TYPE_BOY)) {
			h = new Header("男生", TYPE_BOY, array.length());
		} else {
			h = new Header("女生", TYPE_GIRL, array.length());
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			String keyword = obj.optString("keyword");
			Long id = obj.optLong("id");
			// A missing subId becomes -1 rather than 0.
			int subId = obj.optInt("subId", -1);
			boolean selected = obj.optBoolean("isSelect");
			boolean sIds = false;
			for (String sId : ids) {
				if (sId.equals("" + id)) {
					sIds = true;
					break;
				}
			}
			if (sIds)
				selected = true;
			mSorts.add(new Sort(keyword, id, subId, selected, h));
		}
		mHeaders.add(h);
	}

	/**
	 * Returns null for a position at or past the end of the flat item list.
	 */
	public Sort get(int position) {
		if (mSorts.size() > position) {
			return mSorts.get(position);
		}
		return null;
	}

	/**
	 * The index counts headers in parse order, including the trailing header, whose count is 0.
	 */
	public int getCountForHeader(int header) {
		return mHeaders.get(header).count;
	}

	/**
	 * 获取标签长度
	 */
	public int getHeaderCount() {
		return mHeaders.size();
	}

	public String getHeaderName(int sectionIndex) {
		return mHeaders.get(sectionIndex).title;
	}

	/**
	 * 获取标签数据
	 */
	public SparseArray<String> getHeadersConfig() {
		return mHeadersConfig;
	}

	/**
	 * 获取已选择数目
	 */
	public int getSelectedCount(Sort sort) {
		// Counts the selected items in the same group as the given sort. Header does not override
		// equals, so groups are matched by identity.
		int selectCount = 0;
		for (Sort s : mSorts) {
			if (s.selected && s.header.equals(sort.header)) {
				selectCount++;
			}
		}
		return selectCount;
	}

	public int getSize() {
		return mSorts.size();
	}

	public void parseData(JSONObject jsonObject, String actionIds) {
		if (jsonObject == null) {
			return;
		}
		mHeaders.clear();
		mSorts.clear();
		mHeadersConfig.clear();
		JSONArray female = jsonObject.optJSONArray("femaleCate");
		JSONArray male = jsonObject.optJSONArray("maleCate");
		String actionId = jsonObject.optString("actionId");
		// A gender value of 2 puts the girl categories first; any other value puts the boy
		// categories first.
		int selectedSex = Config.UserConfig.getGender(ReaderApplication
				.getApplicationImp());
		if (selectedSex != 2) {
			// These calls pass the response's own actionId, while the fixed groups below use the
			// caller's actionIds.
			parseSorts(male, TYPE_BOY, actionId);
			parseSorts(female, TYPE_GIRL, actionId);
		} else {
			parseSorts(female, TYPE_GIRL, actionId);
			parseSorts(male, TYPE_BOY, actionId);
		}
		String jsonStateString = "[{\"id\":0,\"subId\":1,\"tips\":\"连载\"},{\"id\":1,\"subId\":1,\"tips\":\"完结\"}]";
		parseDefaultSort(jsonStateString, TYPE_STATE, actionIds);
		String jsonWordsString = "[{\"id\":11,\"subId\":4,\"tips\":\"20万字以下\"},{\"id\":12,\"subId\":4,\"tips\":\"20-30万字\"},{\"id\":3,\"subId\":4,\"tips\":\"30-50万字\"},{\"id\":24,\"subId\":4,\"tips\":\"50-100万字\"},{\"id\":25,\"subId\":4,\"tips\":\"100-200万字\"},{\"id\":26,\"subId\":4,\"tips\":\"500万字以上\"}]";
		parseDefaultSort(jsonWordsString, TYPE_WORDS, actionIds);
		// Empty trailing header with count 0. parseHeaderInfo gives it a position just past the
		// last group.
		mHeaders.add(new Header("", "", 0));
		parseHeaderInfo();
	}

	/**
	 * One group of items: count is the number of Sort entries added under it, and key is one of
	 * the TYPE_ constants.
	 */
	public class Header {
		public String title;
		public int count;
		public String key;

		Header(String title, String key, int count) {
			this.title = title;
			this.count = count;
			this.key = key;
		}
	}

	/**
	 * One selectable item. header refers back to its group's Header instance, which
	 * getSelectedCount compares.
	 */
	public class Sort {
		public String keyword;
		public long id;
		public boolean selected;
		public Header header;
		public int subId;

		Sort(String keyword, long id, int subId, boolean selected, Header header) {
			this.keyword = keyword;
			this.id = id;
			this.selected = selected;
			this.header = header;
			this.subId = subId;
		}
	}
}
