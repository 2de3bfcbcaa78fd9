/*
 * Parses a style-4 feed article whose content object carries a qurl, an info array of title/desc
 * entries and a bids array, into a new instance. parse stores uistyle and positionId on its
 * receiver before any check, then copies them into the returned model. It returns null for a null
 * article, any uistyle other than 4, or a content value that is not a JSON object; the parsing
 * steps match the style-3 model.
 */
package com.qq.reader.module.feed.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedOperationModelStyle4 extends FeedOperationCommonModel {
    /**
     * parse assigns none of displayMode, selectedIndex, primaryType or secondaryType, so the
     * getters return these initial values.
     */
    private int displayMode = 0;
    private ArrayList<FeedOperationTwoModel> infoList;
    private ArrayList<String> bids; //bid列表
    private String qurl;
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

    public FeedOperationModelStyle4() {
    }

    @Override
    public FeedOperationCommonModel parse(JSONObject article) {

        if (article == null) {
            return null;
        }
        uiStyle = article.optInt("uistyle");
        positionId = article.optString("positionId");
        // A missing uistyle is read as 0 and so rejected here.
        if (uiStyle != 4) {
            return null;
        }
        JSONObject jsonObject = article.optJSONObject("content");
        if (jsonObject == null) {
            return null;
        }
        FeedOperationModelStyle4 operationModel = new FeedOperationModelStyle4();
        // An absent qurl becomes an empty string through optString.
        operationModel.qurl = jsonObject.optString("qurl");
        JSONArray newInfoArr = jsonObject.optJSONArray("info");
        // A missing or empty info array leaves infoList null rather than an empty list.
        if (newInfoArr != null && newInfoArr.length() > 0) {
            ArrayList<FeedOperationTwoModel> newInfoList = new ArrayList<FeedOperationTwoModel>();
            for (int newInfoI = 0; newInfoI < newInfoArr.length(); newInfoI++) {
                // Built before the null check; a non-object entry is skipped and the instance
                // discarded, so the list can be shorter than the array.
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
        // A missing or empty bids array leaves bids null.
        if (bidsArr != null && bidsArr.length() > 0) {
            ArrayList<String> bidList = new ArrayList<String>();
            for (int bidI = 0; bidI < bidsArr.length(); bidI++) {
                // Every index is added, keeping array length and order; numbers become their text
                // form.
                bidList.add(bidsArr.optString(bidI));
            }
            operationModel.bids = bidList;
        }

        // The receiver already holds these values from the start of parse.
        operationModel.uiStyle = this.uiStyle;
        operationModel.positionId = this.positionId;

        return operationModel;
    }
}
