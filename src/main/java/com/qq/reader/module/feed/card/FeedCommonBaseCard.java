/*
 * Turns a feed card's JSON into header texts, comma-separated image lists, a title highlight range
 * and a list of items built by the subclass. parseData first fixes mDispaly from getDisplayCount,
 * reads the header fields, lets parseExtra and parseExcludeTag read more, and then parses the
 * array named by getListName. On success it treats a display count of zero or less as "all parsed
 * items", may pin the last random end position, and picks random indexes. On failure,
 * parseFallback decides the result. refresh picks the random indexes again after the superclass
 * refresh.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedCommonBaseCard extends FeedBaseCard {

    /**
     * 列表铺数据集合
     */
    protected List<Item> itemList = new ArrayList<>();

    /**
     * 分类随机Index
     */
    protected int[] randomListIndex;

    /**
     * 标题  顶部文本
     */
    protected String topDesc;

    /**
     * 标题 右侧 文本 跳转链接
     */
    protected String qurl;

    /**
     * 标题右侧 刷新链接
     */
    protected String changeUrl;

    protected String[] backgroundImages;

    protected String[] titleImages;

    protected String[] iconImages;

    /**
     * 标题高亮开始
     */
    public int redStartIndex;

    /**
     * 标题高亮结束
     */
    public int redEndIndex;

    protected int itemCount;

    protected int itemSpacing;

    public FeedCommonBaseCard(NativeBasePage bindPage, String cardId, int itemCount, int itemSpacing) {
        super(bindPage, cardId);
        this.itemCount = itemCount;
        this.itemSpacing = itemSpacing;
    }

    protected abstract Item createItem(int index, JSONObject itemJson);

    protected void parseExtra(JSONObject json) {

    }

    protected abstract String getListName();

    protected abstract int getDisplayCount();

    protected boolean isLastRandomEnabled() {
        return true;
    }

    @Override
    public void refresh() {
        super.refresh();
        updateRandomIndex();
    }

    /**
     * 获取随机索引
     */
    protected void updateRandomIndex() {
        // num can be negative. For example, mDispaly 3 with 5 entries in the itemList field gives
        // -2, and nothing is picked. Otherwise num and the size of getItemList() go to
        // getRandomListIndex, and the result is stored in randomListIndex.
        int num = getRemainingCount();
        if (num <= 0) {
            return;
        }
        int size = getItemList().size();
        if (size == 0) {
            return;
        }
        randomListIndex = getRandomListIndex(num,
                size, false);
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        super.analysisStatData(json);
        // Only a non-empty cid replaces the stat info and the column id; otherwise whatever the
        // superclass analysis set stays.
        String cardId = json.optString("cid");
        if (!TextUtils.isEmpty(cardId)) {
            mCardStatInfo = new CardStatInfo(cardId);
            setColumnId(cardId);
        }
    }

    /**
     * 剩余数量
     */
    private int getRemainingCount() {
        return mDispaly - itemList.size();
    }

    private boolean parseItemList(JSONObject json) {
        List<Item> itemList = getItemList();
        if (itemList == null) {
            return false;
        }
        // Cleared first, so parsing the same card again replaces the items instead of appending to
        // them.
        itemList.clear();
        Log.debug("FindPageEntranceCard", "FindPageEntranceCard---itemListJsonObj=" + json);
        Log.debug("FindPageEntranceCard", "FindPageEntranceCard---listname=" + getListName());
        JSONArray array = json.optJSONArray(getListName());
        if (array == null) {
            return false;
        }
        int length = array.length();
        // The array must be non-empty and hold at least mDispaly entries. With mDispaly 4, an
        // array of 3 fails and parseFallback decides. With mDispaly 0, any non-empty array passes.
        if ((length > 0) && (length >= mDispaly)) {
            for (int i = 0; i < length; i++) {
                JSONObject oJSON;
                try {
                    oJSON = array.getJSONObject(i);
                } catch (JSONException e) {
                    // An entry that is not an object stops the parse with false, but the items
                    // added before it stay in the list.
                    return false;
                }
                Item item = createItem(i, oJSON);
                // Null items from createItem are skipped, so the list can end up shorter than the
                // array while the parse still reports success.
                if (item != null)
                    addItem(item);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Must come before parseItemList, whose length check reads mDispaly.
        mDispaly = getDisplayCount();

        // A null default makes a missing key give null instead of an empty string. title below has
        // no default, so a missing title becomes empty.
        topDesc = json.optString("topDesc", null);

        changeUrl = json.optString("changeUrl", null);

        qurl = json.optString("qurl", null);

        mServerTitle = json.optString("title");

        mServerTitleStyle = json.optInt("topStyle", 0);

        ext_info = json.optJSONObject("ext_info");

        // For example, "a.png,b.png" becomes two entries.
        backgroundImages = json.optString("backgroundImage").split(",");

        titleImages = json.optString("titleImage").split(",");

        iconImages = json.optString("iconImage").split(",");

        redStartIndex = json.optInt("redStartIndex", 0);

        redEndIndex = json.optInt("redEndIndex", 0);

        // Set before parseExtra, so a subclass can read it there or replace it.
        mConfigTitle = getDefaultConfigTitle();
        parseExtra(json);
        parseExcludeTag(json);

        if (parseItemList(json)) {
            // A display count of zero or less means every parsed item counts as displayed. For
            // example, 7 parsed items give mDispaly 7.
            if (mDispaly <= 0) {
                mDispaly = getItemList().size();
            }

            if (!isLastRandomEnabled()) {
                // Pins the end at the last index. For example, 5 items give 4.
                setmLastRandomEndPos(getItemList().size() - 1);
            }

            updateRandomIndex();
            return true;
        } else {
            return parseFallback();
        }
    }

    public int getCoverType() {
        return getBookCoverType();
    }

    protected String getDefaultConfigTitle() {
        return null;
    }

    protected boolean parseFallback() {
        return false;
    }

    @Override
    public void cardExposure() {

    }

    @Override
    public void attachView() {

    }
}
