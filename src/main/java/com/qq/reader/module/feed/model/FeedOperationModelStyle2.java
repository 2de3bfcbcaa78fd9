/*
 * Turns one feed article json of uistyle 2 into a new model holding the column's link, date,
 * title/desc entries and cover book ids. parse is called on a prototype instance and returns a
 * separate object; the prototype itself only keeps the uistyle and positionId it last read. The
 * two indexes start at 0 and select which entry and which cover the view shows.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses uistyle 2: a column with a date, a link, title/desc entries ("info") and the book ids
 * whose covers it shows ("bids"); the view shows the entry and the cover at the current indexes.
 */
public class FeedOperationModelStyle2 extends FeedOperationCommonModel {
    private String qurl;
    private String date;
    /**
     * Null rather than empty when "info" is missing or empty; bookIds is likewise null when "bids"
     * is missing or empty.
     */
    private ArrayList<FeedOperationTwoModel> bookItems;
    private ArrayList<String> bookIds;
    private int itemIndex = 0;
    private int bookIdIndex = 0;

    public ArrayList<FeedOperationTwoModel> getBookItems() {
        return bookItems;
    }

    public String getQurl() {
        return qurl;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<String> getBookIds() {
        return bookIds;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public int getBookIdIndex() {
        return bookIdIndex;
    }

    @Override
    public FeedOperationCommonModel parse(JSONObject article) {
        if (article == null) {
            return null;
        }
        // Read before the style check, so this instance keeps these values even when parse returns
        // null.
        uiStyle = article.optInt("uistyle");
        positionId = article.optString("positionId");
        if (uiStyle != 2) {
            return null;
        }
        JSONObject content = article.optJSONObject("content");
        if (content == null) {
            return null;
        }
        FeedOperationModelStyle2 model = new FeedOperationModelStyle2();
        model.qurl = content.optString("qurl");
        model.date = content.optString("date");
        JSONArray info = content.optJSONArray("info");
        if (info != null && info.length() > 0) {
            model.bookItems = new ArrayList<>();
            for (int i = 0; i < info.length(); i++) {
                JSONObject infoObj = info.optJSONObject(i);
                // Entries that are not objects are skipped, so bookItems can be shorter than
                // "info", and its positions need not line up with those of bookIds.
                if (infoObj == null) {
                    continue;
                }
                FeedOperationTwoModel item = new FeedOperationTwoModel();
                item.title = infoObj.optString("title");
                item.subtitle = infoObj.optString("desc");
                model.bookItems.add(item);
            }
        }
        JSONArray bids = content.optJSONArray("bids");
        if (bids != null && bids.length() > 0) {
            model.bookIds = new ArrayList<>();
            for (int i = 0; i < bids.length(); i++) {
                // optString turns a non-string entry into text, so a number 123 becomes "123".
                model.bookIds.add(bids.optString(i));
            }
        }
        // Copied from the fields read above onto the new model, which is the object the caller
        // keeps.
        model.uiStyle = uiStyle;
        model.positionId = positionId;
        return model;
    }
}
