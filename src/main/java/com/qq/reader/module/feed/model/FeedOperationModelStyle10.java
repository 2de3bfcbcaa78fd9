/*
 * Parses a style-10 feed article whose content is a JSON array into a new instance holding one
 * image item per array object. parse runs on a receiver instance: it writes uistyle and positionId
 * into that receiver first, then copies both into the returned model, so the receiver changes even
 * when parse returns null.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedOperationModelStyle10 extends FeedOperationCommonModel {
    private int layoutType;
    private ArrayList<FeedOperationFourModelWithImage> items;

    public ArrayList<FeedOperationFourModelWithImage> getItems() {
        return items;
    }

    private int itemIndex = 0;

    public int getItemIndex() {
        return itemIndex;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public FeedOperationModelStyle10() {
    }

    @Override
    public FeedOperationCommonModel parse(JSONObject article) {
        if (article == null) {
            return null;
        }
        uiStyle = article.optInt("uistyle");
        positionId = article.optString("positionId");
        // Only uistyle 10 continues; a missing uistyle reads as 0 and returns null.
        if (uiStyle != 10) {
            return null;
        }
        JSONArray jsonArray = article.optJSONArray("content");
        // A missing, non-array or empty content yields null, but an array holding only non-objects
        // still yields a model with an empty item list.
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }

        ArrayList<FeedOperationFourModelWithImage> itemArrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            if (itemObj == null) {
                continue;
            }
            FeedOperationFourModelWithImage item = new FeedOperationFourModelWithImage();
            item.title = itemObj.optString("title");
            item.subtitle = itemObj.optString("desc");
            item.qurl = itemObj.optString("qurl");
            // The image value is stored in inherited extraText; imageUrl is left unset here.
            item.extraText = itemObj.optString("image");

            itemArrayList.add(item);
        }


        // Items keep array order, minus skipped entries; layoutType and itemIndex keep their
        // initial values.
        FeedOperationModelStyle10 operationModel = new FeedOperationModelStyle10();
        operationModel.items = itemArrayList;
        operationModel.uiStyle = this.uiStyle;
        operationModel.positionId = this.positionId;
        return operationModel;
    }
}
