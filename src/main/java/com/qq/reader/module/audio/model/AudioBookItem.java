/*
 * Holds one audio book parsed from a card's JSON: parseData fills the fields, the getters read
 * them for the card views, and handleClick opens the book's detail page with its stat parameters.
 * Every string field starts empty and the numbers at zero, so an item that was never parsed reads
 * as empty rather than null. The caller can also set title, showPrice and num afterwards.
 */
package com.qq.reader.module.audio.model;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

import org.json.JSONObject;

/**
 * One audio book of an audio-zone card, read from the card's JSON.
 */
public class AudioBookItem extends Item {
    private long bookId;
    private String title = "";
    private String intro = "";
    private String coverUrl = "";
    private String bigCoverUrl = "";
    private String qurl = "";
    private String category = "";
    private String tag = "";
    private String subTag = "";
    private String origin = "";
    private String discountPrice = "";
    private String originalPrice = "";
    private String showPrice = "";
    private String countValue = "";
    private String countUnit = "";
    private long playCount;
    private int chapterCount;
    private int bookTag;
    private long num;
    private JSONObject statParams;

    /** Opens the audio book's own page (its detail page as an audio book). */
    public void handleClick(IEventListener listener) {
        if (listener != null) {
            // The book id goes as a string and the stat params as their JSON text, or null when
            // the JSON had none; the last two arguments are always null here.
            JumpActivityUtil.goAudioBookDetail(listener.getFromActivity(), String.valueOf(bookId),
                    statParams == null ? null : statParams.toString(), null, null);
        }
    }

    @Override
    public void parseData(JSONObject json) {
        // A null JSON leaves the defaults, so bookId stays 0 and a card that requires a positive
        // id rejects the item.
        if (json == null) {
            return;
        }
        // "adid" wins when present; otherwise "bid" is used, and 0 when both are missing. Example:
        // {"bid": 12} gives 12, {"adid": 5, "bid": 12} gives 5.
        bookId = json.optLong("adid", json.optLong("bid"));
        title = json.optString("title");
        intro = json.optString("intro");
        coverUrl = json.optString("cover");
        bigCoverUrl = json.optString("bigCover");
        qurl = json.optString("qurl");
        category = json.optString("categoryName");
        tag = json.optString("tag");
        subTag = json.optString("subTag");
        origin = json.optString("origin");
        discountPrice = json.optString("discountPrice");
        // The JSON's "price" key is stored as the original price, beside the separate discount
        // price.
        originalPrice = json.optString("price");
        playCount = json.optLong("playCount");
        chapterCount = json.optInt("chapterCount");
        bookTag = json.optInt("cornerType");
        JSONObject count = json.optJSONObject("count");
        // Without a "count" object the value and unit keep their earlier contents, which are empty
        // for a fresh item.
        if (count != null) {
            countValue = count.optString("value");
            countUnit = count.optString("unit");
        }
        // statParams is replaced on every parse, but mStatParamString and mAlg are only
        // overwritten when stat_params is present.
        statParams = json.optJSONObject("stat_params");
        if (statParams != null) {
            mStatParamString = statParams.toString();
            mAlg = statParams.optString("alg");
        }
    }

    public long getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same value as getTitle: the book name is the JSON "title".
     */
    public String getBookName() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBigCoverUrl() {
        return bigCoverUrl;
    }

    public String getQurl() {
        return qurl;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public String getSubTag() {
        return subTag;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public String getCountValue() {
        return countValue;
    }

    public String getCountUnit() {
        return countUnit;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getBookTag() {
        return bookTag;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public JSONObject getStatParams() {
        return statParams;
    }
}
