/*
 * Builds a feed page for one dynamic channel from the launch bundle. The bundle carries the
 * channel page id, the relative request path, and a banner image with its jump link. The
 * constructor saves that banner pair in config, keyed by the signed-in user's uin (or an empty
 * string when signed out) and the page id. applyJson then rebuilds the card list with a banner
 * card first and the cards from content.cardlist after it. Guess-like card JSON is kept in config
 * per user and page, and the remaining cards are queued for a background write to a per-page
 * database table.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.FeedCardBuilder;
import com.qq.reader.module.feed.subtab.recommend.model.FeedRecommendInforFlow;
import com.qq.reader.module.feed.subtab.recommend.page.NativeServerPageOfFeedRecommend;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerPageOfFeedDynamicRecommend extends NativeServerPageOfFeedRecommend {

    /**
     * Channel page id read from the bundle; it keys the config entries, is the suffix of the
     * database table name and is sent as the banner's stat origin.
     */
    private String pageId;
    private List<BaseCard> cardList;
    private String adPicUrl;
    private String adPicQUrl;

    public NativeServerPageOfFeedDynamicRecommend(Bundle bundle) {
        super(bundle);
        if (bundle != null) {
            pageId = bundle.getString("KEY_JUMP_PAGEDID");
            adPicUrl = bundle.getString("KEY_JUMP_TAB_ADPICURL");
            adPicQUrl = bundle.getString("KEY_JUMP_TAB_ADPICQURL");

            // If the user is signed in but getLoginUser returns null, neither banner URL is saved.
            if (LoginManager.isLogin()) {
                LoginUser loginUser = LoginManager.getLoginUser();
                if (loginUser != null) {
                    String pageUin = loginUser.getUin();
                    Config.FeedRecommendConfig.saveTabAdPicUrl(pageUin, pageId, adPicUrl);
                    Config.FeedRecommendConfig.saveTabAdPicQUrl(pageUin, pageId, adPicQUrl);
                }
            } else {
                Config.FeedRecommendConfig.saveTabAdPicUrl("", pageId, adPicUrl);
                Config.FeedRecommendConfig.saveTabAdPicQUrl("", pageId, adPicQUrl);
            }
        }
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        String url = bundle.getString("KEY_JUMP_PAGE_URL");
        // The first-load flag is looked up with the same page id key the constructor reads.
        int firstLoad = Config.FeedRecommendConfig.getFirstLoad(bundle.getString("KEY_JUMP_PAGEDID"));
        // For example, a path of "abc" with firstLoad 1 gives SERVER_URL +
        // "select/abc?firstload=1"; an empty path yields null.
        if (bundle != null && !TextUtils.isEmpty(url)) {
            return OldServerUrl.SERVER_URL + "select/" + url + "?firstload=" + firstLoad;
        } else {
            return null;
        }
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        QRLogger.log(jsonObject.toString());

        // Both the card list and the type-keyed map are cleared, so a reload does not stack cards
        // from the previous response.
        if (getCards() != null) {
            getCards().clear();
            cardMap.clear();
        }

        // 初始化广告 banner
        FeedBannerCard bannerCard = new FeedBannerCard(this, 16, 1);

        try {
            // With no banner image URL this list stays empty, but the banner card is still filled
            // with an empty adList and placed at the head of the page.
            JSONArray bannerList = new JSONArray();
            if (!TextUtils.isEmpty(adPicUrl)) {
                JSONObject bannerObj = new JSONObject();
                bannerObj.put("imageUrl", adPicUrl);
                bannerObj.put("url", adPicQUrl);

                JSONObject statObj = new JSONObject();
                statObj.put("dataType", "aid");
                statObj.put("origin", pageId);
                statObj.put("dynamicPositionId", "103964");
                bannerObj.put("stat_params", statObj);
                bannerList.put(bannerObj);
            }
            JSONObject bannerObj = new JSONObject();
            bannerObj.put("adList", bannerList);
            bannerCard.fillData(bannerObj);
            bannerCard.setEventListener(getEventListener());
            getCards().add(0, bannerCard);
            // cardMap is keyed by card type, so a later card of the same type replaces this entry.
            cardMap.put(bannerCard.getType(), bannerCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The raw response is kept on the page in both string and object form before parsing.
        jsonString = jsonObject.toString();
        this.jsonData = jsonObject;
        JSONObject data = jsonObject.optJSONObject("content");
        if (data != null) {
            JSONArray cards = data.optJSONArray("cardlist");
            ArrayList<FeedRecommendInforFlow> feedRecommendInforFlows = new ArrayList<>();
            if (cards != null && cards.length() > 0) {
                cardList = FeedCardBuilder.buildCards(this, cards);

                // The type of the first built card alone decides whether this response is treated
                // as guess-like data.
                BaseCard baseCard = cardList.get(0);

                // When the first card is guess-like, the banner and map are dropped, so the page
                // shows only the response cards. Otherwise the stored guess-like JSON for this
                // user and page is reset to an empty string.
                if (baseCard.getType().equals("GUESS_LIKE_COMMON")) {
                    // 说明是猜你喜欢的数据
                    if (getCards() != null) {
                        getCards().clear();
                        cardMap.clear();
                    }
                } else {
                    if (LoginManager.isLogin()) {
                        LoginUser loginUser = LoginManager.getLoginUser();
                        if (loginUser != null) {
                            String pageUin = loginUser.getUin();
                            Config.FeedRecommendConfig.saveGuessLikeData(pageUin, pageId, "");
                        }
                    } else {
                        Config.FeedRecommendConfig.saveGuessLikeData("", pageId, "");
                    }
                }

                for (BaseCard card : cardList) {
                    // Each built card is used as a FeedBaseCard; all of them are drawn without
                    // dividers and forced clickable.
                    FeedBaseCard singleCard = (FeedBaseCard) card;
                    singleCard.setEventListener(getEventListener());
                    singleCard.setShowDivider(false);
                    // 强设成可点
                    singleCard.isClickEnable = true;
                    getCards().add(singleCard);

                    if (card.getType().equals("GUESS_LIKE_COMMON")) {
                        try {
                            // The cached guess-like JSON is the raw element this card was
                            // built from.
                            JSONObject json = singleCard.getDataSourceObj();

                            // Stored under the signed-in uin, or under an empty string when signed
                            // out; a signed-in user with no LoginUser stores nothing.
                            if (LoginManager.isLogin()) {
                                LoginUser loginUser = LoginManager.getLoginUser();
                                if (loginUser != null) {
                                    String pageUin = loginUser.getUin();
                                    Config.FeedRecommendConfig.saveGuessLikeData(pageUin, pageId, json.toString());
                                }
                            } else {
                                Config.FeedRecommendConfig.saveGuessLikeData("", pageId, json.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Each non-guess card becomes a row holding its card id and raw JSON,
                        // collected for the database write below.
                        FeedRecommendInforFlow feedRecommendInforFlow = new FeedRecommendInforFlow();
                        feedRecommendInforFlow.setCardId(singleCard.getCardId());

                        feedRecommendInforFlow.setDataSource(singleCard.getDataSourceObj().toString());
                        feedRecommendInforFlows.add(feedRecommendInforFlow);
                    }
                }
                // Nothing is queued when every card is guess-like. Otherwise a ReaderDBTask handed
                // to ReaderTaskHandler creates the table baseTableName + "_" + pageId and saves
                // the rows under the page id.
                if (feedRecommendInforFlows.size() > 0) {
                    ReaderDBTask task = new ReaderDBTask() {
                        @Override
                        public void run() {
                            FeedDynamicRecommendDBManager feedDynamicRecommendDBManager = FeedDynamicRecommendDBManager.getInstance2();
                            feedDynamicRecommendDBManager.createTable(FeedDynamicRecommendDBManager.baseTableName + "_" + pageId);
                            feedDynamicRecommendDBManager.saveItems(pageId, feedRecommendInforFlows);
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(task);
                }
            }
        }
    }

    public String getPageId() {
        return pageId;
    }

    /** The channel's stream shows in its own fragment (cached per channel page, banner background). */
    @Override
    public Class getFragmentClass() {
        return FeedDynamicRecommendFragment.class;
    }
}
