/*
 * Loads the recommendation feed and turns the server reply into cards. The request URL carries the
 * first-load count and, when one is set, a gift book id, both read from config. applyJson rebuilds
 * the card list on each reply: an optional guess-you-like card, an optional card built from the
 * otherExt block, then the feed cards from cardlist. It caches the guess-like and otherExt JSON
 * and the show_women_page flag per user, using an empty user id when logged out. The feed cards
 * are also written to the database on a background task. A separate exposed flag and exposeCards
 * let callers report card exposure for a visible range.
 */
package com.qq.reader.module.feed.subtab.recommend.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.feed.card.FeedRecommendGuessLikeCard;
import com.qq.reader.module.feed.card.FeedRecommendSelectBGPCard;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.FeedCardBuilder;
import com.qq.reader.module.feed.subtab.recommend.controller.FeedRecommendDBManager;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;
import com.qq.reader.module.feed.subtab.recommend.model.FeedRecommendInforFlow;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerPageOfFeedRecommend extends NativeCommonServerPage {

    /**
     * 解析出的信息流卡片
     */
    private List<BaseCard> cards;

    /**
     * 是否已曝光
     */
    private boolean exposed = false;

    /**
     * 是否有曝光权限
     */
    public boolean isExposed() {
        return exposed;
    }

    /**
     * 让指定范围内的卡片进行曝光
     * start和end包含
     */
    public void exposeCards(int start, int end) {
        // start and end are both inclusive and end is clipped to the list size. For example, start
        // 2, end 4 and 4 cards exposes indexes 2 and 3. If start is greater than end, nothing is
        // exposed; start must not be negative.
        if (getCards() == null) {
            return;
        }
        int size = getCards().size();
        for (int i = start; i < size; i++) {
            if (i > end) {
                break;
            }
            if (getCards().get(i) == null)
                continue;
            getCards().get(i).cardExposure();
        }
    }

    /**
     * 是否有曝光权限
     */
    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    /**
     * When logged in, the flag is stored under the user id; when logged out, it is stored under an
     * empty id. A missing flag is saved as 0. If the user is logged in but getLoginUser returns
     * null, nothing is saved.
     */
    private void saveShowWomenPage(JSONObject otherExt) {
        if (otherExt != null) {
            if (LoginManager.isLogin()) {
                LoginUser mLoginUser = LoginManager.getLoginUser();
                if (mLoginUser != null) {
                    Config.FeedRecommendConfig.setShowWomenPage(mLoginUser.getUserId(), otherExt.optInt("show_women_page", 0));
                }
            } else {
                Config.FeedRecommendConfig.setShowWomenPage("", otherExt.optInt("show_women_page", 0));
            }
        }
    }


    public NativeServerPageOfFeedRecommend(Bundle bundle) {
        super(bundle);
    }

    /**
     * 获取接口url的方法
     */
    @Override
    public String buildRequestUrl(Bundle bundle) {
        int firstLoad = Config.FeedRecommendConfig.getFirstLoad();

        String nuGiftBid = Config.FeedRecommendConfig.getNuGiftBid();

        // The gift book id is sent only when config holds a non-empty one; otherwise only
        // firstload is sent.
        if(!TextUtils.isEmpty(nuGiftBid)) {
            return OldServerUrl.BASE_URL + "select/infostream?firstload=" + firstLoad + "&nugiftbid=" + nuGiftBid;
        }
        return OldServerUrl.BASE_URL + "select/infostream?firstload=" + firstLoad;
    }

    @Override
    public void setJsonString(String data) {
        super.setJsonString(data);
    }

    @Override
    public void applyJson(JSONObject json) {
        QRLogger.log(json.toString());
        // Cleared first because the steps below only append, so a refresh would otherwise repeat
        // the old cards.
        if (getCards() != null) {
            getCards().clear();
            cardMap.clear();
        }
        // Both the raw string and the parsed object are kept on the page for later use by the base
        // class.
        jsonString = json.toString();//记录原始数据

        jsonData = json;
        JSONObject contentObject = json.optJSONObject("content");
        if (contentObject != null) {
            JSONObject fiexedObject = contentObject.optJSONObject("fixedCard");//猜你喜欢
            if (fiexedObject != null) {
                FeedRecommendGuessLikeCard guessLikeCard = new FeedRecommendGuessLikeCard(this, "");
                // Registered in cardMap by its card id; the fixedCard JSON is cached per user the
                // same way as otherExt.
                guessLikeCard.fillData(fiexedObject);
                guessLikeCard.setEventListener(getEventListener());
                if (LoginManager.isLogin()) {
                    LoginUser mLoginUser = LoginManager.getLoginUser();
                    if (mLoginUser != null) {
                        Config.FeedRecommendConfig.setGuessLikeCache(mLoginUser.getUserId(), fiexedObject.toString());
                    }
                } else {
                    Config.FeedRecommendConfig.setGuessLikeCache("", fiexedObject.toString());
                }
                getCards().add(guessLikeCard);
                cardMap.put(guessLikeCard.getCardId(), guessLikeCard);
            }

            JSONObject otherExt = contentObject.optJSONObject("otherExt");
            if (otherExt != null) {
                FeedRecommendSelectBGPCard selectBGPCard = new FeedRecommendSelectBGPCard(this, "selectbgp");
                // The card expects otherExt wrapped under an "info" key, so a new object is built
                // rather than passing otherExt itself.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("info", otherExt);
                    //解析是否有女生频道标识，记录持久化
                    saveShowWomenPage(otherExt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean bFill = selectBGPCard.fillData(obj);
                if (bFill) {
                    selectBGPCard.setEventListener(getEventListener());
                    // A fixed card id is set, so cardMap always holds this card under "bgp".
                    selectBGPCard.setCardId("bgp");
                    getCards().add(selectBGPCard);
                    cardMap.put(selectBGPCard.getCardId(), selectBGPCard);
                }

                // otherExt is cached whether or not fillData accepted it.
                if (LoginManager.isLogin()) {
                    LoginUser mLoginUser = LoginManager.getLoginUser();
                    if (mLoginUser != null) {
                        Config.FeedRecommendConfig.setOtherExtCache(mLoginUser.getUserId(), otherExt.toString());
                    }
                } else {
                    Config.FeedRecommendConfig.setOtherExtCache("", otherExt.toString());
                }
            }

            JSONArray mJsoArray = contentObject.optJSONArray("cardlist");//解析card
            if (mJsoArray != null && mJsoArray.length() > 0) {
                // Every built card is cast to FeedBaseCard, so the builder must return only that
                // type. Unlike the two cards above, these cards are not added to cardMap.
                cards = FeedCardBuilder.buildCards(this, mJsoArray);
                final List<FeedRecommendInforFlow> feedRecommendInforFlows = new ArrayList<>();
                for (BaseCard card : cards) {
                    FeedBaseCard feedBaseCard = (FeedBaseCard) card;
                    feedBaseCard.setEventListener(getEventListener());
                    feedBaseCard.setShowDivider(false);
                    feedBaseCard.isClickEnable = true;
                    getCards().add(feedBaseCard);

                    //存入数据库
                    FeedRecommendInforFlow entity = new FeedRecommendInforFlow();
                    entity.setCardId(feedBaseCard.getCardId());
                    entity.setDataSource(feedBaseCard.getDataSourceObj().toString());
                    feedRecommendInforFlows.add(entity);
                }
                // The save runs on a ReaderDBTask so the database write does not block parsing;
                // the list is created as an ArrayList, so the cast for saveAll holds.
                if (feedRecommendInforFlows.size() > 0) {
                    ReaderDBTask readerDBTask = new ReaderDBTask() {
                        @Override
                        public void run() {
                            FeedRecommendDBManager.getInstance().saveAll((ArrayList<FeedRecommendInforFlow>) feedRecommendInforFlows);
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(readerDBTask);
                }
            }
        }
    }

    @Override
    public void copyDataFrom(NativeServerPage itemPage, boolean isCache) {
    }

    @Override
    protected void parseExtra(JSONObject card, JSONObject parent) {

    }

    /**
     * The fragment that shows this page's cards.
     */
    @Override
    public Class getFragmentClass() {
        return FeedRecommendFragment.class;
    }


}
