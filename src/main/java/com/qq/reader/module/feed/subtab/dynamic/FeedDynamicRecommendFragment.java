/*
 * Runs the recommend tab of the dynamic page, with every cache lookup and table keyed by the page
 * id in the fragment bundle's "KEY_JUMP_PAGEDID". Loading from cache builds a header card, either
 * a banner or a guess-like card, reads the first 10 cached flows from the page's table, turns them
 * into cards and posts them to mHandler; an empty cache instead asks for a refresh when needed.
 * loadMore reads the next 10 flows after the last card's id. Database work runs as ReaderDBTask
 * jobs on ReaderTaskHandler, and each job calls createTable before using the page table.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.qq.reader.appconfig.Config;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedRecommendGuessLikeCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.data.impl.FeedCardBuilder;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;
import com.qq.reader.module.feed.subtab.recommend.model.FeedRecommendInforFlow;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.R;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态 - 推荐Tab
 */
public class FeedDynamicRecommendFragment extends FeedRecommendFragment {

    /**
     * Handles a KEY_ACTION first and then, separately, a function_type, so one bundle can trigger
     * both. A refresh request posts message code 500003, the same code used elsewhere in this
     * class to request a refresh.
     */
    @Override
    public void doFunction(Bundle bundle) {
        String action = bundle.getString("KEY_ACTION");
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("action_feed_recommend_refresh")) {
                Message message = Message.obtain();
                message.what = 500003;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            } else if (action.equals("action_feed_recommend_info_flow_remove")) {
                // Here "bid" is the id of the card to drop, compared with getCardId of each card
                // on the page.
                final String bid = bundle.getString("bid");
                if (mHoldPage != null && mHoldPage.getCards() != null) {
                    List<BaseCard> cards = mHoldPage.getCards();
                    // Removes only the first matching card from the page and tells the controller
                    // to drop it as well.
                    for (int i = 0; i < cards.size(); i++) {
                        if (bid.equals(cards.get(i).getCardId())) {
                            mHoldPage.getCards().remove(i);
                            mFeedRecommendController.removeCard(bid);
                            break;
                        }
                    }

                    // The row delete runs on the DB task thread. The table comes from this
                    // fragment's own bundle, not the action bundle.
                    ReaderDBTask readerDBTask = new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            FeedDynamicRecommendDBManager dbManager = FeedDynamicRecommendDBManager.getInstance2();
                            dbManager.createTable(FeedDynamicRecommendDBManager.baseTableName + "_" + FeedDynamicRecommendFragment.this.bundle.getString("KEY_JUMP_PAGEDID"));
                            dbManager.deleteItem(FeedDynamicRecommendFragment.this.bundle.getString("KEY_JUMP_PAGEDID"), bid);
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(readerDBTask);

                    // Tidies refresh cards after a removal. Position 1 is checked rather than 0
                    // because 0 holds the banner or guess-like card in pages loaded from cache.
                    List<BaseCard> cardList = mHoldPage.getCards();
                    if (cardList.size() > 1) {
                        int index = cardList.size();
                        BaseCard topCard = cardList.get(1);
                        // bottomCard is read before index 1 is removed and is then removed by
                        // reference, so the shift does not matter. Example: [banner, refresh, a,
                        // refresh] becomes [banner, a, refresh] and then [banner, a].
                        BaseCard bottomCard = cardList.get(index - 1);
                        if (topCard instanceof FeedRecommendRefreshCard) {
                            cardList.remove(1);
                        }
                        if (bottomCard instanceof FeedRecommendRefreshCard) {
                            cardList.remove(bottomCard);
                        }
                    } else {
                        // With zero or one card left, a refresh is requested after 500 ms.
                        Message message = Message.obtain();
                        message.what = 500003;
                        if (mHandler != null) {
                            mHandler.sendMessageDelayed(message, 500);
                        }
                    }
                    mAdapter.setPage(mHoldPage);
                    // Sets the adapter again when refreshCards reports true or the list has no
                    // adapter yet; otherwise a plain notify is enough.
                    if (mAdapter.refreshCards() || mCardListView.getAdapter() == null) {
                        mCardListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("action_feed_recommend_guess_like_remove")) {
                // Only records the removal in a flag.
                mIsGuessLikeRemove = true;
            }
        }

        // Case 17 sets one background image URL, 18 sets a list of URLs, and 19 restores the color
        // resource. Case 19 falls into default, which only breaks.
        switch (bundle.getInt("function_type")) {
            //切换动态页下拉刷新背景
            case 17: {
                String bannerImageUrl = bundle.getString("switch_banner_image_url");
                boolean updateImmediately = bundle.getBoolean("switch_banner_update_immediately");
                mPullDownView.setBackground(bannerImageUrl, 1, updateImmediately);
                break;
            }
            case 18: {
                ArrayList<String> bannerImageUrlList = bundle.getStringArrayList("switch_banner_image_url_list");
                mPullDownView.setBackgroundUrlList(bannerImageUrlList);
                break;
            }
            case 19: {
                mPullDownView.setBackground(getResources().getColor(R.color.feed_dynamic_recommend_swipeRefreshView_background));
            }
            default:
                break;
        }
    }

    /**
     * The entry time is reset on the calling thread. All config reads, header building and table
     * access then run inside the DB task.
     */
    @Override
    protected void getDataFromCache(final boolean isRefresh) {
        /* 取缓存数据之前，重置时间 */
        resetEnterRecommendTime();

        ReaderDBTask readerDBTask = new ReaderDBTask() {
            @Override
            public void run() {
                // Stays empty when no user is logged in, and every config lookup below is keyed by
                // this uin.
                String uin = "";
                if (LoginManager.isLogin()) {
                    LoginUser loginUser = LoginManager.getLoginUser();
                    if (loginUser != null) {
                        uin = loginUser.getUin();
                    }
                }
                // A force-refresh flag stored for this page is copied into mIsNeedForceRefresh.
                if (Config.FeedRecommendConfig.getForceRefreshFlag(bundle.getString("KEY_JUMP_PAGEDID")) == 1) {
                    mIsNeedForceRefresh = true;
                }
                // When the entry time is no longer valid, this also sets the force-refresh flag
                // and runs openTable on the page table, all before the cached flows are read
                // below.
                boolean isCacheExpired = isDealExpiredCacheData(uin, bundle.getString("KEY_JUMP_PAGEDID"));
                ArrayList<BaseCard> cards = new ArrayList<>();
                if (bundle != null) {
                    String imageUrl = Config.FeedRecommendConfig.getBannerImageUrl(uin, bundle.getString("KEY_JUMP_PAGEDID"));
                    String url = Config.FeedRecommendConfig.getBannerUrl(uin, bundle.getString("KEY_JUMP_PAGEDID"));
                    String mPageId = bundle.getString("KEY_JUMP_PAGEDID");
                    try {
                        // The banner card is added even without an image URL, and its adList is
                        // then empty.
                        JSONArray jadArray = new JSONArray();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("imageUrl", imageUrl);
                            jsonObject.put("url", url);
                            JSONObject statOpt = new JSONObject();
                            statOpt.put("dataType", "aid");
                            statOpt.put("origin", mPageId);
                            statOpt.put("dynamicPositionId", "103964");
                            jsonObject.put("stat_params", statOpt);
                            jadArray.put(jsonObject);
                        }
                        JSONObject json = new JSONObject().put("adList", jadArray);
                        BaseCard bannerCard = new FeedBannerCard(mHoldPage, 16, 1);
                        bannerCard.fillData(json);
                        bannerCard.setEventListener(FeedDynamicRecommendFragment.this);
                        cards.add(bannerCard);

                        // Stored guess-like data replaces the banner, because cards is cleared
                        // first. Fewer than 3 books marks the list for refresh.
                        String guessLikeJsonData = Config.FeedRecommendConfig.getGuessLikeData(uin, bundle.getString("KEY_JUMP_PAGEDID"));
                        if (!TextUtils.isEmpty(guessLikeJsonData)) {
                            JSONObject guessLikeJson = new JSONObject(guessLikeJsonData);
                            FeedRecommendGuessLikeCard guessLikeCard = new FeedRecommendGuessLikeCard(
                                    mHoldPage, "GUESS_LIKE_COMMON");
                            guessLikeCard.fillData(guessLikeJson);
                            guessLikeCard.setEventListener(FeedDynamicRecommendFragment.this);
                            cards.clear();
                            cards.add(guessLikeCard);
                            ArrayList<JSONObject> bookList = guessLikeCard.getDataList();
                            if (bookList != null && bookList.size() < 3) {
                                mIsNeedRefresh = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FeedDynamicRecommendDBManager dbManager = FeedDynamicRecommendDBManager.getInstance2();
                dbManager.createTable(FeedDynamicRecommendDBManager.baseTableName + "_" + bundle.getString("KEY_JUMP_PAGEDID"));
                // First page: isFirstIn is true, the last item id is empty and the limit is 10.
                ArrayList<FeedRecommendInforFlow> flows = dbManager.loadRecommendFlow(bundle.getString("KEY_JUMP_PAGEDID"),
                        true, "", 10);
                if (flows != null && flows.size() > 0) {
                    for (int i = 0; i < flows.size(); i++) {
                        JSONObject data = null;
                        try {
                            // A row that fails to parse leaves data null. A card is kept only when
                            // buildCard returns non-null.
                            data = new JSONObject(flows.get(i).getDataSource());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BaseCard card = FeedCardBuilder.buildCard(mHoldPage, data);
                        if (card != null) {
                            card.setEventListener(FeedDynamicRecommendFragment.this);
                            cards.add(card);
                            mFeedRecommendController.addCard(card);
                        }
                    }
                    // Message 500000 carries the header card and the cached cards together. The
                    // header card is therefore posted only when the table returned rows.
                    Message message = Message.obtain();
                    message.obj = cards;
                    message.what = 500000;
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                } else {
                    // With an empty table, a refresh is requested only for an explicit refresh or
                    // an expired cache; otherwise nothing is posted.
                    if (isRefresh || isCacheExpired) {
                        Message message = Message.obtain();
                        message.what = 500003;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(readerDBTask);
    }

    @Override
    protected void loadMore() {
        // The id of the last card on the page serves as the cursor for the next 10 rows.
        List<BaseCard> cards = mHoldPage.getCards();
        if (cards == null || cards.size() <= 0) {
            return;
        }
        final BaseCard baseCard = cards.get(cards.size() - 1);
        if (baseCard != null) {
            ReaderDBTask readerDBTask = new ReaderDBTask() {
                @Override
                public void run() {
                    FeedDynamicRecommendDBManager dbManager = FeedDynamicRecommendDBManager.getInstance2();
                    dbManager.createTable(FeedDynamicRecommendDBManager.baseTableName + "_" + bundle.getString("KEY_JUMP_PAGEDID"));
                    ArrayList<FeedRecommendInforFlow> flows = dbManager.loadRecommendFlow(bundle.getString("KEY_JUMP_PAGEDID"),
                            false, baseCard.getCardId(), 10);
                    // Message code 1 carries the raw flow list, which may be null or empty, not
                    // built cards.
                    Message message = Message.obtain();
                    message.obj = flows;
                    message.what = 1;
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                }
            };
            ReaderTaskHandler.getInstance().addTask(readerDBTask);
        }
    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the fragment is torn down, a DB task runs clearTable on this page's table, which
        // calls the parent's trimOldCards. Pending callbacks on mChangeExposeHandler are also
        // dropped.
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                FeedDynamicRecommendDBManager dbManager = FeedDynamicRecommendDBManager.getInstance2();
                dbManager.createTable(FeedDynamicRecommendDBManager.baseTableName + "_" + bundle.getString("KEY_JUMP_PAGEDID"));
                dbManager.clearTable(bundle.getString("KEY_JUMP_PAGEDID"));
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
        if (mChangeExposeHandler != null) {
            mChangeExposeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void initViews() {
        // The banner top padding and height are set after the base views exist.
        super.initViews();
        mPullDownView.setmBannerPaddingTop(mTopPadding);
        mPullDownView.setBannerHeight(getResources().getDimensionPixelSize(R.dimen.common_banner_height));
    }

    /**
     * 在推荐tab进行点击更新数据
     */
    @Override
    public void onFeedTabClick(String tag) {
        // Any non-empty tag posts the refresh message 500003.
        if (!TextUtils.isEmpty(tag)) {
            Message message = Message.obtain();
            message.what = 500003;
            if (mHandler != null) {
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    /**
     * 重置进入推荐tab时间戳
     **/
    private void resetEnterRecommendTime() {
        // A new entry time is stored only when the stored one is no longer valid for this uin and
        // page, so repeated cache loads keep the original time.
        String uin = "";
        if (LoginManager.isLogin()) {
            LoginUser loginUser = LoginManager.getLoginUser();
            if (loginUser != null) {
                uin = loginUser.getUin();
            }
        }
        if (!Config.FeedRecommendConfig.isEnterTimeValid(uin, bundle.getString("KEY_JUMP_PAGEDID"))) {
            Config.FeedRecommendConfig.setEnterRecommendTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onLogin() {
        // State is cleared, then the cache is reloaded with isRefresh true, so an empty table for
        // the new account still requests a refresh.
        clearData();
        mFeedRecommendController.clear();
        getDataFromCache(true);
    }

    /**
     * 检查过期的缓存数据
     * 过期了需要标记强制刷新，并清除缓存信息以及数据库
     *
     * @return 进入推荐tab时间是否过期
     */
    private boolean isDealExpiredCacheData(String uin, String mCurrentPageId) {
        // A valid entry time returns false at once. Otherwise the force-refresh flag is set both
        // in config and in memory, cache info is blanked, openTable runs the parent's clearCache
        // on this page's table, the cache state is reset, and true is returned.
        boolean validTime = Config.FeedRecommendConfig.isEnterTimeValid(uin, mCurrentPageId);
        if (validTime) {
            return false;
        }
        Config.FeedRecommendConfig.setForceRefreshFlag(mCurrentPageId, 1);
        mIsNeedForceRefresh = true;
        Config.FeedRecommendConfig.setCacheInfo(uin, mCurrentPageId, "");
        // 清理推荐tab緩存的数据
        FeedDynamicRecommendDBManager dbManager = FeedDynamicRecommendDBManager.getInstance2();
        dbManager.createTable(FeedDynamicRecommendDBManager.baseTableName + "_" + mCurrentPageId);
        dbManager.openTable(mCurrentPageId);
        Config.FeedRecommendConfig.resetCacheState(uin, mCurrentPageId);
        return true;
    }
}
