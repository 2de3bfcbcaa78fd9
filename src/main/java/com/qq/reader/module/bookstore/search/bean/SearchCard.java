/*
 * Holds one search-result card read from a JSON object: title, type, link, group key and a list of
 * SearchHotWords entries. parseJson fills every field in one pass and returns the same instance,
 * so it can be chained right after construction, as SearchParseData.fromJson does.
 */
package com.qq.reader.module.bookstore.search.bean;

import com.qq.reader.module.bookstore.search.SearchHotWords;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCard implements Serializable {

  /**
   * Fixed at 0; changing it makes earlier serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 0;
  /**
   * 精品推荐
   */
  public static final int RECOMMEND_LIST = 1;
  /**
   * 独家/连载
   */
  public static final int KS_DY_LIST = 2;

  /*
  * 常规搜索卡片
  * */
  public static final int NORMAL_LIST = 3;
  /**
   * 组标志，分组标识(精品&独家/热搜分别为同一组)
   */
  private String cl;

  /**
   * 数据列表
   */
  private List<SearchHotWords> list;

  /**
   * 详情链接
   */
  private String qurl;

  /**
   * 标题
   */
  private String title;

  /**
   * 类型
   */
  private int type;

  public String getCl() {
    return cl;
  }

  /**
   * Null until parseJson runs with a non-null object; after that it is a list, possibly empty.
   */
  public List<SearchHotWords> getList() {
    return list;
  }

  public String getQurl() {
    return qurl;
  }

  public String getTitle() {
    return title;
  }

  public int getType() {
    return type;
  }

  /**
   * 解析json
   *
   * @param jsonObject jsonObject
   * @return this
   */
  public SearchCard parseJson(JSONObject jsonObject) {
    // A null object leaves every field as it was and still returns this.
    if (jsonObject != null) {
      // A fresh list replaces the old one, so parsing twice does not accumulate entries; a missing
      // "books" array leaves it empty.
      List<SearchHotWords> list2 = new ArrayList<>();
      JSONArray array = jsonObject.optJSONArray("books");
      if (array != null) {
        for (int i = 0; i < array.length(); i++) {
          // Non-object elements come back as null and are still handed to
          // SearchHotWords.parseJson, so one entry is added per array slot.
          JSONObject jsonObject2 = array.optJSONObject(i);
          list2.add(new SearchHotWords().parseJson(jsonObject2));
        }
      }
      this.list = list2;
      // optString yields "" for missing keys, so these strings are non-null after parsing; a
      // missing type becomes 0, which equals none of the three list constants.
      title = jsonObject.optString("title");
      type = jsonObject.optInt("type");
      qurl = jsonObject.optString("qurl");
      cl = jsonObject.optString("cl");
    }
    return this;
  }
}
