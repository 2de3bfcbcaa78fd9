/*
 * Parses one search-result JSON object into display-ready fields: plain strings, a title and
 * author line with the keyword highlighted, a cover with a fallback, and a list of related
 * products that each carry their own stat data. Call parse before any getter, because every field
 * stays null or 0 until then. The keyword passed to parse is used only during parsing, for
 * highlighting. The nested StatData holds the three values read from "remotelog_7_0_2".
 */
package com.qq.reader.module.bookstore.search.cardViewModel;

import android.text.TextUtils;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.search.HitsStringBuilder;
import com.qq.reader.module.bookstore.search.bean.SearchStatData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchInterveneData {
    private String cover;//封面url
    private String queryUrl;
    public CharSequence title;
    private String intro;//简介
    private CharSequence cardLeftText;
    private String recommend;
    private String recommendQurl;
    private long bookId;
    private List<BookRelatedProductData> relatedProducts;//相关产品信息
    //埋点字段
    private String statParams;
    /**
     * After parse this is always a new StatData, even when "remotelog_7_0_2" is absent; in that
     * case its three fields stay null.
     */
    private StatData statData;

    public void parse(JSONObject jsonObject, String keyword) {
        statParams = jsonObject.optString("stat_params");
        statData = new StatData();
        JSONObject object = jsonObject.optJSONObject("remotelog_7_0_2");
        if (object != null) {
            statData.setCl(object.optString("cl"));
            statData.setDid(object.optString("did"));
            statData.setDt(object.optString("dt"));
        }

        queryUrl = jsonObject.optString("qurl");
        recommendQurl = jsonObject.optString("recommendqurl");
        // optString gives "" for a missing bid and parseLong throws on it, so the catch sets 0.
        // For example, "bid":"123" gives 123 and a missing bid gives 0.
        try {
            bookId = Long.parseLong(jsonObject.optString("bid"));
        } catch (Exception e) {
            bookId = 0;
        }
        cover = jsonObject.optString("cover");
        // The text "null" and blank text both count as no cover, and the cover is then derived
        // from bookId, so bookId must be parsed before this line.
        if ("null".equals(cover) || cover.trim().equalsIgnoreCase("")) {
            cover = UniteCover.getCoverUrl(bookId);
        }
        String name = jsonObject.optString("title", "");
        // The prefix "书名：" is three characters, so the range 3 to 3 + name.length() covers just
        // the name. For example, a name of "ABC" gives the range 3 to 6.
        title = HitsStringBuilder.highlightRange("书名：" + name, 3, 3 + name.length(), keyword);
        intro = jsonObject.optString("intro");
        recommend = jsonObject.optString("recommend");
        String left = jsonObject.optString("cardleft");
        String author = jsonObject.optString("author");
        // When cardleft contains the author, only that span is passed for highlighting. For
        // example, left "作者：张三·玄幻" and author "张三" give start 3 and end 5.
        if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(author)) {
            int start = left.indexOf(author);
            if (start >= 0) {
                cardLeftText = HitsStringBuilder.highlightRange(left, start, start + author.length(), keyword);
            }
        }
        // Reached when cardleft or author is empty or the author is not found in cardleft; the
        // whole line is then passed with a null keyword.
        if (cardLeftText == null) {
            cardLeftText = HitsStringBuilder.highlightKeyword(left, null);
        }
        // relatedProducts stays null when "relateUrls" is missing, so getRelatedProducts can
        // return null.
        JSONArray jsonArray = jsonObject.optJSONArray("relateUrls");
        if (jsonArray != null) {
            relatedProducts = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    // A type of 1 takes its link from "NewUrl"; every other type reads "Url".
                    if (json.optInt("type") == 1) {
                        relatedProducts.add(new BookRelatedProductData(json.optString("NewUrl"), json.optString("name"), json.optInt("type")));
                    } else {
                        relatedProducts.add(new BookRelatedProductData(json.optString("Url"), json.optString("name"), json.optInt("type")));
                    }
                    // The stat data is attached to the entry just added, found through size() - 1.
                    relatedProducts.get(relatedProducts.size() - 1).statData = new SearchStatData(json.optJSONObject("remotelog_7_0_2"))
                            .withStatParams(json.optString("stat_params"));
                }
            }
        }
    }

    public long getBookId() {
        return bookId;
    }

    public String getIntro() {
        return intro;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getCardLeftText() {
        return cardLeftText;
    }

    public String getCover() {
        return cover;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getRecommendQurl() {
        return recommendQurl;
    }

    public List<BookRelatedProductData> getRelatedProducts() {
        return relatedProducts;
    }


    public static class StatData {
        private String cl;
        private String did;
        private String dt;

        public String getCl() {
            return cl;
        }

        public String getDid() {
            return did;
        }

        public String getDt() {
            return dt;
        }

        public void setCl(String cl) {
            this.cl = cl;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }
    }

    public StatData getStatData() {
        return statData;
    }

    public String getStatParams() {
        return statParams;
    }
}
