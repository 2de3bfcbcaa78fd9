/*
 * Parses an advert item as the base class does, then replaces imageUrl with the value of the
 * image_url key, which is an empty string when the key is missing.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.AdvItem;

import org.json.JSONObject;

public class AdvItem2 extends AdvItem{


    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        imageUrl = jSONObject.optString("image_url");
    }
}
