/*
 * Parses a style-5 feed article whose content object holds a qurl and an info array into a new
 * instance with one FeedOperationThreeModel per info object. parse first stores uistyle and
 * positionId on its receiver, rejects anything but uistyle 5, then copies those values into the
 * returned model. items stays null when info is missing or empty, and layoutType keeps its initial
 * 0 because parse never sets it.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedOperationModelStyle5 extends FeedOperationCommonModel {

    private String qurl;
    private int layoutType;
    private ArrayList<FeedOperationThreeModel> items;

    public ArrayList<FeedOperationThreeModel> getItems() {
        return items;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getQurl() {
        return qurl;
    }

    public FeedOperationModelStyle5() {
    }

    @Override
    public FeedOperationCommonModel parse(JSONObject article) {

        if (article == null) {
            return null;
        }
        uiStyle = article.optInt("uistyle");
        positionId = article.optString("positionId");
        // A missing uistyle reads as 0 and returns null, with the receiver already updated.
        if (uiStyle != 5) {
            return null;
        }
        // A content array or other non-object value also yields null.
        JSONObject jsonObject = article.optJSONObject("content");
        if (jsonObject == null) {
            return null;
        }
        FeedOperationModelStyle5 operationModel = new FeedOperationModelStyle5();
        // optString gives an empty string when qurl is absent.
        operationModel.qurl = jsonObject.optString("qurl");
        JSONArray newInfoArr = jsonObject.optJSONArray("info");
        if (newInfoArr != null && newInfoArr.length() > 0) {
            ArrayList<FeedOperationThreeModel> newInfoList = new ArrayList<FeedOperationThreeModel>();
            for (int newInfoI = 0; newInfoI < newInfoArr.length(); newInfoI++) {

                JSONObject infoObj = newInfoArr.optJSONObject(newInfoI);
                // Non-object entries are skipped before any model is built, so an info array
                // holding only strings yields an empty, non-null items list.
                if (infoObj == null) {
                    continue;
                }
                FeedOperationThreeModel model = new FeedOperationThreeModel();
                model.title = infoObj.optString("title");
                model.subtitle = infoObj.optString("desc");
                // The image value is stored in extraText.
                model.extraText = infoObj.optString("image");
                newInfoList.add(model);
            }
            operationModel.items = newInfoList;
        }

        // Copies the values read onto the receiver into the returned instance.
        operationModel.uiStyle = this.uiStyle;
        operationModel.positionId = this.positionId;

        return operationModel;
    }
}
