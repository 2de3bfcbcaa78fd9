/*
 * Holds one author of the 名人堂 list parsed from JSON, with getters for label, name, image and
 * introduction.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * 名人堂  Item
 */

public class HallOfFameAuthorItem extends Item {

    private int id;
    private String label;
    private String name;
    private String img;
    private String intro;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getImg() {
        return img;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    @Override
    public void parseData(JSONObject jsonItem) {
        // jsonItem must be non-null. Missing string keys become "" and a missing "id" becomes 0.
        id = jsonItem.optInt("id");
        label = jsonItem.optString("label");
        name = jsonItem.optString("name");
        img = jsonItem.optString("img");
        intro = jsonItem.optString("intro");
        value = jsonItem.optString("value");

    }

}
