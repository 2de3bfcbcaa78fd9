/*
 * Parses a style-3 feed article whose content is a JSON object with a qurl, an info array of
 * title/desc entries and a bids array. parse runs on a receiver instance, stores uistyle and
 * positionId on it before validating, then builds and returns a separate instance carrying those
 * two values plus the parsed content. Null means the article is absent, not style 3, or has no
 * content object.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedOperationModelStyle3 extends FeedOperationCommonModel {
    /**
     * displayMode, selectedIndex, primaryType and secondaryType keep these initial values, because
     * parse assigns none of them.
     */
    private int displayMode = 0;
    private String qurl;
    private ArrayList<String> bids; //bid列表
    private ArrayList<FeedOperationTwoModel> infoList;
    private int selectedIndex = 0;
    private int primaryType = 1;
    private int secondaryType = 2;

    public ArrayList<String> getBids() {
        return bids;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getPrimaryType() {
        return primaryType;
    }

    public int getSecondaryType() {
        return secondaryType;
    }

    public ArrayList<FeedOperationTwoModel> getInfoList() {
        return infoList;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getQurl() {
        return qurl;
    }

    public FeedOperationModelStyle3() {
    }

    @Override
    public FeedOperationCommonModel parse(JSONObject article) {

        if (article == null) {
            return null;
        }
        uiStyle = article.optInt("uistyle");
        positionId = article.optString("positionId");
        // A missing uistyle reads as 0 and returns null, after the receiver has already taken the
        // read values.
        if (uiStyle != 3) {
            return null;
        }
        JSONObject jsonObject = article.optJSONObject("content");
        if (jsonObject == null) {
            return null;
        }
        FeedOperationModelStyle3 operationModel = new FeedOperationModelStyle3();
        // optString gives an empty string when qurl is absent, so the returned qurl is not null.
        operationModel.qurl = jsonObject.optString("qurl");
        JSONArray newInfoArr = jsonObject.optJSONArray("info");
        // infoList stays null, not empty, when info is missing or empty, so getInfoList can return
        // null.
        if (newInfoArr != null && newInfoArr.length() > 0) {
            ArrayList<FeedOperationTwoModel> newInfoList = new ArrayList<FeedOperationTwoModel>();
            for (int newInfoI = 0; newInfoI < newInfoArr.length(); newInfoI++) {
                // The model is created before the null check; a non-object entry just drops it, so
                // info of three entries with one string yields two items.
                FeedOperationTwoModel model = new FeedOperationTwoModel();
                JSONObject infoObj = newInfoArr.optJSONObject(newInfoI);
                if (infoObj == null) {
                    continue;
                }
                model.title = infoObj.optString("title");
                model.subtitle = infoObj.optString("desc");

                newInfoList.add(model);
            }
            operationModel.infoList = newInfoList;
        }
        JSONArray bidsArr = jsonObject.optJSONArray("bids");
        // bids likewise stays null when missing or empty.
        if (bidsArr != null && bidsArr.length() > 0) {
            ArrayList<String> bidList = new ArrayList<String>();
            for (int bidI = 0; bidI < bidsArr.length(); bidI++) {
                // No entry is skipped, so the bid list has the same length as the array; numeric
                // ids become their text form.
                bidList.add(bidsArr.optString(bidI));
            }
            operationModel.bids = bidList;
        }

        // Copies the values read into the receiver so the returned model carries them.
        operationModel.uiStyle = this.uiStyle;
        operationModel.positionId = this.positionId;

        return operationModel;
    }
}
