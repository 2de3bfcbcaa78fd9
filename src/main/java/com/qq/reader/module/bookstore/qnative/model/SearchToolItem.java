package com.qq.reader.module.bookstore.qnative.model;

import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One saved condition set of the find-book tool: its rank on the list, the title of the result
 * page, the query the conditions make and the text of each condition.
 */
public class SearchToolItem extends Item {
    public int mIndex;
    private String flowText = "";
    private String conditionParam = "";
    private final ArrayList<String> conditionTextArray = new ArrayList<>();

    @Override
    public void parseData(JSONObject json) {
        mIndex = json.optInt("index");
        flowText = json.optString("title");
        conditionParam = json.optString("condition");
        conditionTextArray.clear();
        JSONArray texts = json.optJSONArray("conditionText");
        if (texts != null) {
            for (int i = 0; i < texts.length(); i++) {
                conditionTextArray.add(texts.optString(i));
            }
        }
    }

    public String getFlowText() {
        return flowText;
    }

    public String getConditionParam() {
        return conditionParam;
    }

    public ArrayList<String> getConditionTextArray() {
        return conditionTextArray;
    }
}
