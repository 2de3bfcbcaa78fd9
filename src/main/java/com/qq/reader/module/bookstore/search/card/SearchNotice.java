/*
 * Fills the four public fields from one JSON object. A missing type becomes 0, missing strings
 * become empty, and statData is always constructed, receiving null when remotelog_7_0_2 is absent.
 */
package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.module.bookstore.search.bean.SearchStatData;

import org.json.JSONObject;

/**
 * 搜索结果中的提示数据，可以通过 type 来区分。
 */
public class SearchNotice {
    // 提示类型
    public int type;
    // 跳转 qurl
    public String qurl;
    // 提示的文案
    public String desc;
    // 数据上报
    public SearchStatData statData;
    
    public void parse(JSONObject json) {
        type = json.optInt("type", 0);
        qurl = json.optString("qurl");
        desc = json.optString("desc");
        statData = new SearchStatData(json.optJSONObject("remotelog_7_0_2"));
    }
}
