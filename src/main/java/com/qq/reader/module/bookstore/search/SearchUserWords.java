/*
 * Holds one user search-word entry read from JSON and feeds it to statistics reporting. parseJson
 * fills highlight and title, and when a "stat_params" object is present also keeps its raw text
 * plus origin and algo_info. collect then writes origin, title and fixed type markers into a
 * DataSet, together with the stored stat params and algID. Until parseJson has found stat_params,
 * origin and algID stay unset and collect reports them as such.
 */
package com.qq.reader.module.bookstore.search;

import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import org.json.JSONObject;

public class SearchUserWords extends AbsSearchWords implements IComponentData {

    private int highlight;

    private String title;

    private String origin;

    private String algID;

    @Override
    public void collect(DataSet dataSet) {
        // A fresh object has no origin or title yet, so these entries carry null until parseJson
        // has run.
        dataSet.put("cl",origin);
        dataSet.put("dt","text");
        dataSet.put("did",title);
        dataSet.put("x2","3");
        StatisticUtil.addBasicStatParams(dataSet,statParams,algID);
    }

    public String getAlgID() {
        return algID;
    }

    public int getHighlight() {
        return highlight;
    }

    public String getOrigin() {
        return origin;
    }

    public String getTitle() {
        return title;
    }

    public void setAlgID(String algID) {
        this.algID = algID;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public SearchUserWords parseJson(JSONObject jsonObject) {
        // optInt and optString fall back to 0 and an empty string when a key is missing, so absent
        // fields never throw.
        setHighlight(jsonObject.optInt("highlight"));
        setTitle(jsonObject.optString("title"));
        //补充统计逻辑
        JSONObject statParamsJson = jsonObject.optJSONObject("stat_params");
        // Without stat_params, origin, algID and the stat params keep whatever they held before.
        if (statParamsJson != null) {
            setStatParams(statParamsJson.toString());
            setOrigin(statParamsJson.optString("origin"));
            setAlgID(statParamsJson.optString("algo_info"));
        }
        return this;
    }
}
