/*
 * Reads tab identity and display fields from JSON, then lets the base class parse the item list.
 * collect reports cid and title to statistics.
 */
package com.qq.reader.module.feed.multitab.model;

import com.qq.reader.statistics.data.DataSet;

import org.json.JSONObject;

/** 类描述 多Tab的单元Tab，用途用于记录cid等信息



 */
public class SingleTabModel<T> extends SingleTabBaseModel<T> {

    // Tab 页面Cid，一次性写好，用于打点
    public String cid = "";
    public String title = "";
    // 全部Url
    public String url = "";
    public String topDesc = ""; // 卡片头部描述文字
    public boolean display = false;

    @Override
    public void collect(DataSet dataSet) {

        dataSet.put("cl", cid);
        dataSet.put("dt", "text");
        dataSet.put("did", title);
    }

    @Override
    public void parseFromJson(JSONObject json) {
        cid = json.optString("cid");
        title = json.optString("title");
        url = json.optString("qurl");
        topDesc = json.optString("topDesc");
        // Only the exact string "1" turns display on; a missing key or any other value turns it
        // off.
        display = "1".equals(json.optString("display"));
        super.parseFromJson(json);
    }
}
