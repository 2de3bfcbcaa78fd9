/*
 * Tag information that parse fills with the short name and description from JSON. Fields start as
 * empty strings, and a null json leaves them unchanged.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import org.json.JSONObject;

public class TagInfoModel extends BaseItemModel {

    private String shortName = "";
    private String description = "";
    private String remark = "";

    public String getDescription() {
        return description;
    }

    public String getShortName() {
        return shortName;
    }

    public TagInfoModel() {
    }

    public void parse(JSONObject json) {
        if(json != null) {
            shortName = json.optString("tagshortname");
            description = json.optString("tagdescription");
        }
    }
}
