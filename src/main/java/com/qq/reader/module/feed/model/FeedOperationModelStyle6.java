/*
 * Parses a style-6 feed article whose content is a JSON array into a new instance with one image
 * item per array object, each with title, desc, qurl and image. parse writes uistyle and
 * positionId into its receiver before checking the style, so the receiver changes even on a null
 * result, then copies both into the returned model.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedOperationModelStyle6 extends FeedOperationCommonModel {
    private int layoutType;
    private ArrayList<FeedOperationFourModelWithImage> items;

    public ArrayList<FeedOperationFourModelWithImage> getItems() {
        return items;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public FeedOperationModelStyle6() {
    }

    @Override
    public FeedOperationCommonModel parse(JSONObject article) {
        if (article == null) {
            return null;
        }
        uiStyle = article.optInt("uistyle");
        positionId = article.optString("positionId");
        // Only uistyle 6 continues; a missing uistyle reads as 0.
        if (uiStyle != 6) {
            return null;
        }
        JSONArray jsonArray = article.optJSONArray("content");
        // A missing, non-array or empty content returns null; an array of only non-objects still
        // returns a model whose item list is empty.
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
            // The image value goes into inherited extraText; imageUrl and imageIds stay unset.
            item.extraText = itemObj.optString("image");

            itemArrayList.add(item);
        }


        // layoutType is not assigned, so getLayoutType returns 0.
        FeedOperationModelStyle6 operationModel = new FeedOperationModelStyle6();
        operationModel.items = itemArrayList;
        operationModel.uiStyle = this.uiStyle;
        operationModel.positionId = this.positionId;
        return operationModel;
    }
}
