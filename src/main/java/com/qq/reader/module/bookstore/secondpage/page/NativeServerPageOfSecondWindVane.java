/*
 * A wind-vane page that builds cards in a fixed order from the first dataList entry: a rounded top
 * card, an optional tag card, one card per book, and a rounded bottom card. A history card follows
 * when historyList is not empty. buildRequestUrl stores the column data, action tag and action id
 * from the arguments and builds the url from the column's server address. copyFrom carries over
 * the title, action tag and action id, while onDataMerged and copyDataFrom have empty bodies here.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.fragment.NativeFragmentOfWindVane;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.secondpage.BaseColumnData;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUrlUtil;
import com.qq.reader.module.feed.card.FeedWindVaneBaseCard;
import com.qq.reader.module.feed.card.FeedWindVaneHistoryCard;
import com.qq.reader.module.feed.card.FeedWindVaneRoundBottomCard;
import com.qq.reader.module.feed.card.FeedWindVaneRoundTopCard;
import com.qq.reader.module.feed.card.FeedWindVaneSingleBookWithTagCard;
import com.qq.reader.module.feed.card.FeedWindVaneTagsCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能，用于展示风向标页面布局
 */
public class NativeServerPageOfSecondWindVane extends NativeCommonServerPage {

    public NativeServerPageOfSecondWindVane( Bundle bundle) {
        super(bundle);
    }
    /**
     * Taken from the data's title key after the cards are built, or copied from another page by
     * copyFrom.
     */
    private String title;
    private String actionTag;
    private String actionId;
    private BaseColumnData columnData;

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);

        // Passed to every book card. It ends true only when tagInfos is not empty and the tag card
        // accepts the data.
        boolean existTagInfos = false;
        try {
            //---------------fetch dataList begin-------------
            int index = 0;
            JSONArray dataJSONArray = json.optJSONArray("dataList");
            if (dataJSONArray != null && dataJSONArray.length() > 0) {
                // Only the first dataList entry is used; any further entries are ignored.
                JSONObject dataJSONObj = dataJSONArray.optJSONObject(0);
                if (dataJSONObj != null) {
                    JSONObject dataContentObj = dataJSONObj.optJSONObject("data");
                    if (dataContentObj != null) {
                        //1.根卡
                        FeedWindVaneRoundTopCard card = new FeedWindVaneRoundTopCard(this, "");
                        // Unlike the tag card, the top card is added whatever fillData returns.
                        card.fillData(dataContentObj);
                        addCard(card);

                        //2.签名区卡
                        FeedWindVaneTagsCard tagCard;
                        JSONArray tagInfos = dataContentObj.optJSONArray("tagInfos");//没有这个块，就不要加入这个card
                        if (tagInfos != null && tagInfos.length() > 0) {
                            existTagInfos = true;

                            tagCard = new FeedWindVaneTagsCard(this, "");
                            tagCard.setEventListener(getEventListener());
                            // A tag card that rejects the data is dropped. existTagInfos is reset,
                            // so the book cards are built as if no tags were shown.
                            if(tagCard.fillData(dataContentObj)) {
                                addCard(tagCard);
                            } else {
                                existTagInfos = false;
                            }
                        }

                        //3.书籍区卡
                        JSONArray bookList = dataContentObj.optJSONArray("bookList");
                        if (bookList != null && bookList.length() > 0) {
                            for (int bookIndex = 0; bookIndex < bookList.length(); bookIndex++) {
                                JSONObject bookDataObj = bookList.optJSONObject(bookIndex);
                                // index numbers the book cards in list order starting at 0, so
                                // three books get 0, 1 and 2.
                                FeedWindVaneSingleBookWithTagCard bookCard = new FeedWindVaneSingleBookWithTagCard(this, "", index++, existTagInfos);

                                bookCard.setEventListener(getEventListener());
                                // Book cards are added whatever fillData returns.
                                bookCard.fillData(bookDataObj);
                                addCard(bookCard);
                            }
                        }
                        //4.圆角卡
                        FeedWindVaneRoundBottomCard bottomCard = new FeedWindVaneRoundBottomCard(this, "");
                        // The bottom card is filled with an empty object, so it carries no server
                        // data.
                        bottomCard.fillData(new JSONObject());
                        addCard(bottomCard);

                        // title is set only when the data object exists; otherwise it keeps its
                        // earlier value.
                        title = dataContentObj.optString("title");
                    }
                }
            }
            //----------------------fetch dataList end--------------------------------

            //---------------fetch History block begin-------------
            JSONArray historyJSONArray = json.optJSONArray("historyList");
            if(historyJSONArray!=null && historyJSONArray.length()>0){
                // The history card is filled with the whole response, not only the historyList
                // array.
                FeedWindVaneHistoryCard historyCard = new FeedWindVaneHistoryCard(this, "");
                historyCard.setEventListener(getEventListener());
                historyCard.fillData(json);
                addCard(historyCard);
            }
            //---------------fetch History block end-------------

        } catch (Exception e) {
            // An exception stops the remaining steps, and cards added before it stay on the page.
            Logger.e("NativeServerPageOfSecondColumn",e.getMessage());
        }

    }

    /**
     * Sets the listener, appends the card in display order and indexes it by type. If two cards
     * share a type, the later one replaces the earlier in cardMap.
     */
    private void addCard(FeedWindVaneBaseCard card){
        card.setEventListener(getEventListener());
        cards.add(card);
        cardMap.put(card.getType(), card);
    }

    @Override
    public void copyFrom(NativeBasePage page) {
        super.copyFrom(page);
        // The cast is unchecked, so page must be a NativeServerPageOfSecondWindVane or a
        // ClassCastException is thrown.
        NativeServerPageOfSecondWindVane pageOfThirdTopics = (NativeServerPageOfSecondWindVane) page;
        this.title = pageOfThirdTopics.title;
        this.actionTag = pageOfThirdTopics.actionTag;
        this.actionId = pageOfThirdTopics.actionId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Empty overrides: merging data and copying data from another page do nothing extra on this
     * page.
     */
    @Override
    protected void onDataMerged(JSONObject json, JSONObject originalJson) {
    }

    @Override
    public void copyDataFrom(NativeServerPage page, boolean appendTask) {
    }

    public String getActionTag() {
        return actionTag;
    }

    public String getActionId() {
        return actionId;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return parseColumnData(bundle);
    }
    /**
     * Throws IllegalArgumentException when the columnData parcel is absent. The action tag and
     * action id default to empty strings.
     */
    protected String parseColumnData(Bundle in){
        columnData = in.getParcelable("columnData");
        if (columnData == null) {
            throw new IllegalArgumentException("columnData must not be null");
        }
        String url = columnData.getServerUrl();
        this.actionTag = in.getString("KEY_ACTIONTAG", "");
        this.actionId = in.getString("KEY_ACTIONID", "");
        return SecondPageUrlUtil.buildUrlWithParams(url, in);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfWindVane.class;
    }
}
