/*
 * Holds one search term parsed from JSON: its text, its type and its matched value, which default
 * to "", "" and 0 when the keys are missing.
 */
package com.qq.reader.module.bookstore.search.cardViewModel;

import org.json.JSONObject;

public class Term {
    public String term;
    public String type;
    public int matched = 0;

    public Term(JSONObject jsonObj) {
        matched = jsonObj.optInt("matched");
        term = jsonObj.optString("term");
        type = jsonObj.optString("type");
    }
}
