package com.qq.reader.module.bookstore.qnative.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.StatData;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.xx.reader.ugc.UserFansTag;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A card of a native page: it is made by its page with a type (its key in the page's card map),
 * reads its part of the page's JSON (fillData -> parseData), inflates its layout (getResLayoutId)
 * and binds its views (attachView), and reports its exposures and clicks with the page's stat info.
 */
public abstract class BaseCard implements IStat {

    public static final String TAG = "BaseCard";

    private NativeBasePage mBindPage;
    // 卡片在页面中的 key
    protected String mType;
    protected String mCardId;
    private WeakReference<View> mCardRootView;
    private WeakReference<IEventListener> mEventListener;
    private final List<Item> mItemList = new ArrayList<>();
    // 展示的条目数
    protected int mDispaly = 1;
    protected CardStatInfo mCardStatInfo;
    protected String mColumnId = "";
    protected int mBookCoverType;
    protected String mLastCardName = "";
    /** The book the card's page was opened for (its club, detail or list), 0 when none. */
    public long mFromBid;
    // 卡片原始 json
    protected JSONObject mJson;
    // 1001 数据可用（无需解析数据的卡片在构造时置为 1001）
    protected int mDataState = 1000;
    // 服务器标题、推广语、展示标题
    protected String mServerTitle = "";
    protected String mPromotionName = "";
    protected String mShowTitle = "";
    // 本地页面配置给卡片的值（如运营分类页给推荐标签卡的分类 id）与配置标题
    protected String mValue;
    protected String mConfigTitle;
    protected float mUILevel;
    // 卡片的"更多"入口（json 的 more）
    public MoreAction mMoreAction;
    private int mPosition = -1;
    private int mIndexOnPage = -1;
    private int mCategoryType = -1;
    private int mPageCacheKey;
    private CardDecorationModel mDecorationModel;
    private CardViewModel mCardViewModel;
    // 过期时间（毫秒）
    private long mExpiredTime;

    public BaseCard(NativeBasePage page, String type) {
        mBindPage = page;
        mType = type;
    }

    // ---------------------------------------------------------------- data

    /** The id in the layout of this card's root view. */
    public abstract int getResLayoutId();

    /** Binds the data to the views under getCardRootView(). */
    protected abstract void attachView();

    /** Reads what the card keeps of its JSON beside its data (its position, its jump page), before parseData. */
    public void build(JSONObject json) {
        JSONObject more = json.optJSONObject("more");
        if (more != null) {
            mMoreAction = new MoreAction(more);
        }
    }

    /**
     * Shows a user's avatar (circle-cropped, the default user icon until it loads); the listener,
     * when given, hears how the load ended. authorId is the user's author id, empty for a reader.
     */
    protected void setAvatarImage(com.qq.reader.widget.UserCircleImageView view, String iconUrl, String authorId,
                                  com.ixlefen.component.imageloader.strategy.OnImageListener listener) {
        if (view == null) {
            return;
        }
        com.ixlefen.component.imageloader.YWImageLoader.displayImageWithConfigAndListener(view, iconUrl,
                com.qq.reader.common.imageloader.YWImageOptionUtil.getInstance().userIconDefaultConfig(), listener);
    }

    /** Marks the card's data as not ready, so that it is read again before it is shown. */
    public void setInvalidData() {
        mDataState = 1000;
    }

    /** Whether the card loads its data by itself rather than from the page's JSON. */
    public boolean selfPrepareData() {
        return false;
    }

    /** Reads the card's JSON; false when it holds nothing to show. */
    protected abstract boolean parseData(JSONObject json) throws Exception;

    /**
     * Reads the card's JSON: its stat data, then its own data. Returns whether the card has data
     * to show; a failure of the parse leaves the card not ready.
     */
    public boolean fillData(Object data) {
        if (!(data instanceof JSONObject)) {
            return false;
        }
        JSONObject json = (JSONObject) data;
        mJson = json;
        try {
            analysisStatData(json);
            long expire = json.optLong("expireTime", 0);
            if (expire > 0) {
                mExpiredTime = expire * 1000;
            }
            if (mCardViewModel != null) {
                mCardViewModel.bindData(json);
            }
            build(json);
            mDataState = parseData(json) ? 1001 : 1000;
        } catch (Exception e) {
            Logger.e(TAG, getClass().getSimpleName() + " parseData " + e);
            mDataState = 1000;
        }
        return isDataReady();
    }

    /** Gives the card a view model that reads the card's JSON before parseData. */
    public void bindViewModel(CardViewModel viewModel) {
        mCardViewModel = viewModel;
    }

    public CardViewModel getCardViewModel() {
        return mCardViewModel;
    }

    /** The layout variant of the card (0 the default). */
    public int getLayoutType() {
        return 0;
    }

    public boolean isDataReady() {
        return mDataState == 1001;
    }

    /** Reads the column of the card ("cid") for its stat info. */
    protected void analysisStatData(JSONObject json) {
        if (json != null && json.has("cid")) {
            mCardStatInfo = new CardStatInfo(json.optString("cid"));
            setColumnId(json.optString("cid"));
        }
    }

    /** Writes the card's state back into its JSON before the page is saved again; true if changed. */
    protected boolean reSaveDataBuild(JSONObject json) throws org.json.JSONException {
        return false;
    }

    /** Puts the card's changed state into its JSON and saves the page to its cache. */
    public void doReSave() {
        try {
            if (mJson != null && reSaveDataBuild(mJson) && mBindPage != null) {
                mBindPage.saveToCache();
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Item> getItemList() {
        return mItemList;
    }

    public void addItem(Item item) {
        mItemList.add(item);
    }

    /** Draws again what the card shows and binds it. */
    public void refresh() {
        if (getCardRootView() != null) {
            attachView();
        }
    }

    public void onCardShouldDestroy() {
    }

    /** The card's data is older than its expiry time (a card without one never expires). */
    public boolean isExpired() {
        return mExpiredTime > 0 && mExpiredTime <= System.currentTimeMillis();
    }

    /** Sets when the card's data expires (ms); a time in the past makes it stale now. */
    public void setExpiredTime(long time) {
        mExpiredTime = time;
    }

    /**
     * Picks count distinct indexes out of 0..total-1, in order when not shuffling, at random
     * otherwise.
     */
    protected int[] getRandomListIndex(int count, int total, boolean shuffle) {
        int n = Math.max(0, Math.min(count, total));
        int[] result = new int[n];
        if (!shuffle) {
            for (int i = 0; i < n; i++) {
                result[i] = i;
            }
            return result;
        }
        List<Integer> pool = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            pool.add(i);
        }
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            result[i] = pool.remove(random.nextInt(pool.size()));
        }
        return result;
    }

    // ---------------------------------------------------------------- views

    public View inflateView(Context context) {
        return inflateView(context, null);
    }

    public View inflateView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(getResLayoutId(), parent, false);
        mCardRootView = new WeakReference<>(view);
        return view;
    }

    /** Binds the card to a row view (new or recycled). */
    public void attachView(View view) {
        mCardRootView = new WeakReference<>(view);
        attachView();
    }

    /** Loads url into the card's image view with the default options; listener may be null. */
    protected void setImage(android.widget.ImageView view, String url, com.ixlefen.component.imageloader.strategy.OnImageListener listener) {
        com.ixlefen.component.imageloader.YWImageLoader.displayImageSized(view, url, 0, 0, 0, 0, listener);
    }

    /** Loads url into the image view as setImage does, and makes the view open what clickListener does. */
    protected void setImage(android.widget.ImageView view, String url, View.OnClickListener clickListener,
                            com.ixlefen.component.imageloader.strategy.OnImageListener listener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
        setImage(view, url, listener);
    }

    public View getCardRootView() {
        return mCardRootView == null ? null : mCardRootView.get();
    }

    /** Takes the cover tags the page's card params exclude into the card's cover type. */
    protected void parseExcludeTag(JSONObject json) {
        setBookCoverType(com.qq.reader.module.feed.util.FeedDataUtil.getCardParams(json));
    }

    /** Rebuilds the card's decoration from its current state; true when the card has one of its own. */
    public boolean isNeedRefreshCardDecoration() {
        return false;
    }

    /** Whether the card's data goes into the page's disk cache with the page (cards of live data say no). */
    public boolean isNeedCacheOnDisk() {
        return true;
    }

    public boolean isNeedCustomCardDecoration() {
        return false;
    }

    public void setCardDecorationModel(CardDecorationModel model) {
        mDecorationModel = model;
    }

    public CardDecorationModel getCardDecorationModel() {
        return mDecorationModel;
    }

    // ---------------------------------------------------------------- page and listener

    public NativeBasePage getBindPage() {
        return mBindPage;
    }

    /** Points the card at the page that now holds it (after pages were merged). */
    public void rebindPage(NativeBasePage page) {
        mBindPage = page;
    }

    public void setEventListener(IEventListener listener) {
        mEventListener = new WeakReference<>(listener);
    }

    public IEventListener getEvnetListener() {
        return mEventListener == null ? null : mEventListener.get();
    }

    public String getType() {
        return mType;
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public void setConfigTitle(String configTitle) {
        mConfigTitle = configTitle;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /** The index of the card among the cards its page shows. */
    public int getIndexOnPage() {
        return mIndexOnPage;
    }

    public void setIndexOnPage(int index) {
        mIndexOnPage = index;
    }

    public int getCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(int categoryType) {
        mCategoryType = categoryType;
    }

    public int getBookCoverType() {
        return mBookCoverType;
    }

    public void setBookCoverType(int type) {
        mBookCoverType = type;
    }

    public String getLastCardName() {
        return mLastCardName;
    }

    public void setLastCardName(String name) {
        mLastCardName = name == null ? "" : name;
    }

    public void setPageCacheKey(int key) {
        mPageCacheKey = key;
    }

    public int getPageCacheKey() {
        return mPageCacheKey;
    }

    public void setUILevel(float level) {
        mUILevel = level;
    }

    public float getUILevel() {
        return mUILevel;
    }

    /** The badge of a fans level (0..10); 0 (no badge) for other levels. */
    protected int getFanLevelIconId(int level) {
        UserFansTag tag = UserFansTag.Companion.fromLevel(level);
        return tag == null ? 0 : tag.getDrawableId();
    }

    /** The badge of an activity level (1 and up); 0 (no badge) below. */
    protected int getActivityLevelIconId(int level) {
        return level > 0 ? R.drawable.store_activity_level : 0;
    }

    /** The signed-in user (see LoginManager). */
    protected com.qq.reader.login.client.api.model.LoginUser getLoginUser() {
        return LoginManager.getLoginUser();
    }

    public boolean isLogin() {
        return LoginManager.isLogin();
    }

    // ---------------------------------------------------------------- stat

    public String getColumnId() {
        return mColumnId;
    }

    public void setColumnId(String columnId) {
        mColumnId = columnId == null ? "" : columnId;
        if (mCardStatInfo == null) {
            mCardStatInfo = new CardStatInfo(mColumnId);
        } else {
            mCardStatInfo.setColumn(mColumnId);
        }
    }

    @Override
    public IStatInfo getStatInfo() {
        return mCardStatInfo;
    }

    @Override
    public IStat getParentStat() {
        return mBindPage;
    }

    /** Reports the exposure of the card's column. */
    public void statColumnExposure() {
        StatManager.reportShowByStat(this);
    }

    public void cardExposure() {
    }

    public void statItemExposure(String dataType, String did, int pos) {
        statItemExposure(null, dataType, did, pos);
    }

    public void statItemExposure(String uiName, String dataType, String did, int pos) {
        StatManager.reportShowWithStat(buildStatData(uiName, dataType, did, pos), this);
    }

    public void statItemExposure(String uiName, String dataType, String did, int pos, Map<String, String> params) {
        StatData data = buildStatData(uiName, dataType, did, pos);
        data.setParams(params);
        StatManager.reportShowWithStat(data, this);
    }

    public void statItemClick(String dataType, String did, int pos) {
        statItemClick(null, dataType, did, pos);
    }

    public void statItemClick(String uiName, String dataType, String did, int pos) {
        StatManager.reportClickWithStat(buildStatData(uiName, dataType, did, pos), this);
    }

    public void statItemClick(String uiName, String dataType, String did, int pos, Map<String, String> params) {
        StatData data = buildStatData(uiName, dataType, did, pos);
        data.setParams(params);
        StatManager.reportClickWithStat(data, this);
    }

    private static StatData buildStatData(String uiName, String dataType, String did, int pos) {
        StatData data = new StatData();
        data.setUiName(uiName);
        data.setDataType(dataType);
        data.setDid(did);
        data.setPos(pos);
        return data;
    }

    /** Runs work (stats, reports) off the UI thread; a failure of it is logged, never thrown. */
    protected void safeBackgroundRun(final Runnable work) {
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (Throwable e) {
                    Logger.e(TAG, "safeBackgroundRun: " + e);
                }
            }
        }));
    }
}
