/*
 * A book item for a collection card that also reads a push name and, when a discount object is
 * present, that object's end time. Both fields stay empty strings when their keys are missing.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.BookItem;

import org.json.JSONObject;

public class JZCollectCardItem extends BookItem {
    private String endTime = "";
    private String pushName = "";

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        pushName = jSONObject.optString("lpushname");
        JSONObject discount = jSONObject.optJSONObject("discount");
        if(null != discount){
            endTime = discount.optString("endTime");
        }
    }

}
