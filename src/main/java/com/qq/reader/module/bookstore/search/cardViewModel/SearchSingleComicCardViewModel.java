/*
 * Binds one comic search result, read from audio-style keys ("audioName", "anchorName", "adid"),
 * into the inherited bookModel. It produces the name with the keyword highlighted, an intro
 * stripped of whitespace, an author·category line with a ranker tag, and an optional card title
 * from "overrating". The keyword has no default and stays null until setKeyword, which must run
 * before bindData. When no cover is sent, getCover builds one from adId at 68 by 91 dp converted
 * to pixels.
 */
package com.qq.reader.module.bookstore.search.cardViewModel;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.SingleBookCardViewModel;
import com.qq.reader.module.bookstore.search.HitsStringBuilder;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSingleComicCardViewModel extends SingleBookCardViewModel {

    private String cover;//封面url
    private long adId;//id
    private String qurl;
    private String keyword;

    @Override
    public void bindData(JSONObject jsonObject) {
        JSONArray terms = jsonObject.optJSONArray("terms");
        List<Term> mTermList = new ArrayList<Term>();
        if (terms != null) {
            for (int i = 0; i < terms.length(); i++) {
                try {
                    mTermList.add(new Term(terms.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        qurl = jsonObject.optString("qurl");
        String title = jsonObject.optString("audioName");
        cover = jsonObject.optString("cover");
        adId = jsonObject.optLong("adid");
        String authorName = jsonObject.optString("anchorName");
        // Names longer than six characters are cut to five plus "…".
        if (authorName.length() > 6) {
            authorName = authorName.substring(0, 5) + "…";
        }
        String content = jsonObject.optString("intro");
        if (content != null) {
            content = content.replaceAll("\\s", "");
        }
        String cateName = jsonObject.optString("subcate");
        String tags = "";
        int rankerModel = jsonObject.optInt("rankerModel", -1);
        long rankerValue = jsonObject.optLong("rankervalue", 0);
        // Code 7 gives sales, 3 an update time (scaled by 1000), 13 popularity and 22 chapters
        // ("话"); other codes leave the tag empty. Without a ranker, "tag" is appended to the
        // category instead, for example subcate "热血" with tag "完结" gives "热血·完结".
        if (rankerValue != 0 && rankerModel != -1) {
            String count = StringFormatUtil.formatCount(rankerValue);
            if (rankerModel == 7) {//畅销
                tags = count + "畅销";
            } else if (rankerModel == 3) {//更新时间
                tags = DateTimeUtil.formatTime(rankerValue * 1000);
            } else if (rankerModel == 13) {//热度
                tags = count + "人气";
            } else if (rankerModel == 22) {
                tags = count + "话";
            }
        } else {
            String tag = jsonObject.optString("tag");
            if (!TextUtils.isEmpty(tag)) {
                cateName += "·" + tag;
            }
        }
        // The model id comes from getItemId() rather than from adId.
        bookModel = new SingleBookModel(getItemId());
        // Runs after adId is read, because the cover fallback depends on it.
        bookModel.setText2(getCover());
        bookModel.setSubtitle(HitsStringBuilder.highlightKeyword(title, getKeyword()));
        bookModel.setTitle(content);
        // The whole author·category string is passed for highlighting, so a keyword inside the
        // category is marked too.
        SpannableStringBuilder spanBuilder = HitsStringBuilder.highlightKeyword(authorName + "·" + cateName, getKeyword());
        bookModel.getBottomModelCreator().setSubtitle(spanBuilder, tags);


        String overrating = jsonObject.optString("overrating");
        // cardTitle is set only for a non-empty overrating; otherwise the earlier value stays.
        if (!TextUtils.isEmpty(overrating)) {
            cardTitle = new CardTitleModel();
            cardTitle.setTitle(overrating + "的用户搜索该词后阅读本书");
            cardTitle.position = 1;
        }
    }


    /**
     * A cover that is null, the text "null" or blank is replaced by a comic cover URL and written
     * back to the field.
     */
    public String getCover() {
        if ("null".equals(cover) || cover == null
                || cover.trim().equalsIgnoreCase("")) {
            cover = Utility.getComicCoverUrl(adId, YWCommonUtil.dpToPx(68.0F), YWCommonUtil.dpToPx(91.0F));
        }
        return cover;
    }

    public String getQurl() {
        return qurl;
    }


    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
