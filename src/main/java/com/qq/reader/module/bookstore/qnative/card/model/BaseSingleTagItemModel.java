/*
 * Item model for a single tag, filled from a JSON object by parseTagInfo and reported through
 * BaseItemModel's collect with nothing added.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.statistics.data.DataSet;

import org.json.JSONObject;

public class BaseSingleTagItemModel extends BaseItemModel {
    protected String tagUrl;
    protected String tagId;
    protected String tagName;

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
    }

    public String getTagUrl() {
        return tagUrl;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * A null object leaves the fields as they were; missing keys give empty strings.
     */
    public void parseTagInfo(JSONObject obj) {
        if (null == obj) {
            return;
        }
        this.tagUrl = obj.optString("qurl");
        this.tagId = obj.optString("tagId");
        this.tagName = obj.optString("tagName");
    }
}
