/*
 * Turns one search-page JSON string into three lists: cards, hot words and bottom words. fromJson
 * walks each named array and builds one item per element through that item type's own parseJson.
 * It fills local lists first, then assigns all three to a new instance at the end.
 */
package com.qq.reader.module.bookstore.search.bean;

import com.qq.reader.module.bookstore.search.SearchBottomWords;
import com.qq.reader.module.bookstore.search.SearchUserWords;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParseData {

  /**
   * 独家/精品卡片列表
   */
  public List<SearchCard> cards = new ArrayList<>();
  /**
   * 热搜词
   */
  public List<SearchUserWords> hotWords = new ArrayList<>();
  /**
   * 底端词
   */
  public List<SearchBottomWords> bottomWords = new ArrayList<>();

  /**
   * Only parsing the top-level string can throw JSONException; a missing or non-array key just
   * gives an empty list. For example, {"cards":[{},{}]} yields two cards and empty hotWords and
   * bottomWords.
   */
  public static SearchParseData fromJson(String jsonString) throws JSONException {
    JSONObject jsonObject = new JSONObject(jsonString);
    List<SearchCard> cards = new ArrayList<>();
    JSONArray array = jsonObject.optJSONArray("cards");
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        // Non-object elements arrive as null and are still parsed and added, so each list's length
        // equals its array's length.
        JSONObject jsonObject2 = array.optJSONObject(i);
        cards.add(new SearchCard().parseJson(jsonObject2));
      }
    }
    List<SearchUserWords> hotWords = new ArrayList<>();
    array = jsonObject.optJSONArray("hotWords");
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        JSONObject jsonObject2 = array.optJSONObject(i);
        hotWords.add(new SearchUserWords().parseJson(jsonObject2));
      }
    }

    List<SearchBottomWords> bottomWords = new ArrayList<>();
    array = jsonObject.optJSONArray("bottomWords");
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        JSONObject jsonObject2 = array.optJSONObject(i);
        bottomWords.add(new SearchBottomWords().parseJson(jsonObject2));
      }
    }
    SearchParseData ret = new SearchParseData();
    ret.cards = cards;
    ret.hotWords = hotWords;
    ret.bottomWords = bottomWords;
    return ret;
  }
}
