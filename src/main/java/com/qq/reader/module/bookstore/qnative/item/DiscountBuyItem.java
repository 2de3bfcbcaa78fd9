/*
 * Parses one discounted-book entry on top of BookItem's own parsing. It copies bid, title and
 * intro into the base item through setters so that inherited accessors see the same values.
 * jumpToDetail then opens that book's detail page with the base item's stat string.
 * discountPriceSpannable wraps the discount price text for display.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.SpannableString;
import android.text.TextUtils;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

import org.json.JSONObject;

public class DiscountBuyItem extends BookItem {

    public long bid;
    public int discountType;
    public String discountValue;
    public int count;
    public int checked;
    public int total;

    public int lprice;
    public String chapterPriceSum;
    public String price;
    public String showPrice;
    public String discountPrice;

    public String alg;
    public String origin;

    public int lastChapterId;
    public int lastChapter;
    public int form;
    private int free;
    public String title;//标题
    public String categorySName;//品类
    public String author;
    public String intro;//简介

    // 折后价格文本，为空时返回 null
    public SpannableString discountPriceSpannable() {
        if(!TextUtils.isEmpty(discountPrice)) {
            SpannableString spannableString = new SpannableString(discountPrice);
            return spannableString;
        }
        return null;
    }

    public void jumpToDetail(IEventListener fromWhere) {
        // fromWhere must be non-null, because its activity starts the page. The book id is passed
        // as a decimal string, e.g. 12345 becomes "12345", along with the inherited
        // mStatParamString; the last two arguments are null.
        JumpActivityUtil.goBookDetail(fromWhere.getFromActivity(), String.valueOf(bid), mStatParamString, null, null);
    }

    @Override
    public void parseData(JSONObject jsonItem) {
        // The base class parses first, so every value set below overrides whatever the base read
        // from the same object.
        super.parseData(jsonItem);
        // optLong returns 0 when "bid" is missing, and setBookId then stores 0 as the book id.
        bid = jsonItem.optLong("bid");
        setBookId(bid);
        discountType = jsonItem.optInt("discountType");
        discountValue = jsonItem.optString("discountValue");
        // Missing counts default to 0, so a missing "total" or "count" reads as zero rather than
        // unset.
        total = jsonItem.optInt("total", 0);
        count = jsonItem.optInt("count", 0);
        checked = jsonItem.optInt("checked", 0);

        title = jsonItem.optString("title");
        setTitle(title);

        free = jsonItem.optInt("free");
        intro = jsonItem.optString("intro");
        setIntro(intro);
        author = jsonItem.optString("author");
        categorySName = jsonItem.optString("categorySName");
        chapterPriceSum = jsonItem.optString("chapterPriceSum");
        form = jsonItem.optInt("form",0);
        lastChapterId = jsonItem.optInt("lastChapterId",0);
        lprice = jsonItem.optInt("lprice",0);

        discountPrice = jsonItem.optString("discountPrice");
        price = jsonItem.optString("price");
        lastChapter = jsonItem.optInt("lastChapter");
        showPrice = jsonItem.optString("showPrice");

        JSONObject statParams = jsonItem.optJSONObject("stat_params");
        // alg and origin are only assigned when stat_params is a JSON object; otherwise they keep
        // their earlier values, which are null on a new item.
        if(statParams != null) {
            alg = statParams.optString("alg");
            origin = statParams.optString("origin");
        }
    }

}
