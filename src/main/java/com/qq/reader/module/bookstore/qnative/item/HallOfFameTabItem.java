/*
 * Holds one 名人堂 tab, parsed from JSON into an id and a title.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * 名人堂列表顶端tab实体
 */
public class HallOfFameTabItem extends Item {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void parseData(JSONObject jsonItem) {
        // The id is kept as a string; a missing key gives "".
        id = jsonItem.optString("id");
        title = jsonItem.optString("title");
    }

}
