package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.statistics.data.DataSet;

import org.json.JSONObject;

/**
 * One past issue of the wind-vane tag list: the issue, the tag it was about and where it leads.
 */
public class WindVaneTagHistoryModel extends BaseSingleTagItemModel {
    private String issue;
    private String tagSource;

    /** Reads the issue and the tag from the entry's "data"; a null object keeps earlier values. */
    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }
        issue = data.optString("issue");
        parseTagInfo(data);
        bindStatParams(data);
    }

    public void setTagSource(String tagSource) {
        this.tagSource = tagSource;
    }

    public String getIssue() {
        return issue;
    }

    public String getQurl() {
        return tagUrl;
    }

    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("dt", "cate_id");
        dataSet.put("did", tagId);
        dataSet.put("x2", tagSource);
    }
}
