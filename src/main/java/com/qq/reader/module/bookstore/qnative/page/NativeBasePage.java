/*
 * Base for native pages: it holds the page's arguments, URL, cards and their key map, rank,
 * expiry, version and raw JSON, plus a weakly held event listener passed on to each card.
 * Subclasses supply parsing through applyJson and the data task, expiry and source rules. copyFrom
 * moves one loaded page's state into another, and saveToCache serializes the page on an IO task,
 * but only when a cache entry for its URL already exists. The empty report hooks are called by
 * NativeDataProtocolTask when the page is attached to a request.
 */
package com.qq.reader.module.bookstore.qnative.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.ISerializable;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields start empty with version 1, pageLimit 1000 and status 0, so a new page is ready, holds no
 * cards and is not a newer version.
 */
public abstract class NativeBasePage implements ISerializable, IAddMoreAble, IStat {

    // 页面参数
    protected Bundle arguments = null;
    // url 地址
    protected String url = null;
    // 页面 key
    public String pageKey = null;
    // pageId
    protected String pageId;
    // 请求时附加的 header
    protected HashMap<String, String> headers = null;
    // 页面标题
    protected String title;
    // pageLimit，默认为 1000
    protected int pageLimit = 1000;
    // 页面卡片列表
    protected List<BaseCard> cards = new ArrayList<BaseCard>();
    // 卡片映射
    protected HashMap<String, BaseCard> cardMap = new HashMap<String, BaseCard>();
    // 页面状态（0 表示可用）
    protected int status;
    // 背景,间距之类的填充
    private CardDecorationModel decoration;
    // 事件监听
    private WeakReference<IEventListener> eventListener = null;
    // 当前页面过期的时间
    protected long expireTime = 0;
    // 当前页面版本
    protected long version = 1;
    // json 结构的 String
    public String jsonString = "";
    // 原始数据
    public JSONObject jsonData = null;

    public JSONObject getJsonData() {
        return jsonData;
    }

    // 是否持久化
    public boolean isPersistent() {
        // Defaults to false; subclasses override it to ask for persistence.
        return false;
    }

    public int getKeyHash() {
        // pageKey must be set first; with a null key this throws NullPointerException.
        return pageKey.hashCode();
    }

    public String getUrl() {
        return url;
    }

    // 获取请求附加的 header
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    // 获取当前页面的版本号
    public long getVersion() {
        return version;
    }

    /**
     * Rank used by isHigherRankThan; it stays null until set or copied in by copyFrom.
     */
    protected PageRankInfo rankInfo;

    /**
     * @return the rankInfo
     */
    public PageRankInfo getRankInfo() {
        return rankInfo;
    }

    // 是否是一个新的版本
    public boolean isNewerVersion() {
        // Version starts at 1, so this is true only after a copy or subclass raises it, for
        // example to 2.
        return this.version > 1;
    }

    public boolean isReady() {
        // Only status 0 counts as ready; any other value, negative too, means not ready.
        return status == 0;
    }

    // 卡片数据是否为空
    public boolean isEmpty() {
        // A page whose only card is a BaseEmptyCard counts as empty, but two cards where one is a
        // BaseEmptyCard do not.
        return cards == null || cards.size() == 0 || (cards.size() == 1 && cards.get(0) instanceof BaseEmptyCard);
    }

    // 是否过期
    public abstract boolean isExpired();

    // 是否来自服务器
    public abstract boolean isFromServer();

    // 是否需要补页请求
    public boolean needsLoadMore() {
        return false;
    }

    /** Whether the server has a page after this one (list pages that load more by cursor or index). */
    public boolean hasNextPage() {
        return false;
    }

    /** The index of the page after this one: its KEY_PAGEINDEX (the first page is 1) plus one. */
    public long getNextPageIndex() {
        // With no arguments, or no KEY_PAGEINDEX, this returns 2; with KEY_PAGEINDEX 3 it returns
        // 4.
        return (arguments != null ? arguments.getLong("KEY_PAGEINDEX", 1) : 1) + 1;
    }

    public abstract String buildCardsKey(List<BaseCard> cards);


    protected abstract void applyJson(JSONObject json);

    public abstract void onPrepare(String key);

    // 根据 json 更新过期时间，并返回是否过期
    public boolean updateFromJson(JSONObject json) {
        // expireTime comes in seconds and is scaled to milliseconds, then clamped by
        // setExpireTime. A missing key gives 0, and any exception, such as a null json, counts as
        // expired.
        try {
            // 设置过期时间
            this.setExpireTime(json.optLong("expireTime") * 1000);
            return isExpired();
        } catch (Exception e) {
            return true;
        }
    }

    // 比较传入页面与当前页面的 PageRankInfo
    public boolean isHigherRankThan(NativeBasePage page) {
        if (page.rankInfo != null)
            return page.rankInfo.isHigherThan(rankInfo);
        else
            return false;
    }

    // 复制页面
    public void copyFrom(NativeBasePage page) {
        // Copies the limit, key and ID first. For cards and the card map, this page's own cards
        // are destroyed before the lists are refilled with the other page's card objects, so both
        // pages then share the same card instances.
        pageLimit = page.pageLimit;
        pageKey = page.pageKey;
        pageId = page.pageId;

        try {
            if (page.cards != null) {
                try {
                    // If one onCardShouldDestroy call throws, the remaining cards are not
                    // destroyed, but the list is still cleared and refilled.
                    for (int i = 0; i < cards.size(); i++) {
                        BaseCard card = cards.get(i);
                        card.onCardShouldDestroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cards.clear();
                for (BaseCard card : page.cards) {
                    cards.add(card);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (page.cardMap != null) {
                try {
                    for (Map.Entry<String, BaseCard> entry : cardMap.entrySet()) {
                        BaseCard card = entry.getValue();
                        card.onCardShouldDestroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cardMap.clear();
                for (Map.Entry<String, BaseCard> entry : page.cardMap.entrySet()) {
                    String key = entry.getKey();
                    BaseCard card = entry.getValue();
                    cardMap.put(key, card);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rank is copied by value into this page's own PageRankInfo, made here if needed; a
        // source without rank leaves this page's rank as it was.
        if (page.rankInfo != null) {
            if (rankInfo == null) {
                rankInfo = new PageRankInfo();
            }
            rankInfo.copyFrom(page.rankInfo);
        }

        expireTime = page.expireTime;
        this.version = page.version;
        jsonString = page.jsonString;
        // jsonData is shared by reference, so later changes to it show in both pages.
        jsonData = page.jsonData;
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public abstract BaseNativeDataTask createDataTask();

    // 刷新 Json
    public void refreshJson(JSONObject json) {
        // Delegates straight to the subclass parser; server pages override this to clear cards
        // first.
        applyJson(json);
    }

    public CardDecorationModel getDecoration() {
        return decoration;
    }

    public List<BaseCard> getCards() {
        return cards;
    }

    public HashMap<String, BaseCard> getCardMap() {
        return cardMap;
    }

    public String getUrlData() {
        String urlData = null;
        if (arguments != null) {
            urlData = arguments.getString("URL_DATA_QURL");
        }
        return urlData;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /** The page's name in the stats: the page name it was opened with. */
    public String getStatPageName() {
        return arguments != null ? arguments.getString("KEY_JUMP_PAGENAME") : null;
    }


    public IEventListener getEventListener() {
        // setEventListener must have run first, because the reference field starts as null; after
        // that, the result can still be null once the listener is collected.
        return eventListener.get();
    }

    public long getExpireTime() {
        return expireTime;
    }

    // activity回调
    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 Handler adapter) {
    }

    // 刷新卡片
    public void refreshCards() {
        if (cards != null) {
            for (BaseCard card : cards) {
                card.refresh();
            }
        }
    }

    /** true when the page's list is shown with its header row (the tag pages of the book stack). */
    public boolean isHeaderVisible() {
        return false;
    }

    // 获取跳转的 Fragment 的 class
    public Class getFragmentClass() {
        return NativePageFragmentforOther.class;
    }

    // 根据页面参数创建新页面
    public NativeBasePage createNewPage() {
        // Builds a fresh page from the same arguments. It goes through getEventListener, so the
        // listener must have been set first.
        return PageManager.getInstance().createPage(arguments, getEventListener());
    }

    public String getJsonString() {
        return jsonString;
    }

    public int getHashCode() {
        return getKeyHash();
    }

    public void setDecoration(CardDecorationModel decoration) {
        // Default padding is applied before the model is stored; a null model throws
        // NullPointerException.
        decoration.applyDefaultPadding();
        this.decoration = decoration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public void destroyCards() {
        // Only tells each card to release itself; the cards stay in the list.
        for (BaseCard card : cards) {
            card.onCardShouldDestroy();
        }
    }

    public void saveToCache() {
        // Runs on an IO task, so the page can change before it writes. It refreshes jsonString
        // from jsonData, then stores the bytes from serialize under the page URL. It writes
        // nothing when no cache entry exists yet for that URL or jsonData is null, and any error
        // is only printed.
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                ByteArrayOutputStream os = null;
                ByteArrayInputStream fis = null;
                try {
                    String key = NativeBasePage.this.getUrl();
                    if (PageDataLoader.getInstance().getCacheData(key) == null) {
                        return;
                    }
                    try {
                        if (jsonData == null) {
                            return;
                        }
                        NativeBasePage.this.jsonString = jsonData.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (key == null) {
                        return;
                    }
                    os = new ByteArrayOutputStream();
                    NativeBasePage.this.serialize(os);
                    fis = new ByteArrayInputStream(os.toByteArray());
                    // 根据页面的 key 进行保存
                    PageDataLoader.getInstance().saveCacheData(key, fis, null);

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if(os != null){
                            os.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** How the page is being loaded: 1000 reloaded from the top, 1001 the next part of the list. */
    protected int refreshMode;

    /**
     * refreshMode has no default in this class, so it stays 0 until set.
     */
    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }

    public int getRefreshMode() {
        return refreshMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEventListener(IEventListener listener) {
        // The listener is held weakly, so the page does not keep it alive; only cards already in
        // the list receive it, and cards added later do not.
        eventListener = new WeakReference<IEventListener>(listener);
        // 设置子元素监听
        for (BaseCard card : cards) {
            if (card != null) {
                card.setEventListener(listener);
            }
        }
    }

    public void reportStat() {
        StatManager.reportShowByStat(this);
    }

    @Override
    public boolean addMore(IAddMoreAble other) {
        // Defaults to false, so pages that cannot append more data reject every merge.
        return false;
    }

    protected IStatInfo statInfo;

    protected IStatInfo createStatInfo(Bundle bundle) {
        // statInfo is not assigned here; a subclass has to call this and keep the result.
        return new PageStatInfo(bundle);
    }

    @Override
    public IStatInfo getStatInfo() {
        return statInfo;
    }

    @Override
    public IStat getParentStat() {
        return null;
    }

    /**
     * 设置页面过期时间,最大时间为此刻往后两天内
     *
     * @param expireTime
     */
    public final void setExpireTime(long expireTime) {
        // Clamps to the range from 0 to now plus 48 hours, which is 172,800,000 ms. For example,
        // now plus 3 days becomes now plus 2 days, and -5 becomes 0; only a clamped value is
        // logged.
        final long twoDays = 48 * 60 * 60 * 1000;
        long maxTime = System.currentTimeMillis() + twoDays;
        if (expireTime > maxTime) {
            expireTime = maxTime;
            Logger.i("PageExpiredTime", expireTime + " " + getUrl());
        } else {
            if (expireTime <= 0) {
                expireTime = 0;
                Logger.i("PageExpiredTime", expireTime + " " + getUrl());
            }
        }
        this.expireTime = expireTime;
    }

    /**
     * 上报失败信息
     *
     * @param isParseOk         是否解析成功
     * @param exception         异常
     * @param requestCostTime   请求总时长
     */
    public void reportFinallyError(boolean isParseOk, Exception exception, long requestCostTime) { }

    /**
     * 上报首次请求的错误
     *
     * @param exception         异常
     * @param requestCostTime   请求总时长
     */
    public void reportFirstTimeError(Exception exception, long requestCostTime) { }

    /**
     * 上报成功的结果
     *
     * @param isParseSuccess      是否解析成功
     * @param requestCostTime     请求总时长
     */
    public void reportSuccess(boolean isParseSuccess, long requestCostTime) { }

    /**
     * 页面销毁，资源释放
     */
    public void onRelease() { }

    /**
     * Defaults to null when the page supplies no intent.
     */
    public Intent getIntent() { return null; }

    /** True for the pages of an official (app-run) book club, which override it. */
    public boolean isOfficialClubPage() {
        return false;
    }

}
