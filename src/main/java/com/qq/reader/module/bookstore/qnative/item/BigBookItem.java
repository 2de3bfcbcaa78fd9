package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * A book row drawn large (big cover, name, author, intro). The card writes the page's action tag
 * into each entry before parsing, so the row knows which list it was opened from.
 */
public class BigBookItem extends ListBookItem {
    private String actionTag = "";

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        actionTag = json.optString("actionTag");
    }

    public String getActionTag() {
        return actionTag;
    }
}
