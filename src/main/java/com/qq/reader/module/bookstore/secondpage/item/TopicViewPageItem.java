/*
 * Holds one topic entry read from JSON and can wrap its topic id in a model whose item type is
 * topicid. parseData sets all six public fields straight from their keys, giving 0 or empty
 * strings for missing keys.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONObject;

public class TopicViewPageItem extends Item {
    public String dtype = "";
    public long topicId;
    public String qurl;
    public String pushName;
    public String title;
    public String imageUrl;

    /**
     * Adds nothing to BaseItemModel and only passes the item code and code type to it.
     */
    public static class TopicViewPageItemModel  extends BaseItemModel{

        public TopicViewPageItemModel(String itemCode, String itemCodeType) {
            super(itemCode, itemCodeType);
        }
    }

    public TopicViewPageItemModel createModel() {
        // The id becomes a string, so an item whose topicId was never parsed gives the code "0".
        return new TopicViewPageItemModel(String.valueOf(topicId), "topicid");
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        topicId = jSONObject.optLong("topicId");
        qurl = jSONObject.optString("qurl");
        pushName = jSONObject.optString("pushName");
        title = jSONObject.optString("title");
        imageUrl = jSONObject.optString("imageUrl");
        dtype = jSONObject.optString("dtype");
    }

}
