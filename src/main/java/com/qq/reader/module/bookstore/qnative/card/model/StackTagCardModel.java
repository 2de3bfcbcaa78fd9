/*
 * Card model for a tag category. parse reads the category fields from JSON and turns the tag array
 * into grid items, stamping each item with the card's class id, class name and source. Items copy
 * the source while they are built, so setSource must be called before parse for it to reach them.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StackTagCardModel {

    private int total;
    private String classId;
    private String className;
    private int showSnt;
    private String iconUrl;
    private String source;

    public int getTotal() {
        return total;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getShowSnt() {
        return showSnt;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<StatckTagGridItem> getTagList() {
        return tagList;
    }

    /**
     * Starts empty and is kept when the JSON has no tags, so a later parse without tags leaves the
     * old items in place.
     */
    private List<StatckTagGridItem> tagList = new ArrayList<StatckTagGridItem>();


    private List<StatckTagGridItem> parseTagList(JSONArray tagListJson) {
        List<StatckTagGridItem> tagList = new ArrayList<StatckTagGridItem>();
        for (int i = 0; i < tagListJson.length(); i++) {
            // An entry that is missing or not an object gives null here, yet an item is still
            // added with default fields, because fillFrom ignores null.
            JSONObject tagJson = tagListJson.optJSONObject(i);
            StatckTagGridItem filterItem = new StatckTagGridItem();
            filterItem.fillFrom(tagJson,classId,className,source);
            tagList.add(filterItem);
        }
        return tagList;
    }


    public void parse(JSONObject json) {
        // A null json changes nothing.
        if (json != null) {
            // Missing keys read as an empty string or 0.
            className = json.optString("className");
            classId = json.optString("classId");
            iconUrl = json.optString("iconUrl");
            total = json.optInt("total");
            showSnt = json.optInt("showSnt");

            JSONArray tagListJson = json.optJSONArray("tagList");
            if (tagListJson != null && tagListJson.length() > 0) {
                // Runs after classId and className have been read, so the items copy the new
                // values.
                tagList = parseTagList(tagListJson);
            }
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setShowSnt(int showSnt) {
        this.showSnt = showSnt;
    }
}
