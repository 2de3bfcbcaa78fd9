/*
 * Binds one book search result into the inherited bookModel: the name with the keyword
 * highlighted, a cover with a fallback, the intro, and a bottom line chosen through a priority
 * chain. The chain tries the read-percentage note, then the pending-shelf marker, then price or
 * rent, and otherwise a stat tag. It also builds an optional card title from "recommend" and a
 * list of related products. keyword and customLabel must both be set before bindData, since each
 * is read only during binding.
 */
package com.qq.reader.module.bookstore.search.cardViewModel;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.SingleBookCardViewModel;
import com.qq.reader.module.bookstore.search.HitsStringBuilder;
import com.qq.reader.module.bookstore.search.bean.SearchStatData;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSingleBookCardViewModel extends SingleBookCardViewModel {

    private long bookId;
    /**
     * The list is reused across binds and cleared only when a new "terms" array arrives, so a
     * result without one keeps the earlier terms.
     */
    private ArrayList<Term> terms = new ArrayList<>();
    private String cover;//封面
    private String qurl;
    private String title;

    /**
     * 分区名
     */
    private String categoryName;

    /**
     * 下方Tag标签
     */
    private String customLabel;

    private String allWords;

    private String overrating;

    private String authorId;

    private String recommend;
    private String recommendQurl;
    private List<BookRelatedProductData> relatedProducts;
    private String keyword = "";


    @Override
    public void bindData(JSONObject jsonObject) {
        // Stored first so that bookModel.setStatParams(getStatParams()) below copies this value.
        setStatParams(jsonObject.optString("stat_params"));
        JSONArray termsJson = jsonObject.optJSONArray("terms");
        if (termsJson != null) {
            terms.clear();
            for (int i = 0; i < termsJson.length(); i++) {
                try {
                    terms.add(new Term(termsJson.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sets the longest author name kept whole: 6 characters, or 8 at a screen density of 2.0
        // or above.
        int nameLed = 6;
        if (CommonConstant.screenDensity >= 2.0f) {
            nameLed = 8;
        }
        qurl = jsonObject.optString("qurl");
        recommendQurl = jsonObject.optString("recommendqurl");
        overrating = jsonObject.optString("overrating");
        recommend = jsonObject.optString("recommend");
        title = jsonObject.optString("title", "");
        categoryName = jsonObject.optString("categoryName");
        allWords = jsonObject.optString("allwords");
        authorId = jsonObject.optString("authorId");
        jsonObject.optString("catel3Name");
        jsonObject.optString("tag");
        String price = jsonObject.optString("price");
        String unit = jsonObject.optString("unit");
        String discount = jsonObject.optString("discount");
        String rent = jsonObject.optString("rent");
        String buyreadPercent = jsonObject.optString("readpercent");
        // Each count defaults to 0, which the tag chain below treats as absent.
        long updateTime = jsonObject.optLong("updatetime", 0), favoriteCount = jsonObject.optLong("favoritecount", 0),
                totalwords = jsonObject.optLong("totalWords", 0),
                roodrdercount = jsonObject.optLong("ordercount", 0);
        // cardTitle is replaced only when recommend is non-empty; otherwise the earlier value
        // stays.
        if (!TextUtils.isEmpty(recommend)) {
            cardTitle = new CardTitleModel();
            cardTitle.setTitle(recommend);
            cardTitle.position = 1;
        }
        // Long.valueOf throws on "" or non-numeric text, and the catch then sets bookId to 0.
        try {
            bookId = Long.valueOf(jsonObject.optString("bid"));
        } catch (Exception e) {
            bookId = 0;
        }
        cover = jsonObject.optString("cover");
        bookModel = new SingleBookModel(bookId + "");
        bookModel.setSubtitle(HitsStringBuilder.highlightKeyword(title, getKeyword()));

        // Runs after bookId is parsed, because the cover fallback is derived from bookId.
        bookModel.setText2(getCover());
        bookModel.setTitle(jsonObject.optString("intro"));
        bookModel.setStatParams(getStatParams());
        String cardleft = jsonObject.optString("cardleft");
        String author = jsonObject.optString("author");
        String subtitle = cardleft;
        // The highlighted cardleft is the left text for the price, rent and default branches; the
        // outer branch uses the author instead.
        SpannableStringBuilder tags = HitsStringBuilder.highlightKeyword(subtitle, getKeyword());
        // For example, with nameLed 6, an eight-character author becomes its first five characters
        // plus "…". The result is used only in the outer branch.
        if (author.length() > nameLed) {
            author = author.substring(0, nameLed - 1) + "…";
        }
        // The first matching case wins: a non-empty readpercent, then outer == 1, then discount or
        // rent, then the stat-tag fallback.
        if (!TextUtils.isEmpty(buyreadPercent)) {
            String buy = buyreadPercent + "的用户还阅读了这本书";
            SpannableStringBuilder msg = new SpannableStringBuilder(buy);
            // The whole message is coloured with the app's red500 colour resource.
            msg.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_red500))
                    , 0, buy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bookModel.getBottomModelCreator().setSubtitle(msg, null);
        } else if (jsonObject.optInt("outer") == 1) {
            bookModel.getBottomModelCreator().setSubtitle(HitsStringBuilder.highlightKeyword(author, getKeyword()), "待上架");
        } else if (!TextUtils.isEmpty(discount) || !TextUtils.isEmpty(rent)) {
            if (price == null) {
                price = "";
            }
            // When both discount and rent are present, discount wins and the rent is ignored.
            if (!TextUtils.isEmpty(discount)) {
                bookModel.getBottomModelCreator().setPriceInfo(tags, "", price, discount);
            } else {
                bookModel.getBottomModelCreator().setRentInfo(tags, rent);
            }
        } else {
            // Tag priority runs customLabel, favorite count, order count, update time, then total
            // words. For example, with every other count at 0 and totalWords 500000 with no unit,
            // the tag is formatCount(500000) followed by "字". With all counts at 0 and no label,
            // tagstr stays null.
            String tagstr = null;
            if (!TextUtils.isEmpty(customLabel)) {
                tagstr = customLabel;
            } else if (favoriteCount > 0) {
                tagstr = StringFormatUtil.formatCount(favoriteCount) + unit;
            } else if (roodrdercount > 0) {
                tagstr = StringFormatUtil.formatCount(roodrdercount) + unit;
            } else if (updateTime > 0) {
                tagstr = DateTimeUtil.formatTime(updateTime);
            } else if (totalwords > 0) {
                if (TextUtils.isEmpty(unit)) {
                    unit = "字";
                }
                tagstr = StringFormatUtil.formatCount(totalwords) + unit;
            }
            bookModel.getBottomModelCreator().setSubtitle(tags, tagstr);
        }

        // Always a fresh list, so after bindData getRelatedProducts returns an empty list, never
        // null, when "relateUrls" is missing.
        relatedProducts = new ArrayList<>();
        JSONArray relateArray = jsonObject.optJSONArray("relateUrls");
        if (relateArray != null) {
            JSONObject json;
            for (int i = 0; i < relateArray.length(); i++) {
                json = relateArray.optJSONObject(i);
                if (json != null) {
                    if (json.optInt("type") == 1) {
                        relatedProducts.add(new BookRelatedProductData(json.optString("NewUrl"), json.optString("name"), json.optInt("type")));
                    } else {
                        relatedProducts.add(new BookRelatedProductData(json.optString("Url"), json.optString("name"), json.optInt("type")));
                    }
                    relatedProducts.get(relatedProducts.size() - 1).statData = new SearchStatData(json.optJSONObject("remotelog_7_0_2"))
                            .withStatParams(json.optString("stat_params"));
                }
            }
        }

    }

    public long getBookId() {
        return bookId;
    }

    /**
     * A cover that is null, the text "null" or blank is replaced by one built from bookId and
     * written back to the field.
     */
    public String getCover() {
        if ("null".equals(cover) || cover == null
                || cover.trim().equalsIgnoreCase("")) {
            cover = UniteCover.getCoverUrl(Long.valueOf(bookId));
        }
        return cover;
    }

    public String getOverrating() {
        return overrating;
    }

    public String getQurl() {
        return qurl;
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

    public String getKeyword() {
        return keyword;
    }

    /**
     * Takes effect only when set before bindData, and only in the default branch, where it
     * overrides every stat tag.
     */
    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
