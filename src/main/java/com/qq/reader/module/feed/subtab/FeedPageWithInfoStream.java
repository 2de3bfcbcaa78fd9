/*
 * Appends server pages as an info stream below the page's own cards, wrapped in a single title
 * card at the front and an end card kept last. addMore merges each server page into the shared
 * cards list and cardMap. It also copies the added cards into streamCardList and streamCards, so
 * clearStreamCards can later remove exactly those cards. After every add or clear,
 * saveStreamCardCount stores the number of stream cards after the latest title card in
 * Config.UserConfig. The setter it uses depends on the page name that addMore reads from the
 * arguments.
 */
package com.qq.reader.module.feed.subtab;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.feed.card.FeedInfoStreamEndCard;
import com.qq.reader.module.feed.card.FeedInfoStreamTitleCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class FeedPageWithInfoStream extends FeedBasePage {

    /** 信息流卡片Map **/
    private Map<String, BaseCard> streamCards = new HashMap<>();

    /** 信息流卡片列表 **/
    protected List<BaseCard> streamCardList = new ArrayList<>();

    /** 信息流所属的页面名 **/
    String jumpPageName = "";

    public FeedPageWithInfoStream(Bundle arguments) {
        super(arguments);
    }

    @Override
    public NativeBasePage createNewPage() {
        // Flags a cold start in the arguments only when the page is ready, before the parent
        // builds the new page.
        if (getReady() && getArguments() != null) {
            getArguments().putBoolean("is_cold_start", true);
        }
        return super.createNewPage();
    }

    @Override
    public void clearStreamCards() {
        // Runs only when cards holds more than the stream cards, so at least one non-stream card
        // stays; with an empty cards list nothing is removed, but the parent call still runs.
        if (cards.size() > 0 && cards.size() > streamCardList.size()) {
            cards.removeAll(streamCardList);
            streamCardList.clear();
            // Called after the list is cleared, so the stored count drops to zero.
            saveStreamCardCount();
            for (Map.Entry<String, BaseCard> card : streamCards.entrySet()) {
                cardMap.remove(card.getKey());
            }
            streamCards.clear();
        }
        super.clearStreamCards();
    }

    /**
     * 保存最近一个标题卡片之后的信息流卡片个数（不计结束卡片）
     */
    private void saveStreamCardCount() {

        if (streamCardList == null || streamCardList.size() < 1) {
            if (jumpPageName.equals("pn_feature_feed")) {
                Config.UserConfig.setFeaturedFeedCount(0);
            }else if (jumpPageName.equals("page_tab_free_recommend")) {
                Config.UserConfig.setFreeFeedCount(0);
            }
        }

        // 从末尾统计到最近的FeedInfoStreamTitleCard为止的卡片个数
        int count = 0;
        int length = streamCardList.size();

        // Walks backwards, skipping end cards and stopping at the first title card. Example:
        // [Title, A, B, End, C, D] counts D and C, skips End, counts B and A, then stops at Title,
        // giving 4.
        for (int x = length - 1; x >= 0; x--) {
            if (streamCardList.get(x) instanceof FeedInfoStreamEndCard) {
                continue;
            }
            if (streamCardList.get(x) instanceof FeedInfoStreamTitleCard) {
                break;
            }

            count = count + 1;
        }

        if (jumpPageName.equals("pn_featured_feed")) {
            Config.UserConfig.setFeaturedFeedCount(count);
        } else if (jumpPageName.equals("page_tab_free_recommend")) {
            Config.UserConfig.setFreeFeedCount(count);
        }
    }

    @Override
    public boolean addMore(IAddMoreAble page) {

        if (page instanceof NativeServerPage) {
            NativeServerPage serverPage = (NativeServerPage) page;
            List<BaseCard> cardList = serverPage.getCards();
            // 页面名
            jumpPageName = arguments.getString("KEY_JUMP_PAGENAME");
            if (cards == null) {
                return false;
            }
            if (cardList != null && cardList.size() > 0) {
                //标题卡片

                if (!cardMap.containsKey("FeedInfoStreamTitleCard")) {
                    BaseCard card = new FeedInfoStreamTitleCard(this, 0, 0, getPageTag());
                    card.fillData(new JSONObject());
                    card.setEventListener(getEventListener());
                    cardList.add(0, card);
                    serverPage.getCardMap().put(card.getType(), card);
                }

                if (!cardMap.containsKey("FeedInfoStreamEndCard")) {
                    BaseCard card = new FeedInfoStreamEndCard(this, 0, 0);
                    card.fillData(new JSONObject());
                    card.setEventListener(getEventListener());
                    cardList.add(card);
                    serverPage.getCardMap().put(card.getType(), card);
                }

                // cardMap is updated only after this point, so on the first batch this check still
                // passes and the whole list, end card included, is appended. Later batches go
                // before the last card, which the first batch made the end card.
                if (!cardMap.containsKey("FeedInfoStreamEndCard")) {
                    cards.addAll(cardList);
                } else {
                    if (cards.size() > 0) {
                        cards.addAll(cards.size() - 1, cardList);
                    }
                }

                cardMap.putAll(serverPage.getCardMap());
                nextPageKey = serverPage.getNextPageKey();

                // streamCardList gets the same cards as cards, title and end included, so the
                // count and later removal match what was added.
                streamCardList.addAll(cardList);
                saveStreamCardCount();
                streamCards.putAll(serverPage.getCardMap());

                return true;
            }
        }
        return false;
    }

    @Override
    public void bindData(JSONObject jsonObject) {
        super.bindData(jsonObject);
    }

    /**
     * 重写 pageTag
     */
    @Override
    public String getPageTag() {
        return "";
    }
    /**
     * 是否需要强制请求
     */
    @Override
    public boolean needsForceRequest() {
        return true;
    }
}
