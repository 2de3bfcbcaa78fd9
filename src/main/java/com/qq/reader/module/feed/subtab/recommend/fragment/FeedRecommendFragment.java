/*
 * Shows the recommendation feed as a pull-to-refresh card list inside a tab container, filling it
 * first from local cache and then from the network. Cached cards are built on a ReaderDBTask from
 * config strings and the card database. Network pages come through PageDataLoader, and scrolling
 * to the bottom reads more cards from the database. Worker tasks and UI callbacks post message
 * codes to mHandler, and handleMessageImp applies each result to the shared mHoldPage card list
 * and the adapter on the main thread. mFeedRecommendController keeps the stream cards that survive
 * a refresh, so they can be re-attached below a refresh marker card. Inline video rows are
 * auto-played when scrolling stops and react to network changes.
 */
package com.qq.reader.module.feed.subtab.recommend.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.StatData;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.common.utils.DowngradeServiceWatcher;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.listener.ScrollListenerWrapper;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabFragmentParent;
import com.qq.reader.module.feed.activity.tabfragment.IFeedTabContainerMemberFrag;
import com.qq.reader.module.feed.card.FeedAlikeCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedRecommendGuessLikeCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.card.FeedRecommendSelectBGPCard;
import com.qq.reader.module.feed.data.impl.FeedCardBuilder;
import com.qq.reader.module.feed.impl.IFeedFragment2CardListener;
import com.qq.reader.module.feed.subtab.dynamic.NativeServerPageOfFeedDynamicRecommend;
import com.qq.reader.module.feed.subtab.recommend.controller.FeedRecommendController;
import com.qq.reader.module.feed.subtab.recommend.controller.FeedRecommendDBManager;
import com.qq.reader.module.feed.subtab.recommend.model.FeedRecommendInforFlow;
import com.qq.reader.module.feed.subtab.recommend.page.NativeServerPageOfFeedRecommend;
import com.qq.reader.module.feed.widget.FeedRecommendListViewFooter;
import com.qq.reader.module.findpage.card.FindPageVideoCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.commondata.IVideoInfo;
import com.qq.reader.view.videoplayer.controller.IVideoController;
import com.qq.reader.view.videoplayer.controller.ListVideoController;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.qq.reader.widget.FeedFakePopupView;
import com.qq.reader.widget.NotifyErrorLoggedAdapter;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as a tab member (top offset, scroll position, container observer), receives card events
 * through doFunction, supplies page statistics and listens for network changes that affect the
 * playing video.
 */
public class FeedRecommendFragment extends ReaderBaseFragment implements IFeedTabContainerMemberFrag, IEventListener, IStat, NetworkChangeReceiver.NetworkChangeListener {
    protected Bundle bundle;
    /**
     * Last player examined by autoPlayVideo; onBackPress uses it to leave full screen before the
     * fragment handles back.
     */
    private VideoPlayerView currPlayer;
    /**
     * Updated together with visibleCount only when the first visible position changes, so a scroll
     * that keeps the same first row leaves both values as they were.
     */
    private int firstVisible;
    LottieAnimationView progressBar;
    /**
     * Backs the overridden getUserVisibleHint; the popup for message code 2 appears only while
     * this is true.
     */
    private boolean isVisibleToUser;
    protected XListView mCardListView;
    private FeedFakePopupView mFeedFakePopupView;
    protected FeedRecommendController mFeedRecommendController;
    private View mFailedLayout;
    protected View mLoadingProgress;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    protected AbsTabFragmentParent mObserver;
    protected SwipeRefreshLayout mPullDownView;
    protected View mRootView;
    /**
     * Height of the container's top bar from configTopBarOffset. It is used as root padding,
     * loading margin and refresh indicator offset, and twice its value is the title offset
     * reported when the list is empty or scrolled.
     */
    protected int mTopPadding;
    /**
     * Video info of the player last restarted by autoPlayVideo; a later row whose player holds
     * different info makes autoPlayVideo release the shared player first.
     */
    private IVideoInfo mVideoInfo;
    /**
     * List row whose player autoPlayVideo restarted; a playing player found in a different row is
     * started again after releasing the manager.
     */
    private View preView;
    private int visibleCount;
    protected TextView toastView = null;

    protected NativeBookStroeAdapter mAdapter;
    /**
     * Page whose card list backs the adapter. It is created in onViewCreated, so every method that
     * reads it assumes the view has already been created.
     */
    protected NativeBasePage mHoldPage = null;
    /**
     * handleMessageImp compares against the literal 1 and 2 rather than these fields, so changing
     * a value here does not change dispatch.
     */
    protected final int MSG_LOAD_MORE_END = 1;
    protected final int MSG_SHOW_POPUP_VIEW = 2;
    /**
     * 1800000 ms is 30 minutes; onFragmentResume repeats the same literal instead of reading this
     * field.
     */
    protected final int RECOMMEND_REQUEST_POLL_TIME = 1800000;
    /**
     * Static, so the flag is shared by every instance; onNetworkChange reacts only while it is
     * true.
     */
    public static boolean isDisplay;

    /**
     * Set by the guess-like remove event; onFragmentPause then writes the remaining guess-like
     * items back to config and clears it.
     */
    protected boolean mIsGuessLikeRemove = false;
    /**
     * Volatile because getDataFromCache sets these flags on the DB worker thread, while
     * getDataFromNet and onFragmentResume read and clear them on the main thread.
     */
    protected volatile boolean mIsNeedForceRefresh = false;
    protected volatile boolean mIsNeedRefresh = false;
    /**
     * Stays false for 1000 ms after onCreateView, so onFragmentResume reports card exposure only
     * once the view has been up that long.
     */
    protected boolean mIsNeedExpose = false;
    public static boolean isPause;
    // Allows card exposure once the view has been shown for a moment.
    protected Handler mChangeExposeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FeedRecommendFragment.this.mIsNeedExpose = true;
        }
    };
    /**
     * True only between onFragmentResume and onFragmentPause; together with the visibility hint it
     * gates the popup for message code 2.
     */
    private boolean selfResume = false;

    public void onGeneChanged() {
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its layout while the loading
     * animation covers it.
     */
    protected void showLoadingPage() {
        hideFailedPage();
        this.mCardListView.setVisibility(View.INVISIBLE);
        this.mLoadingProgress.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingPage() {
        hideFailedPage();
        this.mCardListView.setVisibility(View.VISIBLE);
        this.mLoadingProgress.setVisibility(View.GONE);
    }

    protected void showFailedPage() {
        if (getActivity() != null && isAdded()) {
            // A visibility of 0 is View.VISIBLE. The failed layout replaces the list only when the
            // list is hidden or holds nothing but footer rows. For example, an adapter count of 1
            // with 1 footer gives 0 rows, so the failed page is shown.
            if (this.mCardListView.getVisibility() != 0 || this.mCardListView.getAdapter().getCount() - this.mCardListView.getFooterViewsCount() <= 0) {
                this.mLoadingProgress.setVisibility(View.GONE);
                this.mFailedLayout.setVisibility(View.VISIBLE);
                AbsTabFragmentParent absTabFragmentParent = this.mObserver;
                if (absTabFragmentParent != null) {
                    absTabFragmentParent.changeContainerTitle(this, this.mTopPadding * 2);
                    return;
                }
                return;
            }
            // When cards are already on screen, the failure is sent as message code 2, which stops
            // the refresh spinner and shows the text in the popup, leaving the existing list in
            // place.
            String tostStr = getResources().getString(R.string.pulldownview_failed);
            Message tostMessage = Message.obtain();
            tostMessage.what = 2;
            tostMessage.obj = tostStr;
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.sendMessage(tostMessage);
            }
        }
    }

    protected void hideFailedPage() {
        this.mFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Empties the page's card list in place; the controller's copy of the stream cards is left
     * alone and must be cleared separately, as onLogin does.
     */
    protected void clearData() {
        NativeBasePage nativeBasePage = this.mHoldPage;
        if (nativeBasePage != null) {
            List<BaseCard> cards = nativeBasePage.getCards();
            if (cards != null) {
                cards.clear();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser2) {
        super.setUserVisibleHint(isVisibleToUser2);
        // Keeps the value here because getUserVisibleHint returns this field rather than the
        // superclass state.
        this.isVisibleToUser = isVisibleToUser2;
    }

    @Override
    public boolean getUserVisibleHint() {
        return this.isVisibleToUser;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    public void configTopBarOffset(int offset) {
        this.mTopPadding = offset;
    }

    public void onRecommendChange() {
    }

    @Override
    public void setCreateObserver(AbsTabFragmentParent parentFrg) {
        this.mObserver = parentFrg;
    }

    /**
     * Returns the top of the first child only when the first visible row is the first non-header
     * item and the list is non-empty. Any other case returns Integer.MAX_VALUE, which the
     * container can treat as scrolled away from the top.
     */
    @Override
    public int getCurrentScrollY() {
        XListView xListView = this.mCardListView;
        if (xListView == null || xListView.getFirstVisiblePosition() - this.mCardListView.getHeaderViewsCount() != 0) {
            return Integer.MAX_VALUE;
        }
        if (this.mAdapter.getCount() == 0) {
            return Integer.MAX_VALUE;
        }
        if (this.mCardListView.getChildCount() <= 0) {
            return Integer.MAX_VALUE;
        }
        return this.mCardListView.getChildAt(0).getTop();
    }

    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {

            @Override
            public void onPreThemeChanged() {
            }

            @Override
            public void onPostThemeChanged() {
                // Reapplies the skin background, and resets the adapter after refreshCards so
                // every row is rebuilt with the new theme.
                FeedRecommendFragment.this.mRootView.setBackground(ReaderApplication.getApplicationImp().getResources().getDrawable(com.xx.pay.R.drawable.skin_gray100));
                if (FeedRecommendFragment.this.mAdapter != null) {
                    FeedRecommendFragment.this.mAdapter.refreshCards();
                    FeedRecommendFragment feedRecommendFragment = FeedRecommendFragment.this;
                    feedRecommendFragment.mCardListView.setAdapter(feedRecommendFragment.mAdapter);
                }
            }
        };
    }

    /**
     * Scans every card. If none is a guess-like or banner card, the page switches to plain layout:
     * top padding on the root, no banner padding or bottom margin on the refresh view, and refresh
     * style 2. Otherwise the banner layout from initViews stays.
     */
    private void justifyPaddingIfNeed() {
        boolean tag = true;
        Iterator it = this.mHoldPage.getCards().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BaseCard card = (BaseCard) it.next();
            if ((card instanceof FeedRecommendGuessLikeCard) || (card instanceof FeedBannerCard)) {
                tag = false;
            }
        }
        if (tag) {
            this.mRootView.setPadding(0, this.mTopPadding, 0, 0);
            this.mPullDownView.setmBannerPaddingTop(0);
            this.mPullDownView.setmRefeshViewMarginBottom(0);
            this.mPullDownView.setRefreshAnimationStyle(2);
        }
    }

    /**
     * Builds the cached card list on a ReaderDBTask in a fixed order: the guess-like card from
     * config, then the select-bgp card, then up to 10 stored stream cards. The list is posted as
     * message code 500000.
     */
    protected void getDataFromCache(final boolean isLoadMore) {
        ReaderDBTask readDBTask = new ReaderDBTask() {

            @Override
            public void run() {
                LoginUser user;
                String guid = "";
                // When no user is logged in, or the user lookup is null, guid keeps its initial
                // value and the config reads below use that key.
                if (LoginManager.isLogin() && (user = LoginManager.getLoginUser()) != null) {
                    guid = user.getUserId();
                }
                String guessLikeList = Config.FeedRecommendConfig.getGuessLikeData(guid);
                if (TextUtils.isEmpty(guessLikeList)) {
                    // With no cached guess-like data, the stored cards are still loaded, and the
                    // next getDataFromNet runs even when the service is downgraded.
                    FeedRecommendFragment.this.mIsNeedForceRefresh = true;
                }
                ArrayList<BaseCard> cards = new ArrayList<>();
                if (!TextUtils.isEmpty(guessLikeList)) {
                    try {
                        // Parse or fill errors are caught, so a broken guess-like string only
                        // drops this card. The other cached cards still load.
                        FeedRecommendGuessLikeCard guessLikeCard = new FeedRecommendGuessLikeCard(FeedRecommendFragment.this.mHoldPage, "");
                        guessLikeCard.fillData(new JSONObject(guessLikeList));
                        guessLikeCard.setEventListener(FeedRecommendFragment.this);
                        cards.add(guessLikeCard);
                        ArrayList<JSONObject> guessLikeCardList = guessLikeCard.getDataList();
                        // A guess-like card that parsed but holds no items sets mIsNeedRefresh, so
                        // the next onFragmentResume requests fresh data whatever the 30 minute
                        // window says.
                        if (guessLikeCardList != null && guessLikeCardList.size() < 1) {
                            FeedRecommendFragment.this.mIsNeedRefresh = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                String bgpList = Config.FeedRecommendConfig.getSelectBgpData(guid);
                if (!TextUtils.isEmpty(bgpList)) {
                    FeedRecommendSelectBGPCard bgpCard = new FeedRecommendSelectBGPCard(FeedRecommendFragment.this.mHoldPage, "selectbgp");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The stored bgp string is wrapped under the key "info" before fillData,
                        // and the card is added only when fillData reports success.
                        jsonObject.put("info", new JSONObject(bgpList));
                        if (bgpCard.fillData(jsonObject)) {
                            bgpCard.setEventListener(FeedRecommendFragment.this);
                            bgpCard.setCardId("bgp");
                            cards.add(bgpCard);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reads the first 10 stored stream cards. Each built card is also registered with
                // the controller, so a later network result can re-attach it below the refresh
                // card.
                ArrayList<FeedRecommendInforFlow> cardList = FeedRecommendDBManager.getInstance().queryCards(true, "", 10);
                if (!(cardList == null || cardList.size() <= 0)) {
                    for (int i = 0; i < cardList.size(); i++) {
                        JSONObject objDataSource = null;
                        try {
                            // On a parse failure objDataSource stays null, and the entry is kept
                            // only if FeedCardBuilder.build still returns a card.
                            objDataSource = new JSONObject(cardList.get(i).getDataSource());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        BaseCard card = FeedCardBuilder.build(FeedRecommendFragment.this.mHoldPage, objDataSource);
                        if (card != null) {
                            card.setEventListener(FeedRecommendFragment.this);
                            cards.add(card);
                            FeedRecommendFragment.this.mFeedRecommendController.addCard(card);
                        }
                    }
                }
                // With nothing cached at all, no 500000 message is sent, so the loading page stays
                // up until a network result or failure arrives.
                if (cards.isEmpty() && TextUtils.isEmpty(guessLikeList)) {
                    return;
                }
                // The card list is handed to the main thread, where case 500000 clears the page,
                // appends the list and rebinds the adapter.
                Message msg = Message.obtain();
                msg.obj = cards;
                msg.what = 500000;
                if (FeedRecommendFragment.this.mHandler != null) {
                    FeedRecommendFragment.this.mHandler.sendMessage(msg);
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(readDBTask);
    }

    /**
     * Scrolls to the top, shows the pull-down spinner and starts a network load. The result or
     * failure then arrives on mHandler.
     */
    protected void refreshPage() {
        this.mCardListView.setSelection(0);
        this.mPullDownView.setRefreshing(true);
        getDataFromNet();
        AbsTabFragmentParent absTabFragmentParent = this.mObserver;
        // An empty page reports twice the top padding to the container title, the same value used
        // for a failed page.
        if (absTabFragmentParent != null && this.mHoldPage.getCards() != null && this.mHoldPage.getCards().size() == 0) {
            absTabFragmentParent.changeContainerTitle(this, this.mTopPadding * 2);
        }
    }

    /**
     * Same as refreshPage but without showing the spinner; onFragmentResume uses it through
     * message code 500013.
     */
    protected void refreshPageWithoutPullDown() {
        this.mCardListView.setSelection(0);
        getDataFromNet();
        AbsTabFragmentParent absTabFragmentParent = this.mObserver;
        if (absTabFragmentParent != null && this.mHoldPage.getCards() != null && this.mHoldPage.getCards().size() == 0) {
            absTabFragmentParent.changeContainerTitle(this, this.mTopPadding * 2);
        }
    }

    /**
     * Uses the id of the last card on the page as the cursor for the next 10 stored cards. The
     * result is posted as message code 1. With an empty page or a null last card, nothing is
     * queried and no message is sent.
     */
    protected void loadMore() {
        List<BaseCard> cardList = this.mHoldPage.getCards();
        if (cardList != null && cardList.size() > 0) {
            final BaseCard baseCard = cardList.get(cardList.size() - 1);
            if (baseCard != null) {
                ReaderDBTask readDBTask = new ReaderDBTask() {

                    @Override
                    public void run() {
                        ArrayList<FeedRecommendInforFlow> list = FeedRecommendDBManager.getInstance().queryCards(false, baseCard.getCardId(), 10);
                        Message msg = Message.obtain();
                        msg.obj = list;
                        msg.what = 1;
                        if (FeedRecommendFragment.this.mHandler != null) {
                            FeedRecommendFragment.this.mHandler.sendMessage(msg);
                        }
                    }
                };
                ReaderTaskHandler.getInstance().addTask(readDBTask);
            }
        }
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    @Override
    public void showProgress(@StringRes int progressId) {
        ProgressDialogHelper.show(this, progressId);
    }

    /**
     * A full-screen video consumes the back press by leaving full screen. Otherwise the superclass
     * decides.
     */
    @Override
    public boolean onBackPress() {
        VideoPlayerView videoPlayerView = this.currPlayer;
        if (videoPlayerView != null && videoPlayerView.isFullScreen()) {
            this.currPlayer.exitFullScreen();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment's view is recreated, so
        // initViews works on the same view tree again.
        if (this.mRootView == null) {
            this.mRootView = inflater.inflate(R.layout.feed_recommend_fragment_layout, (ViewGroup) null);
        }
        // Exposure is switched off and switched on again by mChangeExposeHandler after 1000 ms, so
        // a view that is only briefly shown reports no card exposure.
        this.mIsNeedExpose = false;
        this.mChangeExposeHandler.sendEmptyMessageDelayed(0, 1000L);
        return this.mRootView;
    }

    /**
     * Wires up the views in mRootView: a footer whose no-more click releases the video, reports a
     * click and requests a refresh (500003); load-more that calls loadMore; pull-to-refresh and a
     * failed-layout click that both post 500003.
     */
    protected void initViews() {
        if (this.mRootView != null) {
            this.mRootView.setBackground(getFromActivity().getResources().getDrawable(com.xx.pay.R.drawable.skin_gray100));
            final FeedRecommendListViewFooter footer = new FeedRecommendListViewFooter(getActivity());
            footer.setNoMoreOnclickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VideoPlayerManager.getInstance().release();
                    StatData statData = new StatData();
                    statData.setUiName(footer.getText());
                    StatManager.reportClickWithStat(statData, FeedRecommendFragment.this);
                    Message msg = Message.obtain();
                    msg.what = 500003;
                    if (FeedRecommendFragment.this.mHandler != null) {
                        FeedRecommendFragment.this.mHandler.sendMessage(msg);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            this.mCardListView = (XListView) this.mRootView.findViewById(R.id.list_layout);
            this.mCardListView.setXListFooter(footer);
            this.mCardListView.setPullLoadEnable(true);
            this.mCardListView.setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onLoadMore() {
                    FeedRecommendFragment.this.loadMore();
                }
            });
            // The wrapper feeds each scroll event to the image loader's pause listener and to the
            // fragment's own listener.
            ScrollListenerWrapper listScrollVideoListener = new ScrollListenerWrapper(createPauseScrollListener(), createCustomScrollListener());
            this.mCardListView.setOnScrollListener(listScrollVideoListener);
            this.toastView = (TextView) this.mRootView.findViewById(com.xx.pay.R.id.main_toastbar);
            this.mPullDownView = (SwipeRefreshLayout) this.mRootView.findViewById(com.xx.pay.R.id.pull_down_list);
            this.mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    Message message = Message.obtain();
                    message.what = 500003;
                    if (FeedRecommendFragment.this.mHandler != null) {
                        FeedRecommendFragment.this.mHandler.sendMessage(message);
                    }
                }
            });
            this.mLoadingProgress = this.mRootView.findViewById(R.id.loading_layout);
            this.progressBar = (LottieAnimationView) this.mRootView.findViewById(R.id.default_progress);
            LottieUtil.applyLoadingAnimation(getFromActivity(), this.progressBar);
            this.mFailedLayout = this.mRootView.findViewById(R.id.loading_failed_layout);
            this.mFailedLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FeedRecommendFragment.this.showLoadingPage();
                    Message message = Message.obtain();
                    message.what = 500003;
                    if (FeedRecommendFragment.this.mHandler != null) {
                        FeedRecommendFragment.this.mHandler.sendMessage(message);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            // needImmersive always returns true here, so the loading view's top margin is aligned
            // with mTopPadding. The refresh indicator runs from mTopPadding to mTopPadding plus 64
            // dp, set 200 ms later on the refresh view's message queue.
            if (needImmersive()) {
                ViewGroup.LayoutParams layoutParams = this.mLoadingProgress.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    int topMargin = marginLayoutParams.topMargin;
                    int topPadding = this.mTopPadding;
                    if (topMargin != topPadding) {
                        marginLayoutParams.topMargin = topPadding;
                        this.mLoadingProgress.requestLayout();
                    }
                }
                this.mPullDownView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        FeedRecommendFragment.this.mPullDownView.setProgressViewOffset(false, FeedRecommendFragment.this.mTopPadding, FeedRecommendFragment.this.mTopPadding + YWCommonUtil.dpToPx(64.0f));
                    }
                }, 200);
            }
            // Banner layout with refresh style 1 is the default; justifyPaddingIfNeed switches to
            // style 2 when the loaded page has no banner or guess-like card.
            this.mPullDownView.setmBannerPaddingTop(this.mTopPadding);
            this.mPullDownView.setmRefeshViewMarginBottom(-this.mTopPadding);
            this.mPullDownView.setRefreshAnimationStyle(1);
            this.mPullDownView.setBannerHeight(getResources().getDimensionPixelSize(R.dimen.feed_banner_height));
            // The adapter is created once and kept across view recreation, so cards already loaded
            // are shown again without a reload.
            if (this.mAdapter == null) {
                this.mAdapter = new NativeBookStroeAdapter(getActivity());
            }
            this.mCardListView.setAdapter(this.mAdapter);
        }
    }

    private PauseOnScrollListener createPauseScrollListener() {
        return new PauseOnScrollListener(Imageloader.getInstance(getContext()), true, true);
    }

    /**
     * Scroll events are forwarded to the container's listener only when an observer, a listener
     * for this fragment and a non-empty adapter all exist. Each event also updates the refresh
     * view's scroll distance. Autoplay runs when the state becomes 0, SCROLL_STATE_IDLE.
     */
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!(FeedRecommendFragment.this.mObserver == null || FeedRecommendFragment.this.mObserver.getScrollListener(FeedRecommendFragment.this) == null || FeedRecommendFragment.this.mAdapter == null || FeedRecommendFragment.this.mAdapter.getCount() <= 0)) {
                    FeedRecommendFragment.this.mObserver.getScrollListener(FeedRecommendFragment.this).onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, FeedRecommendFragment.this);
                }
                FeedRecommendFragment.this.mPullDownView.setListScrollDist(FeedRecommendFragment.this.getListScrollDist());
                if (FeedRecommendFragment.this.firstVisible != firstVisibleItem) {
                    FeedRecommendFragment.this.firstVisible = firstVisibleItem;
                    FeedRecommendFragment.this.visibleCount = visibleItemCount;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0) {
                    FeedRecommendFragment.this.autoPlayVideo(view);
                }
            }
        };
    }

    // Plays the first fully visible video in the list and stops the others.
    private void autoPlayVideo(AbsListView view) {
        // Scans the first visibleCount children as recorded by onScroll. A row without a play_view
        // clears isDisplay and the scan continues with the next row.
        for (int j = 0; j < this.visibleCount; j++) {
            if (view == null || view.getChildAt(j) == null || view.getChildAt(j).findViewById(R.id.play_view) == null) {
                isDisplay = false;
            } else {
                IVideoInfo videoInfo = null;
                this.currPlayer = (VideoPlayerView) view.getChildAt(j).findViewById(R.id.play_view);
                IVideoController controller = this.currPlayer.getController();
                if (controller != null) {
                    videoInfo = ((ListVideoController) controller).getVideoInfo();
                }
                VideoPlayerView videoPlayerView = this.currPlayer;
                // The shared player is released when this row's player holds a different video
                // than the one last restarted, so two videos never keep playing at once.
                if (videoPlayerView != null && videoPlayerView.getCurrentState() == 15 && videoInfo != this.mVideoInfo) {
                    VideoPlayerManager.getInstance().release();
                }
                VideoPlayerView videoPlayerView2 = this.currPlayer;
                if (videoPlayerView2 != null && videoInfo != this.mVideoInfo && !videoPlayerView2.isPaused()) {
                    VideoPlayerManager.getInstance().release();
                }
                Rect scrollBounds = new Rect();
                this.currPlayer.getLocalVisibleRect(scrollBounds);
                int videoHeight = this.currPlayer.getHeight();
                // The local visible rect equals the full height only when the player is completely
                // on screen. For example, a 300 px player with visible bottom 180 counts as partly
                // hidden.
                if (scrollBounds.top != 0 || scrollBounds.bottom != videoHeight) {
                    VideoPlayerView videoPlayerView3 = this.currPlayer;
                    int state = videoPlayerView3.getCurrentState();
                    // A partly hidden player in one of these two states is paused and the scan
                    // stops. A partly hidden player in any other state is skipped and the scan
                    // continues.
                    if (state == 3 || state == 15) {
                        videoPlayerView3.pauseByScroll();
                        isDisplay = true;
                        return;
                    }
                } else {
                    VideoPlayerView videoPlayerView4 = this.currPlayer;
                    int state2 = videoPlayerView4.getCurrentState();
                    // A fully visible player in one of these states is restarted and its video
                    // info and row are remembered. In the other listed state, a player in a
                    // different row is started after releasing the manager. In every case the
                    // first fully visible player ends the scan.
                    if (state2 == 0 || state2 == -1 || state2 == 15 || state2 == 14 || state2 == 8) {
                        if (videoPlayerView4.getController() != null) {
                            this.mVideoInfo = ((ListVideoController) this.currPlayer.getController()).getVideoInfo();
                        }
                        this.currPlayer.restart();
                        this.preView = view.getChildAt(j);
                    } else if (state2 == 3 && this.preView != view.getChildAt(j)) {
                        VideoPlayerManager.getInstance().release();
                        this.currPlayer.start();
                    }
                    isDisplay = true;
                    return;
                }
            }
        }
        // Reached only when no row stopped the scan, so any video still held by the manager is
        // released.
        VideoPlayerManager.getInstance().release();
    }

    /**
     * True when the visible rect starts below the view's top, meaning rows above cover part of it.
     */
    private boolean viewIsPartiallyHiddenTop(Rect scrollBounds) {
        return scrollBounds.top > 0;
    }

    /**
     * True when some of the view is visible but its visible bottom is short of its height. For
     * example, bottom 120 of a 200 px view gives true, while 0 or 200 give false.
     */
    private boolean viewIsPartiallyHiddenBottom(Rect scrollBounds, int videoHeight) {
        int bottom = scrollBounds.bottom;
        return bottom > 0 && bottom < videoHeight;
    }

    /**
     * The views must exist before the page is created and the loading page shown, and the page
     * must exist before the cache read posts cards into it. The network load is not started here;
     * it comes from onFragmentResume.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        this.mFeedRecommendController = new FeedRecommendController();
        // The "key_data" bundle both creates the page and later supplies KEY_JUMP_PAGEDID when
        // case 500001 clears a dynamic page's refresh flag.
        this.bundle = (Bundle) getHashArguments().get("key_data");
        this.mHoldPage = PageManager.getInstance().createPage(this.bundle, this);
        showLoadingPage();
        getDataFromCache(false);
        setIsShowNightMask(false);
        AbsTabFragmentParent absTabFragmentParent = this.mObserver;
        if (absTabFragmentParent != null) {
            absTabFragmentParent.changeContainerTitle(this, this.mTopPadding * 2);
        }
    }

    /**
     * Clears the page and the controller's stream cards, then reloads the cache, whose config keys
     * follow the now logged-in user.
     */
    @Override
    public void onLogin() {
        clearData();
        this.mFeedRecommendController.clear();
        getDataFromCache(false);
    }

    @Override
    public void onLogout() {
    }

    public void onUserProfileBack(String from) {
    }

    /**
     * Resume path: refresh the adapter, register the network receiver, forward resume to the
     * cards, restart a paused video, report the page view, request a network refresh when needed
     * and report visible cards.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        NotifyErrorLoggedAdapter notifyErrorLoggedAdapter = this.mAdapter;
        if (notifyErrorLoggedAdapter != null) {
            notifyErrorLoggedAdapter.notifyDataSetChanged();
        }
        Log.debug("ListVideoController", "onFragmentResume");
        if (this.mNetworkChangeReceiver == null) {
            this.mNetworkChangeReceiver = new NetworkChangeReceiver(this, getActivity());
        }
        this.mNetworkChangeReceiver.register();
        NativeBasePage nativeBasePage = this.mHoldPage;
        if (nativeBasePage != null) {
            List<BaseCard> cards = nativeBasePage.getCards();
            // The loop stops at the first FindPageVideoCard that has a root view. Listener cards
            // after it get no onFeedFragmentResume, and only that one card's player may be
            // restarted.
            for (int i = 0; i < this.mHoldPage.getCards().size(); i++) {
                if (cards.get(i) instanceof IFeedFragment2CardListener) {
                    ((IFeedFragment2CardListener) cards.get(i)).onFeedFragmentResume();
                }
                if ((cards.get(i) instanceof FindPageVideoCard) && cards.get(i).getCardRootView() != null) {
                    VideoPlayerView playerView = (VideoPlayerView) cards.get(i).getCardRootView().findViewById(R.id.play_view);
                    if (playerView != null && !playerView.isBuffering() && !playerView.isPlaying()) {
                        playerView.restart();
                        isPause = false;
                        isDisplay = true;
                    }
                    break;
                }
            }
        }
        this.selfResume = true;
        long lastRequestTime = Config.FeedRecommendConfig.getLastRequestTime();
        long currentTime = System.currentTimeMillis();
        // The stored time is updated only when a refresh is triggered below, so the 30 minute
        // window (1800000 ms) counts from the last request.
        StatManager.reportShowByStat(this);
        String operationUrl = Config.FeedRecommendConfig.getOperationUrl();
        // A refresh is requested when a flag is set, nothing was requested before, more than 30
        // minutes have passed, or an operation URL is waiting. For example, last 1000000 and now
        // 2900000 differ by 1900000 ms, which exceeds 1800000, so message 500013 is posted.
        if (this.mIsNeedForceRefresh || this.mIsNeedRefresh || lastRequestTime == 0 || currentTime - lastRequestTime > ((long) 1800000) || !TextUtils.isEmpty(operationUrl)) {
            Config.FeedRecommendConfig.setLastRequestTime(currentTime);
            Message msg = Message.obtain();
            msg.what = 500013;
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
        NativeBasePage nativeBasePage3 = this.mHoldPage;
        if (nativeBasePage3 != null) {
            // The cast requires the page from PageManager to be a NativeServerPageOfFeedRecommend;
            // exposure is switched on here and off again in onFragmentPause.
            NativeServerPageOfFeedRecommend mHoldPageOfRecommend = (NativeServerPageOfFeedRecommend) nativeBasePage3;
            mHoldPageOfRecommend.setExposed(true);
            if (this.mIsNeedExpose && this.mCardListView != null) {
                int headHeight = this.mCardListView.getHeaderViewsCount();
                // Header rows are subtracted to get card indices. For example, with 1 header,
                // first visible 1 and last visible 6, cards 0 to 5 are exposed; Math.max keeps the
                // start at 0 while the header itself is visible.
                mHoldPageOfRecommend.exposeCards(Math.max(this.mCardListView.getFirstVisiblePosition() - headHeight, 0), this.mCardListView.getLastVisiblePosition() - headHeight);
            }
        }
    }

    @Override
    public void onLoading() {
        super.onLoading();
    }

    /**
     * Mirror of onFragmentResume: unregister the receiver, forward pause to cards, pause a playing
     * video, then persist guess-like changes, dismiss the popup and stop exposure.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        NetworkChangeReceiver networkChangeReceiver = this.mNetworkChangeReceiver;
        if (networkChangeReceiver != null) {
            networkChangeReceiver.unregister();
        }
        NativeBasePage nativeBasePage = this.mHoldPage;
        if (nativeBasePage != null) {
            List<BaseCard> cards = nativeBasePage.getCards();
            // As in onFragmentResume, the loop stops at the first FindPageVideoCard with a root
            // view, so later listener cards get no onFeedFragmentPause.
            for (int i = 0; i < this.mHoldPage.getCards().size(); i++) {
                if (cards.get(i) instanceof IFeedFragment2CardListener) {
                    ((IFeedFragment2CardListener) cards.get(i)).onFeedFragmentPause();
                }
                if ((cards.get(i) instanceof FindPageVideoCard) && cards.get(i).getCardRootView() != null) {
                    VideoPlayerView playerView = (VideoPlayerView) cards.get(i).getCardRootView().findViewById(R.id.play_view);
                    if (playerView != null && playerView.isPlaying()) {
                        playerView.pause();
                        isPause = true;
                        isDisplay = false;
                    }
                    break;
                }
            }
        }
        this.selfResume = false;
        // Persists the guess-like card after one of its items was removed. Every slot of the
        // stored "data" array is first overwritten with null, then the remaining items are written
        // from index 0. For example, 5 slots and 3 remaining items leave slots 3 and 4 null. An
        // empty remaining list stores an empty string instead.
        if (this.mIsGuessLikeRemove) {
            NativeBasePage nativeBasePage3 = this.mHoldPage;
            if (nativeBasePage3 != null) {
                List<BaseCard> cards2 = nativeBasePage3.getCards();
                if (cards2 != null && cards2.size() > 0) {
                    Iterator<BaseCard> it = cards2.iterator();
                    FeedRecommendGuessLikeCard guessLikeCard = null;
                    while (true) {
                        if (it.hasNext()) {
                            BaseCard card = it.next();
                            if (card instanceof FeedRecommendGuessLikeCard) {
                                guessLikeCard = (FeedRecommendGuessLikeCard) card;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (guessLikeCard != null) {
                        ArrayList<JSONObject> list = guessLikeCard.getDataList();
                        try {
                            JSONObject jsonObject = guessLikeCard.getDataSourceObj();
                            JSONArray array = jsonObject.optJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                array.put(i, null);
                            }
                            String guid = "";
                            if (LoginManager.isLogin()) {
                                guid = LoginManager.getLoginUser().getUserId();
                            }
                            if (list == null || list.size() <= 0) {
                                Config.FeedRecommendConfig.setGuessLikeData(guid, "");
                            } else {
                                for (int i = 0; i < list.size(); i++) {
                                    array.put(i, list.get(i));
                                }
                                Config.FeedRecommendConfig.setGuessLikeData(guid, jsonObject.toString());
                            }
                            // The flag is cleared only after the write succeeds; an exception
                            // leaves it set, so the next pause tries again.
                            this.mIsGuessLikeRemove = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        FeedFakePopupView feedFakePopupView = this.mFeedFakePopupView;
        if (feedFakePopupView != null) {
            feedFakePopupView.dismiss();
        }
        NativeBasePage nativeBasePage4 = this.mHoldPage;
        if (nativeBasePage4 != null) {
            ((NativeServerPageOfFeedRecommend) nativeBasePage4).setExposed(false);
        }
    }

    /**
     * Scroll distance for the refresh view: 0 for an empty adapter or no first child,
     * Integer.MIN_VALUE once the first item has scrolled out, otherwise the first child's top,
     * which is 0 or negative while scrolling.
     */
    public int getListScrollDist() {
        NativeBookStroeAdapter nativeBookStroeAdapter = this.mAdapter;
        if (nativeBookStroeAdapter == null || nativeBookStroeAdapter.getCount() <= 0) {
            return 0;
        }
        if (this.mCardListView.getFirstVisiblePosition() > 0) {
            return Integer.MIN_VALUE;
        }
        View top = this.mCardListView.getChildAt(0);
        if (top == null) {
            return 0;
        }
        return top.getTop();
    }

    /**
     * Dispatches card events by the KEY_ACTION string: refresh, remove one stream card, mark the
     * guess-like card as changed, or insert an alike card. After that, a function_type of 19 sets
     * the refresh view's background for the current preferred type.
     */
    @Override
    public void doFunction(Bundle bundle) {
        String eventType = bundle.getString("KEY_ACTION");
        if (!TextUtils.isEmpty(eventType)) {
            if (eventType.equals("action_feed_recommend_refresh")) {
                Message msg = Message.obtain();
                msg.what = 500003;
                Handler handler = this.mHandler;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else if (eventType.equals("action_feed_recommend_info_flow_remove")) {
                // Only the first card whose id equals bid is removed from the page and the
                // controller. The database delete runs on a ReaderDBTask whether or not a card
                // matched.
                final String bid = bundle.getString("bid");
                if (!(this.mHoldPage == null || this.mHoldPage.getCards() == null)) {
                    List<BaseCard> cards = this.mHoldPage.getCards();
                    for (int i = 0; i < cards.size(); i++) {
                        if (bid.equals(cards.get(i).getCardId())) {
                            this.mHoldPage.getCards().remove(i);
                            this.mFeedRecommendController.removeCard(bid);
                            break;
                        }
                    }
                    ReaderDBTask readDBTask = new ReaderDBTask() {

                        @Override
                        public void run() {
                            super.run();
                            FeedRecommendDBManager.getInstance().deleteById(bid);
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(readDBTask);
                    List<BaseCard> cards2 = this.mHoldPage.getCards();
                    // After removal, a refresh card left at index 1 or at the end is dropped. The
                    // size check skips the tail removal when the index 1 removal already shortened
                    // the list. With one card or none left, a refresh is requested 500 ms later.
                    if (cards2.size() > 1) {
                        int lastIndex = cards2.size() - 1;
                        BaseCard card0 = cards2.get(1);
                        BaseCard card1 = cards2.get(lastIndex);
                        if (card0 instanceof FeedRecommendRefreshCard) {
                            cards2.remove(1);
                        }
                        if (card1 instanceof FeedRecommendRefreshCard && lastIndex < cards2.size()) {
                            cards2.remove(lastIndex);
                        }
                    } else {
                        Message msg2 = Message.obtain();
                        msg2.what = 500003;
                        Handler handler2 = this.mHandler;
                        if (handler2 != null) {
                            handler2.sendMessageDelayed(msg2, 500);
                        }
                    }
                    // The adapter is reset only when refreshCards reports a change or the list has
                    // no adapter; otherwise notifyDataSetChanged is enough.
                    this.mAdapter.setPage(this.mHoldPage);
                    if (this.mAdapter.refreshCards() || this.mCardListView.getAdapter() == null) {
                        this.mCardListView.setAdapter(this.mAdapter);
                    } else {
                        this.mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (eventType.equals("action_feed_recommend_guess_like_remove")) {
                this.mIsGuessLikeRemove = true;
            } else if (eventType.equals("action_feed_recommend_add_card")) {
                String functionType2 = bundle.getString("function_type");
                int cardPosition = bundle.getInt("cardPosition", -1);
                String bookData = bundle.getString("book_date", "");
                List<BaseCard> cardList = this.mHoldPage.getCards();
                // An insert needs the add-card function type, non-empty JSON under "book_date",
                // and a position inside the current card list; any other input is ignored.
                if ("PARA_TYPE_ADD_CARD".equals(functionType2) && !TextUtils.isEmpty(bookData) && cardPosition >= 0 && cardPosition < cardList.size()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(bookData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        JSONArray array = jsonObject.optJSONArray("content");
                        if (array != null && array.length() > 0) {
                            // Only the "fixedCard" of the first "content" entry is built, and only
                            // an FeedAlikeCard result is used. An alike card already on the page
                            // just triggers the already-added callback.
                            JSONObject fixedJson = array.optJSONObject(0).optJSONObject("fixedCard");
                            if (fixedJson != null) {
                                BaseCard newCard = FeedCardBuilder.build(this.mHoldPage, fixedJson);
                                if (newCard instanceof FeedAlikeCard) {
                                    FeedAlikeCard alikeCard = (FeedAlikeCard) newCard;
                                    if (!alikeCard.isAlreadyAdded(this.mHoldPage)) {
                                        alikeCard.setEventListener(this.mHoldPage.getEventListener());
                                        alikeCard.setShowDivider(false);
                                        alikeCard.isClickEnable = true;
                                        alikeCard.getAddCallback().onAdded();
                                        alikeCard.setDataStatus(1001);
                                        // The page gets the card right after cardPosition, but the
                                        // controller and database indices depend on the first
                                        // card. If it is a guess-like card, they use cardPosition;
                                        // otherwise cardPosition + 1. For example, cardPosition 2
                                        // inserts at page index 3, and at index 2 or 3 for the
                                        // controller and database.
                                        int finalCardPosition = cardPosition;
                                        if (!(cardList.get(0) instanceof FeedRecommendGuessLikeCard)) {
                                            finalCardPosition = cardPosition + 1;
                                        }
                                        List<BaseCard> list = this.mHoldPage.getCards();
                                        int insertPosition = cardPosition + 1;
                                        list.add(insertPosition > 0 ? insertPosition : 0, alikeCard);
                                        this.mFeedRecommendController.insertCard(finalCardPosition, newCard);
                                        // Message 10000508 makes the adapter rebuild its rows 100
                                        // ms later, after the insert has been applied.
                                        this.mHandler.sendEmptyMessageDelayed(10000508, 100);
                                        FeedRecommendInforFlow bean = new FeedRecommendInforFlow();
                                        bean.setCardId(newCard.getCardId());
                                        bean.setDataSource(alikeCard.getDataSourceObj().toString());
                                        // This saveCardAt call runs directly on the calling
                                        // thread, unlike the ReaderDBTask used for delete.
                                        FeedRecommendDBManager.getInstance().saveCardAt(finalCardPosition, bean);
                                    } else {
                                        alikeCard.getAddCallback().onAlreadyAdded();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // function_type is read from the same bundle even when no action matched, so this
        // background change can combine with any action.
        if (bundle.getInt("function_type") == 19 && this.mPullDownView != null) {
            if (Config.FeedRecommendConfig.getPreferType() != 1) {
                this.mPullDownView.setBackgroundColor(getResources().getColor(R.color.feed_recommend_swipeRefreshView_background));
            } else {
                this.mPullDownView.setBackgroundColor(getResources().getColor(R.color.feed_recommend_girl_swipeRefreshView_background));
            }
        }
    }

    /**
     * Applies results on the main thread. Code 1 is a load-more batch, 2 a popup text, 500000
     * cached cards, 500001 a loaded page, 500003 a pull-down refresh, 500004 a failure, 500013 a
     * silent refresh, 10000508 an adapter rebuild. Other codes go to the superclass.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        int what = msg.what;
        if (what == 1) {
            // The batch from loadMore may be null when the query returns nothing. Entries that
            // fail to parse or build are skipped.
            ArrayList<FeedRecommendInforFlow> beans = (ArrayList) msg.obj;
            ArrayList<BaseCard> tempList = new ArrayList<>();
            if (beans != null && beans.size() > 0) {
                for (int i = 0; i < beans.size(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(beans.get(i).getDataSource());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BaseCard card = FeedCardBuilder.build(this.mHoldPage, jsonObject);
                    if (card != null) {
                        tempList.add(card);
                        card.setEventListener(this);
                    }
                }
                if (tempList.size() > 0) {
                    this.mHoldPage.getCards().addAll(tempList);
                    this.mAdapter.setPage(this.mHoldPage);
                    if (this.mAdapter.refreshCards() || this.mCardListView.getAdapter() == null) {
                        this.mCardListView.setAdapter(this.mAdapter);
                    } else {
                        this.mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Fewer than 10 new cards, or a page that has reached 100 cards, ends paging. For
            // example, 10 new cards on top of 95 existing make 105, so the footer still shows no
            // more.
            if (tempList.size() < 10 || this.mHoldPage.getCards().size() >= 100) {
                this.mCardListView.showNoMore();
            } else {
                this.mCardListView.stopLoadMore();
            }
            return true;
        } else if (what == 2) {
            SwipeRefreshLayout swipeRefreshLayout = this.mPullDownView;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            Object objToast = msg.obj;
            if (objToast != null) {
                String strToast = (String) objToast;
                // The popup appears only for non-empty text while the fragment is visible, resumed
                // and attached. An existing popup that is still showing is reused with the new
                // text.
                if (!TextUtils.isEmpty(strToast) && getUserVisibleHint() && this.selfResume && getActivity() != null && isAdded()) {
                    FeedFakePopupView feedFakePopupView = this.mFeedFakePopupView;
                    if (feedFakePopupView == null || !feedFakePopupView.isShowing()) {
                        View popupContentView = LayoutInflater.from(getActivity()).inflate(R.layout.feed_recommend_popup_view_layout, (ViewGroup) null);
                        this.mFeedFakePopupView = new FeedFakePopupView(getActivity(), popupContentView, new FrameLayout.LayoutParams(-1, YWCommonUtil.dpToPx(76.0f)));
                        this.mFeedFakePopupView.setText(strToast);
                        this.mFeedFakePopupView.show();
                    } else {
                        this.mFeedFakePopupView.setText(strToast);
                        this.mFeedFakePopupView.show();
                    }
                }
            }
            return true;
        } else if (what != 10000508) {
            switch (what) {
                case 500000:
                    // Cached cards replace the page contents. justifyPaddingIfNeed runs before
                    // rebinding, so the layout matches whether a banner or guess-like card is
                    // present.
                    hideLoadingPage();
                    if (msg.obj != null) {
                        clearData();
                        List<BaseCard> cards = (List) msg.obj;
                        this.mHoldPage.getCards().addAll(cards);
                        this.mAdapter.setPage(this.mHoldPage);
                        justifyPaddingIfNeed();
                        if (this.mAdapter.refreshCards() || this.mCardListView.getAdapter() == null) {
                            this.mCardListView.setAdapter(this.mAdapter);
                        } else {
                            this.mAdapter.notifyDataSetChanged();
                        }
                        this.mCardListView.stopLoadMore();
                    }
                    return true;
                case 500001:
                    hideLoadingPage();
                    SwipeRefreshLayout swipeRefreshLayout2 = this.mPullDownView;
                    if (swipeRefreshLayout2 != null) {
                        swipeRefreshLayout2.setRefreshing(false);
                    }
                    if (msg.obj != null) {
                        // copyFrom replaces the page with the network result, and finaltempList
                        // keeps only its stream cards, leaving out guess-like, banner and bgp
                        // cards.
                        NativeBasePage tempPage = (NativeBasePage) msg.obj;
                        this.mHoldPage.copyFrom(tempPage);
                        List<BaseCard> newCards = this.mHoldPage.getCards();
                        ArrayList<BaseCard> finaltempList = new ArrayList<>();
                        for (BaseCard card2 : newCards) {
                            if (!(card2 instanceof FeedRecommendGuessLikeCard) && !(card2 instanceof FeedBannerCard) && !(card2 instanceof FeedRecommendSelectBGPCard)) {
                                finaltempList.add(card2);
                            }
                        }
                        ArrayList<BaseCard> finalCards = new ArrayList<>();
                        List<BaseCard> oldCard = this.mFeedRecommendController.getCards();
                        // Earlier stream cards are appended after a new refresh card only when the
                        // result has new stream cards and the controller holds old ones. For
                        // example, 4 new and 20 old give the network cards, one refresh card, then
                        // the 20 old cards. With no new cards, the old cards are not re-attached.
                        if (finaltempList.size() > 0 && oldCard != null && oldCard.size() > 0) {
                            FeedRecommendRefreshCard brandcard = new FeedRecommendRefreshCard(this.mHoldPage, "");
                            brandcard.setEventListener(this);
                            finalCards.add(0, brandcard);
                            finalCards.addAll(oldCard);
                            this.mHoldPage.getCards().addAll(finalCards);
                        }
                        justifyPaddingIfNeed();
                        this.mAdapter.setPage(this.mHoldPage);
                        this.mCardListView.setAdapter(this.mAdapter);
                        if (this.mAdapter.refreshCards() || this.mCardListView.getAdapter() == null) {
                            this.mCardListView.setAdapter(this.mAdapter);
                        } else {
                            this.mAdapter.notifyDataSetChanged();
                        }
                        // New stream cards are placed at the front of the controller so the next
                        // refresh can re-attach them. The popup text includes the number of new
                        // cards, and a different fixed text is used when there are none.
                        if (finaltempList.size() > 0) {
                            this.mFeedRecommendController.addCardsAtStart(finaltempList);
                            Message msg2 = Message.obtain();
                            msg2.what = 2;
                            msg2.obj = "推荐了" + finaltempList.size() + "条新内容";
                            Handler handler = this.mHandler;
                            if (handler != null) {
                                handler.sendMessage(msg2);
                            }
                        } else {
                            Message msg3 = Message.obtain();
                            msg3.what = 2;
                            msg3.obj = "暂无新内容";
                            Handler handler2 = this.mHandler;
                            if (handler2 != null) {
                                handler2.sendMessage(msg3);
                            }
                        }
                        this.mCardListView.stopLoadMore();
                    }
                    // After a network result, the one-shot refresh flag and operation URL are
                    // cleared. Exact class-name matching means a subclass of either page type
                    // clears neither.
                    if (this.mHoldPage.getClass().getName().equals(NativeServerPageOfFeedRecommend.class.getName())) {
                        if (Config.FeedRecommendConfig.getRefreshFlag() == 1) {
                            Config.FeedRecommendConfig.setRefreshFlag(0);
                        }
                        if (!TextUtils.isEmpty(Config.FeedRecommendConfig.getOperationUrl())) {
                            Config.FeedRecommendConfig.setOperationUrl("");
                        }
                    } else if (this.mHoldPage.getClass().getName().equals(NativeServerPageOfFeedDynamicRecommend.class.getName())) {
                        Logger.i("NativeAction.KEY_JUMP_PAGEDID", "KEY_JUMP_PAGEDID");
                        if (Config.FeedRecommendConfig.getPageRefreshFlag(this.bundle.getString("KEY_JUMP_PAGEDID")) == 1) {
                            Config.FeedRecommendConfig.setPageRefreshFlag(this.bundle.getString("KEY_JUMP_PAGEDID"), 0);
                        }
                    }
                    AbsTabFragmentParent absTabFragmentParent = this.mObserver;
                    if (absTabFragmentParent != null && this.mHoldPage.getCards() != null && this.mHoldPage.getCards().size() != 0) {
                        // The title gets twice the top padding when the list is scrolled or has no
                        // children, otherwise the first child's top; an empty page leaves the
                        // title unchanged.
                        if (this.mCardListView.getFirstVisiblePosition() - this.mCardListView.getHeaderViewsCount() != 0 || this.mCardListView.getChildCount() <= 0) {
                            absTabFragmentParent.changeContainerTitle(this, this.mTopPadding * 2);
                        } else {
                            absTabFragmentParent.changeContainerTitle(this, this.mCardListView.getChildAt(0).getTop());
                        }
                    }
                    return true;
                case 500003:
                    refreshPage();
                    return true;
                case 500004:
                    showFailedPage();
                    return true;
                case 500013:
                    refreshPageWithoutPullDown();
                    return true;
                default:
                    return super.handleMessageImp(msg);
            }
        } else {
            NativeBookStroeAdapter nativeBookStroeAdapter = this.mAdapter;
            if (nativeBookStroeAdapter != null) {
                nativeBookStroeAdapter.refreshCards();
                this.mAdapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    /**
     * On destroy, old stored cards are trimmed on a ReaderDBTask, and pending exposure messages
     * are dropped so the handler does not touch this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ReaderDBTask readDBTask = new ReaderDBTask() {

            @Override
            public void run() {
                FeedRecommendDBManager.getInstance().trimOldCards();
            }
        };
        ReaderTaskHandler.getInstance().addTask(readDBTask);
        Handler handler = this.mChangeExposeHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void onFeedTabClick(String feedTabId) {
        // Only the tab id "100001" triggers a refresh; other ids and empty ids are ignored.
        if (!TextUtils.isEmpty(feedTabId) && feedTabId.equals("100001")) {
            Message msg = Message.obtain();
            msg.what = 500003;
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    private void getDataFromNet() {
        // The load runs when there is no activity, the service is not downgraded, or
        // mIsNeedForceRefresh is set. Both flags are cleared before loading, so one forced or
        // needed refresh is used up whether the load succeeds or fails.
        if (getActivity() == null || !DowngradeServiceWatcher.isDowngraded(getActivity()) || this.mIsNeedForceRefresh) {
            if (this.mIsNeedRefresh) {
                this.mIsNeedRefresh = false;
            }
            if (this.mIsNeedForceRefresh) {
                this.mIsNeedForceRefresh = false;
            }
            try {
                PageDataLoader.getInstance().loadPage(getActivity(), this.mHoldPage, this.mHandler, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SwipeRefreshLayout swipeRefreshLayout = this.mPullDownView;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public int getmTopPadding() {
        return this.mTopPadding;
    }

    @Override
    public IStat getParentStat() {
        return null;
    }

    /**
     * Returns page statistics built from the "key_data" bundle, or null when the arguments or that
     * entry are missing.
     */
    @Override
    public IStatInfo getStatInfo() {
        HashMap hashMap = getHashArguments();
        if (hashMap == null || getHashArguments().get("key_data") == null) {
            return null;
        }
        Bundle keyData = (Bundle) getHashArguments().get("key_data");
        if (keyData == null) {
            return null;
        }
        return new PageStatInfo(keyData);
    }

    /**
     * Acts only while a video row is displayed and the manager holds a player. Losing the
     * connection shows a toast. Wi-Fi restarts the player. A mobile connection with a controller
     * shows a warning and, if the player was playing or buffering, allows mobile data and restarts
     * it.
     */
    @Override
    public void onNetworkChange(VideoPlayerView.NetworkStatus netWorkState) {
        if (isDisplay && VideoPlayerManager.getInstance().getCurrentPlayer() != null) {
            VideoPlayerView currentPlayer = VideoPlayerManager.getInstance().getCurrentPlayer();
            switch (netWorkState) {
                case NOT_CONNECTED:
                    HookToast.makeText(getActivity(), "网络连接失败，请稍后再试", 1).show();
                    return;
                case CONNECTED_WIFI:
                    currentPlayer.restart();
                    currentPlayer.setNetWorkCurrentState(VideoPlayerView.NetworkStatus.CONNECTED_WIFI);
                    return;
                case CONNECTED_4G:
                    if (currentPlayer.getController() != null) {
                        currentPlayer.setNetWorkCurrentState(VideoPlayerView.NetworkStatus.CONNECTED_4G);
                        HookToast.makeText(getActivity(), "此前为非Wi-Fi环境, 请注意流量消耗", 1).show();
                        if (currentPlayer.isPlaying() || currentPlayer.isBuffering()) {
                            currentPlayer.getController().setAllow4G(true);
                            currentPlayer.restart();
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
