/*
 * Turns one feed article of uistyle 7, whose "content" is an array of entries, into a new model
 * listing each entry's title, desc, link and image text. As with style 2, parse runs on a
 * prototype instance and returns a separate object. itemIndex starts at 0 and selects the entry
 * that is shown.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses uistyle 7: entries with a title, a desc, a link and an image text; the view shows the
 * entry at the current index.
 */
public class FeedOperationModelStyle7 extends FeedOperationCommonModel {
    private ArrayList<FeedOperationFourModelWithImage> items;
    private int itemIndex = 0;

    public ArrayList<FeedOperationFourModelWithImage> getItems() {
        return items;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    @Override
    public FeedOperationCommonModel parse(JSONObject article) {
        if (article == null) {
            return null;
        }
        // Set on this instance before the style check, so these values persist even when null is
        // returned.
        uiStyle = article.optInt("uistyle");
        positionId = article.optString("positionId");
        if (uiStyle != 7) {
            return null;
        }
        JSONArray jsonArray = article.optJSONArray("content");
        // Here content is an array, not an object. A missing or empty array gives null, but an
        // array holding only non-object entries, such as [1, 2], gives a model with an empty list.
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        ArrayList<FeedOperationFourModelWithImage> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            if (itemObj == null) {
                continue;
            }
            FeedOperationFourModelWithImage item = new FeedOperationFourModelWithImage();
            item.title = itemObj.optString("title");
            item.subtitle = itemObj.optString("desc");
            item.qurl = itemObj.optString("qurl");
            item.imageUrl = itemObj.optString("image");
            list.add(item);
        }
        FeedOperationModelStyle7 model = new FeedOperationModelStyle7();
        model.items = list;
        model.uiStyle = uiStyle;
        model.positionId = positionId;
        return model;
    }
}
