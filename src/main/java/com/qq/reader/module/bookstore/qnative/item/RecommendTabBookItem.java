/*
 * Book entry parsed from a recommendation record, where the id sits at the top level and most
 * display fields sit inside "ext_info".
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * 类别接口  推荐类型的数据项
 */
public class RecommendTabBookItem extends BookItem {

    @Override
    public void parseData(JSONObject json) {
        // "item_id" must hold a decimal number. A missing key gives "", and parseLong then throws
        // before any other field is set.
        setBookId(Long.parseLong(json.optString("item_id")));
        JSONObject jsonObjectExt = json.optJSONObject("ext_info");
        if (jsonObjectExt != null) {
            setTitle(jsonObjectExt.optString("title"));
            setAuthor(jsonObjectExt.optString("author"));
            setIntro(jsonObjectExt.optString("intro"));
            String score = jsonObjectExt.optString("score");
            // Score is set only for a non-empty string, so "8.5" becomes 8.5. A non-numeric value
            // throws from Double.valueOf.
            if (score.length() > 0) {
                setScore(Double.valueOf(score));
            }
            this.qUrl = jsonObjectExt.optString("qurl");
            JSONObject recReportExtJson = jsonObjectExt.optJSONObject("recreportext");
            if (recReportExtJson != null) {
                // The "recreportext" object is kept as its JSON text and stays null when absent.
                this.recReportExt = recReportExtJson.toString();
            }
        }
        setStatParams(json.optJSONObject("stat_params"));
        setAlg(json.optString("alg_info"));
    }
    private String qUrl;
    private String recReportExt;

}
