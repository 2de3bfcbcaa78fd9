/*
 * One tag cell in a tag grid. fillFrom copies the tag's id, name, book count, hot flag, icon and
 * trace object from JSON, and takes its class id, class name and source from the card that builds
 * it.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONObject;

public class StatckTagGridItem extends Item {
    private String tagId;
    private String tagName;
    private String bookCount;
    private String iconUrl;
    private int hotFlag;
    private String classId;
    private String className;
    private JSONObject traceInfo; //埋点信息
    private String source;

    public String getClassId() {
        return classId;
    }

    public int getHotFlag() {
        return hotFlag;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public JSONObject getTraceInfo() {
        return traceInfo;
    }

    public void fillFrom(JSONObject json, String classId, String className,String source) {
        // A null json leaves every field unset, including the class fields passed in.
        if (json != null) {
            tagId = json.optString("tagId");
            tagName = json.optString("tagName");
            // optString keeps the count as text and turns a numeric value into its string form.
            bookCount = json.optString("tagBookCnt");
            hotFlag = json.optInt("hotFlag");
            iconUrl = json.optString("iconUrl");
            this.classId = classId;
            this.className = className;
            this.source = source;

            // Null when the key is missing or is not an object.
            traceInfo = json.optJSONObject("traceInfo");

        }
    }

    @Override
    public void parseData(JSONObject data) {

    }
}
