/*
 * Runs a feed list fragment on top of its base feed fragment. It loads more rows when scrolling
 * nears the end, plays and pauses inline videos as the list scrolls and as the fragment resumes,
 * pauses and sees network changes, and paints a blurred backdrop behind the top banner card. The
 * backdrop path goes from a banner card event through onBannerEvent and gaussBackground into
 * blurBannerBackground on a worker task, which stores a drawable in bannerGaussCache and posts
 * MW_REFRESH_BANNER_GAUSS_BG so refreshGaussBg applies it on the handler's thread. Broadcasts and
 * doFunction actions turn into handler messages handled in handleMessageImp. ready2AddMore,
 * currPlayer and the static isDisplay and isPause flags are shared between the scroll listener,
 * the lifecycle callbacks and onNetworkChange.
 */
package com.qq.reader.module.feed.subtab.rbgp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.module.feed.ad.MantleAdManager;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedInfoStreamSingleBookCard;
import com.qq.reader.module.feed.card.FeedMultiVideoCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.data.impl.CardBuilder;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.FeedBaseFragment;
import com.qq.reader.module.feed.subtab.FeedBasePage;
import com.qq.reader.module.feed.subtab.FeedInfoStreamPage;
import com.qq.reader.module.feed.subtab.FeedPageWithInfoStream;
import com.qq.reader.module.feed.widget.FeedSteamFoot;
import com.qq.reader.statistics.UIElementIdentify;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.view.ExtraDrawRelativeLayout;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBGFragment extends FeedBaseFragment implements IStat, SwipeRefreshLayout.OnSwipeListener, NetworkChangeReceiver.NetworkChangeListener {

    private boolean ready2AddMore = true; // 自动加载更多
    /**
     * Holds the last VideoPlayerView looked up by autoPlayVideo, onFragmentResume or
     * onFragmentPause. Each scan overwrites it, so it can point at a player that was inspected but
     * not restarted or paused.
     */
    protected VideoPlayerView currPlayer;
    private boolean mIsNeedRefreshInfostream = false;//是否刷新 信息流
    /**
     * isfromLoginQuestion and isfromUnloginQuestion are set by doFunction question actions.
     * isfromUnloginQuestionBack is set in doRookieGiftRefresh just before mQual is opened.
     * onFragmentResume clears the login and back flags and reloads the list.
     */
    private boolean isfromLoginQuestion, isfromUnloginQuestion, isfromUnloginQuestionBack;
    /**
     * Handler message id that blurBannerBackground sends from its worker task, so refreshGaussBg
     * runs on the handler's thread rather than the blur thread.
     */
    private static final int MW_REFRESH_BANNER_GAUSS_BG = 5000;
    /**
     * Holds finished blur drawables keyed by banner image URL. With the default entry size of 1,
     * the limit of 10 counts entries, not bytes. It is emptied on theme change because each blur
     * has a theme color baked into its gradient.
     */
    private final LruCache<String, Drawable> bannerGaussCache = new LruCache<>(10);
    private final Paint gaussPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    /**
     * Bounds given to the backdrop drawable, 284 by 186 dp. onScroll moves its top to the first
     * row's top, so the backdrop slides up with the banner; the top turns negative once the banner
     * scrolls partly off.
     */
    private final Rect gaussRect = new Rect(0, 0, YWCommonUtil.dpToPx(284f), YWCommonUtil.dpToPx(186f));
    /**
     * URL of the newest banner image accepted by gaussBackground. refreshGaussBg looks the cache
     * up with this value and does nothing while it is null or empty.
     */
    private String curBannerImgUrl = null;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    private String mPageName;
    /**
     * Number of visible rows from the latest onScroll call; it bounds the child loop in
     * autoPlayVideo.
     */
    private int visibleCount = 0;

    /**
     * Static, so every instance of this class shares them. isDisplay gates onNetworkChange, and
     * both flags are written by autoPlayVideo and the resume and pause scans.
     */
    public static boolean isDisplay = false;
    public static boolean isPause = false;

    /**
     * Jump target from the question refresh actions in doFunction; doRookieGiftRefresh opens it
     * through URLCenter.
     */
    private String mQual;

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Autoplay is decided only once scrolling settles, not on every onScroll frame
                // during a fling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    autoPlayVideo(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                /*
                 * 列表滚动效果监听
                 */
                ListViewScrollListener listViewScrollListener = fragCreateObserver == null ? null : fragCreateObserver.getScrollListener(FeedBGFragment.this);
                if (fragCreateObserver != null && listViewScrollListener != null) {
                    listViewScrollListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, FeedBGFragment.this);
                }
                visibleCount = visibleItemCount;
                // Auto load-more applies only to FeedPageWithInfoStream pages, in feed mode 1, and
                // while CommonConfig has not switched auto load-more off.
                if (mHoldPage != null && mHoldPage instanceof FeedPageWithInfoStream && Config.UserConfig.getFeedMode(getActivity()) == 1
                        && !CommonConfig.isAutoLoadMoreDisabled()) {
                    // Rows still below the visible window. Example: total 20, first 15, visible 3
                    // gives 2, which lies in 0..3 and triggers a load; first 10 gives 7 and does
                    // nothing. totalItemCount <= 3 covers a short list that never gets close
                    // enough to the end.
                    int youLove = totalItemCount - firstVisibleItem - visibleItemCount;
                    if (mHoldPage.getCards().size() > 0 && (totalItemCount <= 3 ||
                            youLove <= 3 && youLove >= 0)) { // 当第一屏没填充满导致的不加载更多
                        // ready2AddMore lets one load-more request go out per batch. It stays
                        // false until onHandleNewData receives a page or showFailedPage runs; both
                        // set it back to true.
                        if (ready2AddMore && isVisibleToUser) {
                            // The footer is put into its loading state before onLoadMore sends the
                            // request.
                            mXListView.startLoadMore();
                            ready2AddMore = false;
                            onLoadMore();
                        }
                    }
                }

                //设置 banner 高斯背景
                if (firstVisibleItem == 0 ) {
                    // With firstVisibleItem at 0, child 0 is the banner row; its top is 0 or
                    // negative as it scrolls away.
                    View topChild = view.getChildAt(0);
                    if (topChild != null) {
                        gaussRect.offsetTo(0, topChild.getTop());
                    }
                    // refreshGaussBg reads gaussRect, so the offset has to be set first or the
                    // backdrop is drawn at the old position.
                    refreshGaussBg();
                }
                else {
                    // Once the banner row leaves the screen, the backdrop is removed from the root
                    // view.
                    hideGaussBg();
                }
            }
        };
    }

    @Override
    protected void visibleStatChanged(boolean bVisible) {
        // Base visibility handling runs first; the push-bar broadcast follows for every visibility
        // change.
        super.visibleStatChanged(bVisible);

        // 发送Feed等Tab切换
        sendVisibleBroadcast(bVisible);
    }

    /**
     * Looks up the page name lazily. A null result stays null and is looked up again on the next
     * call. Only the two feed page names map to a broadcast action; any other name returns without
     * sending anything.
     */
    private void sendVisibleBroadcast(boolean isVisible) {
        // 获取feed男生或女生
        if (mPageName == null) {
            mPageName = getPageName();
        }

        if (TextUtils.isEmpty(mPageName)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("push_bar_visible", isVisible);

        // 发送Feed等Tab切换
        if ("pn_feed_boy".equalsIgnoreCase(mPageName)) {
            intent.setAction(Constant.actionBoyPushBar);
        } else if ("pn_feed_girl".equalsIgnoreCase(mPageName)) {
            intent.setAction(Constant.actionGirlPushBar);
        } else {
            return;
        }

        // Uses the application context, so sending does not depend on the fragment still being
        // attached to an activity.
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(intent);
    }

    /**
     * 这个方法是改变主题的回调
     */
    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {

            @Override
            public void onPreThemeChanged() {
            }

            @Override
            public void onPostThemeChanged() {
                // Setting the adapter again makes the list rebuild every row with the new theme's
                // resources.
                if (mAdapter != null) {
                    mXListView.setAdapter(mAdapter);
                }
                // Cached blurs were drawn with the old theme's gray; the backdrop stays empty
                // until a new blur for the current URL reaches the cache.
                clearGaussCache();
                hideGaussBg();
            }
        };
    }

    @Override
    protected void initNextPageBundle(Bundle bundle) {
        /*
         * 设置下一页的Bundle
         */
        bundle.putBoolean("INFO_STEAM_NEED_LOAD", true);
        bundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        // Below KitKat a zero-height HookView is added as a list footer; it takes no space.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final View headerView = new HookView(getContext());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            headerView.setLayoutParams(layoutParams);
            mXListView.addFooterView(headerView);
        }

        // Load-more is started by the onScroll check in createCustomScrollListener, and the list's
        // own last-item auto load is switched off here.
        FeedSteamFoot streamView = new FeedSteamFoot(getActivity());
        mXListView.setPullLoadEnable(true);
        mXListView.setXListFooter(streamView);
        mXListView.setmIsAutoLoadMoreInLastItem(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the page identity string that the statistics layer uses for this fragment.
        UIElementIdentify.setPageIdentify(this, "com.qq.reader.module.feed.subtab.bgp.FeedBGPFragment");
        // Resets the feed red-point state to 0; onUpdate does the same each time the feed updates.
        Config.UserConfig.setFeedRedPointState(0);

        addRookieUpdateListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receivers are registered per view and unregistered in onDestroyView, so each pair
        // matches one view lifetime. Any exception is caught so that view inflation still goes
        // ahead.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.xx.reader.all.adv");
                filter.addAction("broadcast_younger_mode_change");
                filter.addAction("com.xx.reader.login.out");
                filter.addAction("com.xx.reader.loginok");
                activity.registerReceiver(broadcastReceiver, filter);

                // One NetworkChangeReceiver is kept per fragment and registered again on each
                // onCreateView.
                if (mNetworkChangeReceiver == null) {
                    mNetworkChangeReceiver = new NetworkChangeReceiver(this, activity);
                }
                mNetworkChangeReceiver.register();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Resets the pull-down state, reloads without the pull animation using the base
     * isForceRequestNetwork flag, and shows the new-user toast. It is posted from
     * doRookieGiftRefresh when a poll count is over 30.
     */
    private void refreshAndToastNewUser() {
        preparePullDownUpdate();
        refreshWithoutPulldown(false, isForceRequestNetwork, false);
        ReaderToast.makeText(getActivity(), R.string.question_out_new_user, 0).show();
    }

    /**
     * Runs the same steps as refreshAndToastNewUser; it is used on the branch of
     * doRookieGiftRefresh where no login poll count is recorded.
     */
    private void refreshAndToastNewUserBack() {
        preparePullDownUpdate();
        refreshWithoutPulldown(false, isForceRequestNetwork, false);
        ReaderToast.makeText(getActivity(), R.string.question_out_new_user, 0).show();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The banner is offset by the same topPadding that doImmersive gives the root view.
        mPullDownView.setmBannerPaddingTop(topPadding);
    }

    @Override
    protected void doImmersive() {
        if (mRootView != null) {
            mRootView.setPadding(0, topPadding, 0, 0);
        }
    }

    @Override
    protected void loadPage() {
        super.loadPage();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(broadcastReceiver);

                if (mNetworkChangeReceiver != null) {
                    mNetworkChangeReceiver.unregister();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * A load-more page is appended to mHoldPage; any other page replaces its contents. After a
     * replace, a banner card in the first slot gets bannerEventReceiver attached, and a new mantle
     * ad may be requested.
     */
    @Override
    protected boolean onHandleNewData(final NativeCommonServerPage model, boolean isCache) {
        if (model.isLoadMorePage()) {
            mHoldPage.addMore(model);
        } else {
            mHoldPage.copyFrom(model);
            if (!mHoldPage.getCards().isEmpty()) {
                BaseCard baseCard = mHoldPage.getCards().get(0);
                if (baseCard instanceof FeedBannerCard) {
                    final FeedBannerCard bannerCard = (FeedBannerCard) baseCard;
                    // Removing before adding keeps one registration when the same banner card
                    // comes back in a later page.
                    bannerCard.removeEventReceiver(bannerEventReceiver);
                    bannerCard.addEventReceiver(bannerEventReceiver);
                    // The mantle ad is tried only for network data, after the fragment has resumed
                    // and while the ad is enabled; cache data or a disabled ad marks it closed
                    // instead.
                    if (!isCache && hasCallOnResumed() && !Config.isMantleAdDisabled()) {
                        if (!MantleAdManager.Companion.getInstance().isLoaded() && !MantleAdManager.Companion.getInstance().isShowing()) {
                            MantleAdManager.Companion.getInstance().loadAndShowMantleAd(this, mPageName);
                        }
                    } else {
                        MantleAdManager.adClosed = true;
                    }
                }
            }
        }
        // Info-stream pages report their own hasData and bypass the base handling; other pages go
        // through super. ready2AddMore is set true on both paths.
        if (model instanceof FeedInfoStreamPage) {
            if (!ready2AddMore) {
                ready2AddMore = true;
            }
            return ((FeedInfoStreamPage) model).getHasData();
        } else {
            ready2AddMore = true;
            return super.onHandleNewData(model, isCache);
        }
    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Message ids handled here come from this class: 5000 from blurBannerBackground, 10000508
        // after a card insert, 50000001 from broadcastReceiver, and 50000002 and 50000003 from
        // doFunction. Anything else, such as 8012 from the ad broadcast, goes to super.
        switch (msg.what) {
            case MW_REFRESH_BANNER_GAUSS_BG: {//直接刷新背景
                refreshGaussBg();
                return true;
            }
            case 10000508: {
                if (mAdapter != null) {
                    mAdapter.refreshCards();
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
            case 50000001: {
                if (mHoldPage != null && mHoldPage instanceof FeedPageWithInfoStream) {
                    // Only FeedPageWithInfoStream pages reload on login, logout or young-mode
                    // changes.
                    refreshWithoutPulldown(true, true, true);
                }
                return true;
            }
            case 50000002: {
                ReaderToast.makeText(
                        getActivity(),
                        "网络连接失败，请稍后再试", 1).show();
                return true;
            }
            case 50000003: { // 更新整个的adapter
                // If the list has no adapter yet it is attached; otherwise the attached one is
                // told its data changed.
                if (mXListView.getAdapter() == null) {
                    mXListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
            default:
                break;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void doFunction(Bundle bundle) {
        String action = bundle.getString("KEY_ACTION");
        if (action != null && action.equals("action_feed_recommend_info_flow_remove")) {
            // object stays null unless the bundle carried a FeedInfoStreamSingleBookCard, and the
            // null check in the loop keeps null from matching a slot.
            Object object = null;
            if (bundle.getSerializable("object") instanceof FeedInfoStreamSingleBookCard) {
                object = (FeedInfoStreamSingleBookCard) bundle.getSerializable("object");
            }
            if (mHoldPage != null && mHoldPage.getCards() != null) {
                List<BaseCard> ds = mHoldPage.getCards();
                for (int i = 0; i < ds.size(); i++) {
                    // Matching is by reference, and only the first matching card is removed.
                    if (ds.get(i) == object && object != null) {
                        mHoldPage.getCards().remove(i);
                        break;
                    }
                }

                ds = mHoldPage.getCards();
                // Example: [banner, refresh, book, refresh] loses index 1 to become [banner, book,
                // refresh]; endCard was taken before that removal, so removing it by reference
                // still drops the trailing refresh card, leaving [banner, book]. With two cards
                // where index 1 is a refresh card, the same card is both first and endCard and is
                // removed once.
                if (ds.size() > 1) {
                    BaseCard first = ds.get(1);
                    BaseCard endCard = ds.get(ds.size() - 1);
                    if (first instanceof FeedRecommendRefreshCard) {
                        ds.remove(1);
                    }
                    if (endCard instanceof FeedRecommendRefreshCard) {
                        ds.remove(endCard);
                    }
                } else {
                    // With one card or none left, message 50000003 arrives 500 ms later to
                    // reattach or refresh the adapter.
                    Message message = Message.obtain();
                    message.what = 50000003;
                    if (mHandler != null) {
                        mHandler.sendMessageDelayed(message, 500);
                    }
                }
                // The adapter is rebound to the trimmed page. When refreshCards reports false and
                // the list already has an adapter, a notify is enough; otherwise the adapter is
                // set again.
                mAdapter.setPage(mHoldPage);
                if (!mAdapter.refreshCards() && mXListView.getAdapter() != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mXListView.setAdapter(mAdapter);
                }
            }
        } else if (!TextUtils.isEmpty(action) && action.equals("action_feed_recommend_add_card")) {
            // A card is added only when function_type is PARA_TYPE_ADD_CARD, the JSON is not
            // empty, and cardPosition is an index into the current cards; otherwise nothing
            // changes.
            String paraType = bundle.getString("function_type");
            int cardPosition = bundle.getInt("cardPosition", -1);
            String jsonData = bundle.getString("book_date", "");
            List<BaseCard> ds = mHoldPage.getCards();
            if ("PARA_TYPE_ADD_CARD".equals(paraType) && !TextUtils.isEmpty(jsonData) && cardPosition >= 0 && cardPosition < ds.size()) {
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonData);
                } catch (JSONException e) {
                    // A parse failure leaves json null, so no card is added.
                    e.printStackTrace();
                }
                if (json != null) {
                    JSONArray dataArray = json.optJSONArray("dataList");
                    if (dataArray != null && dataArray.length() > 0) {
                        JSONObject cardObj = dataArray.optJSONObject(0);
                        if (cardObj != null) {
                            // The new card is built from the first dataList entry and bound to the
                            // same page as the card at cardPosition.
                            BaseCard card = CardBuilder.build((FeedBasePage) (ds.get(cardPosition)).getBindPage(), cardObj);
                            if (card instanceof FeedBaseCard) {
                                FeedBaseCard feedCard = (FeedBaseCard) card;
                                feedCard.setEventListener(mHoldPage.getEventListener());
                                feedCard.setShowDivider(false);
                                feedCard.isClickEnable = true;
                                // cardPosition is already known to be at least 0, so the new card
                                // lands just after its anchor; position 2 inserts at 3. The index
                                // can equal the list size, which append-inserts.
                                mHoldPage.getCards().add(Math.max(cardPosition + 1, 0), card);
                                // The 100 ms delayed message 10000508 makes the adapter rebuild
                                // its cards and redraw.
                                mHandler.sendEmptyMessageDelayed(10000508, 100);
                            }
                        }
                    }
                }
            }
        }
        // These checks are separate ifs, so they run after the branches above for every call.
        if (action != null && action.equals("action_feed_recommend_title_card_refresh")) {
            mHandler.obtainMessage(50000003).sendToTarget();
        }
        if (action != null && action.equals("action_feed_recommend_title_card_refresh_error")) {
            mHandler.obtainMessage(50000002).sendToTarget();
        }
        if (!TextUtils.isEmpty(action) && action.equals("action_infostream_refresh")) {
            // Read and cleared in onFragmentResume, which then notifies the adapter.
            mIsNeedRefreshInfostream = true;
        }
        if (!TextUtils.isEmpty(action) && action.equals("action_feed_login_question_refresh")) { // 登录答题刷新
            // The login case is completed in onFragmentResume, which sees isfromLoginQuestion and
            // reloads the list.
            mQual = bundle.getString("jumpQual");
            isfromLoginQuestion = true;
        }
        if (!TextUtils.isEmpty(action) && action.equals("action_feed_unlogin_question_refresh")) { // 未登录答题刷新
            // The not-logged-in case waits for doRookieGiftRefresh with login true, which uses
            // mQual.
            mQual = bundle.getString("jumpQual");
            isfromUnloginQuestion = true;
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        Config.UserConfig.setFeedRedPointState(0);
    }

    /**
     * Turns ad, young-mode and login broadcasts into handler messages. The three account-related
     * actions all lead to the same 50000001 reload.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.xx.reader.all.adv": {//刷新广告
                    mHandler.sendEmptyMessage(8012);
                    break;
                }
                case "broadcast_younger_mode_change":
                case "com.xx.reader.loginok":
                case "com.xx.reader.login.out": {
                    mHandler.sendEmptyMessage(50000001);
                    break;
                }
            }
        }
    };

    @Override
    public void doRookieGiftRefresh(boolean forceRefresh, boolean login) {
        super.doRookieGiftRefresh(forceRefresh, login);
        if (login && isfromUnloginQuestion) {
            isfromUnloginQuestion = false;
            if (Config.UserConfig.getLoginQuestionPollCount() > 0) {
                if (Config.UserConfig.getLoginQuestionPollCount() > 30 || Config.UserConfig.getQuestionPollCount() > 30) {
                    // Posted so the reload and toast run later on the handler's thread instead of
                    // inside this callback.
                    mHandler.post(() -> refreshAndToastNewUser());
                } else {
                    try {
                        // Set before opening mQual so that onFragmentResume, on return, reloads
                        // the list.
                        isfromUnloginQuestionBack = true;
                        URLCenter.excuteURL(getFromActivity(),
                                mQual);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Reached when no login poll count is recorded; the not-logged-in counter is
                // checked instead.
                if (Config.UserConfig.getUnloginQuestionPollCount() > 30 || Config.UserConfig.getQuestionPollCount() > 30) {
                    mHandler.post(() -> refreshAndToastNewUserBack());
                } else {
                    try {
                        isfromUnloginQuestionBack = true;
                        URLCenter.excuteURL(getFromActivity(),
                                mQual);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // A pending info-stream refresh is shown once, and the flag is cleared whether or not an
        // adapter exists.
        if (mIsNeedRefreshInfostream) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        mIsNeedRefreshInfostream = false;
        if (mHoldPage != null) {
            // A recommend page with a stored refresh tag reloads without the pull animation.
            if (mHoldPage instanceof FeedRecommendPage && !TextUtils.isEmpty(Config.FeedRecommendConfig.getRefreshTag())) {
                refreshWithoutPulldown(false);
            }

            List<BaseCard> ds = mHoldPage.getCards();
            // Restarts the first player found that is neither paused nor playing and stops
            // scanning there. A multi-video card with a playing video is searched inside its
            // recycler at the playing position; other cards are searched at their root view.
            for (int i = 0; i < mHoldPage.getCards().size(); i++) {
                if (ds.get(i) instanceof FeedMultiVideoCard) {
                    if (((FeedMultiVideoCard) ds.get(i)).hasPlayingVideo()) {
                        RecyclerView cardRecycler = ds.get(i).getCardRootView().
                                findViewById(com.xx.pay.R.id.recycler);
                        View viewByPosition = cardRecycler.getLayoutManager().findViewByPosition(((FeedMultiVideoCard) ds.get(i)).getPlayingPosition());
                        if (viewByPosition != null) {
                            currPlayer = viewByPosition.findViewById(R.id.play_view);
                            if (currPlayer != null) {
                                if (!currPlayer.isPaused() && !currPlayer.isPlaying()) {
                                    currPlayer.restart();
                                    isDisplay = true;
                                    isPause = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (ds.get(i).getCardRootView() != null) {
                            currPlayer = ds.get(i).getCardRootView().
                                    findViewById(R.id.play_view);
                            if (currPlayer != null) {
                                if (!currPlayer.isPaused() && !currPlayer.isPlaying()) {
                                    currPlayer.restart();
                                    isDisplay = true;
                                    isPause = false;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    if (ds.get(i).getCardRootView() != null) {
                        currPlayer = ds.get(i).getCardRootView().
                                findViewById(R.id.play_view);
                        if (currPlayer != null) {
                            if (!currPlayer.isPaused() && !currPlayer.isPlaying()) {
                                currPlayer.restart();
                                isDisplay = true;
                                isPause = false;
                                break;
                            }
                        }
                    }
                }
            }
            // currPlayer may hold a player found in this scan without being restarted, or one left
            // by an earlier scan; its controller is resumed in either case.
            if (currPlayer != null) {
                currPlayer.getController().onResume();
            }
        }
        // Reload after a question flow: directly after the login action, or after returning from
        // the page that doRookieGiftRefresh opened.
        if (isfromLoginQuestion || isfromUnloginQuestionBack) { // 刷新推荐列表
            isfromLoginQuestion = false;
            isfromUnloginQuestionBack = false;
            preparePullDownUpdate();
            refreshWithoutPulldown(true, isForceRequestNetwork, true);
        }

        getPageName();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (mHoldPage != null) {
            List<BaseCard> ds = mHoldPage.getCards();
            for (int i = 0; i < mHoldPage.getCards().size(); i++) {
                if (ds.get(i).getCardRootView() != null) {
                    currPlayer = ds.get(i).getCardRootView().
                            findViewById(R.id.play_view);
                    if (currPlayer != null && currPlayer.isPlaying()) {
                        currPlayer.pause();
                        isDisplay = false;
                        isPause = true;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // Login and logout both reset the pull-down state and reload without the pull animation.
        preparePullDownUpdate();
        refreshWithoutPulldown(false, isForceRequestNetwork, false);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        preparePullDownUpdate();
        refreshWithoutPulldown(false, isForceRequestNetwork, false);
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
    }

    @Override
    public void showFailedPage(NativeCommonServerPage page) {
        super.showFailedPage(page);
        // Reopens the load-more gate after a failure so a later scroll can retry.
        ready2AddMore = true;
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
    }

    @Override
    public IStatInfo getStatInfo() {
        PageStatInfo statInfo = null;
        if (getHashArguments() != null && getHashArguments().get("key_data") != null) {
            Bundle bundle = (Bundle) getHashArguments().get("key_data");
            if (bundle == null) {
                return null;
            }
            statInfo = new PageStatInfo(bundle);
        }
        return statInfo;
    }

    @Override
    public IStat getParentStat() {
        return null;
    }

    public void scrollToTop() {
        // Smoothly scrolls to position 0 with a zero top offset.
        mXListView.smoothScrollToPositionFromTop(0, 0);
    }

    /**
     * Checks visible children in order. The first player that is fully on screen decides: if its
     * state is one of those listed it is restarted, and the method returns. A partly visible
     * player in state 3 is paused and the method returns. If no player decides, the current player
     * in VideoPlayerManager is released.
     */
    private void autoPlayVideo(AbsListView view) {
        for (int i = 0; i < visibleCount; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.play_view) == null) {
                // Rows without a player clear isDisplay; a later row in the same loop may set it
                // again.
                isDisplay = false;
            } else {
                currPlayer = view.getChildAt(i).
                        findViewById(R.id.play_view);
                Rect r = new Rect();
                currPlayer.getLocalVisibleRect(r);
                int height = currPlayer.getHeight();
                // getLocalVisibleRect reports the part on screen in the view's own coordinates.
                // Example: a 200 px player scrolled 100 px off the top gives top 100 and bottom
                // 200, which counts as partly visible.
                if (r.top != 0 || r.bottom != height) {
                    // 当前页面滚动到这个视图的上面或者下面时
                    if (currPlayer.getCurrentState() == 3) {
                        isDisplay = true;
                        currPlayer.pauseByScroll();
                        return;
                    }
                } else {
                    isDisplay = true;
                    switch (currPlayer.getCurrentState()) {
                        case -1:
                        case 0:
                        case 8:
                        case 14:
                        case 15:
                            currPlayer.restart();
                            break;
                    }
                    return;
                }
            }
        }

        // 当前滚动区域看不到视频播放块的时候, 停止播放
        VideoPlayerManager.getInstance().release();
    }

    @Override
    public void onSwipeStart() {

    }

    @Override
    public void onSwipe(int progress) {

    }

    @Override
    public void onSwipeEnd() {

    }

    @Override
    public void onNetworkChange(VideoPlayerView.NetworkStatus status) {
        if (isDisplay) {
            if (VideoPlayerManager.getInstance().getCurrentPlayer() != null) {
                VideoPlayerView currPlayer = VideoPlayerManager.getInstance().getCurrentPlayer();
                switch (status) {
                    case NOT_CONNECTED:
                        HookToast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                        break;
                    case CONNECTED_WIFI:
                        currPlayer.restart();
                        currPlayer.setNetWorkCurrentState(VideoPlayerView.NetworkStatus.CONNECTED_WIFI);
                        break;
                    case CONNECTED_4G:
                        // Without a controller the 4G case exits before recording the network
                        // state or showing the toast.
                        if (currPlayer.getController() == null) {
                            return;
                        }

                        currPlayer.setNetWorkCurrentState(VideoPlayerView.NetworkStatus.CONNECTED_4G);
                        HookToast.makeText(getActivity(), "此前为非Wi-Fi环境, 请注意流量消耗", Toast.LENGTH_LONG).show();
                        // A player that is playing or paused is allowed onto 4G and restarted; an
                        // idle player only gets the state and the toast.
                        if (currPlayer.isPlaying() || currPlayer.isPaused()) {
                            currPlayer.getController().setAllow4G(true);
                            currPlayer.restart();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reads KEY_JUMP_PAGENAME from the key_data bundle in the hash arguments; returns null when
     * the bundle or the name is missing or empty.
     */
    private String getPageName() {
        if (getHashArguments() != null && getHashArguments().get("key_data") != null) {
            Bundle bundle = (Bundle) getHashArguments().get("key_data");

            if (bundle != null && !TextUtils.isEmpty(bundle.getString("KEY_JUMP_PAGENAME"))) {
                return bundle.getString("KEY_JUMP_PAGENAME");
            }
        }

        return null;
    }

    /**
     * Returns the first card only if it is a FeedBannerCard; otherwise, or with no cards, returns
     * null.
     */
    public FeedBannerCard getTopBannerCard() {
        if (mHoldPage != null && mHoldPage.getCards() != null && !mHoldPage.getCards().isEmpty()) {
            if (mHoldPage.getCards().get(0) instanceof FeedBannerCard) {
                return (FeedBannerCard) mHoldPage.getCards().get(0);
            }
        }
        return null;
    }

    @Override
    public boolean needImmersive() {
        if (mHoldPage != null && !mHoldPage.getCards().isEmpty()) {
            return mHoldPage.getCards().get(0) instanceof FeedBannerCard;
        } else {
            return true;
        }
    }

    @UiThread
    private void hideGaussBg() {
        // The cast assumes mRootView is an ExtraDrawRelativeLayout; setting null removes the
        // backdrop.
        Logger.i(TAG, "hideGaussBg");
        ((ExtraDrawRelativeLayout) mRootView).setExtraDrawable(null);
    }

    @UiThread
    private void refreshGaussBg() {
        // Nothing happens until gaussBackground has set a URL and a blur for it is in the cache.
        if (TextUtils.isEmpty(curBannerImgUrl)) {
            return;
        }
        Drawable bitmap = bannerGaussCache.get(curBannerImgUrl);
        if (bitmap == null) {
            Logger.e(TAG, YWStringUtil.concat("refreshGaussBg | cannot find url(", curBannerImgUrl, ") in cache"));
            return;
        }
        Logger.i(TAG, YWStringUtil.concat("refreshGaussBg | show gauss(", curBannerImgUrl, ") in ", gaussRect.toString()));
        // The cached Drawable is shared, so its bounds are reset from gaussRect on every call,
        // following the latest scroll offset.
        bitmap.setBounds(gaussRect);
        ((ExtraDrawRelativeLayout) mRootView).setExtraDrawable(bitmap);
    }

    private void gaussBackground(String imgUrl, final Bitmap bitmap) {
        // Bitmaps under 100 bytes are ignored. A 5 by 5 ARGB_8888 bitmap is exactly 100 bytes and
        // passes; 4 by 4 is 64 and is skipped.
        if (bitmap.getByteCount() < 100) {
            return;
        }
        // The URL is recorded before the blur finishes, so when a blur for an older banner
        // finishes later its message only looks up the newest URL.
        curBannerImgUrl = imgUrl;
        if (bannerGaussCache.get(curBannerImgUrl) != null) {
            Logger.i(TAG, YWStringUtil.concat("gaussBackground | get from cache, url = ", curBannerImgUrl));
            refreshGaussBg();
        } else {
            Logger.i(TAG, YWStringUtil.concat("gaussBackground | start gauss blur in child thread, url = ", curBannerImgUrl));
            // The blur runs as a ReaderShortTask on ReaderTaskHandler and reports back through
            // MW_REFRESH_BANNER_GAUSS_BG.
            ReaderTaskHandler.getInstance().addTask(new ReaderShortTask(() -> blurBannerBackground(bitmap, imgUrl)));
        }
    }

    private void blurBannerBackground(final Bitmap bitmap, final String imgUrl) {
        // Skipped if the fragment has not resumed or the source bitmap was recycled while the task
        // waited.
        if (!hasCallOnResumed() || bitmap.isRecycled()) {
            return;
        }
        Rect rect = new Rect();
        // Keeps the middle third horizontally at full height; a 900 px wide image gives left 300
        // and right 600.
        rect.left = bitmap.getWidth() / 3;
        rect.top = 0;
        rect.right = bitmap.getWidth() * 2 / 3;
        rect.bottom = bitmap.getHeight();
        final int endColor = ContextCompat.getColor(Init.applicationContext, com.xx.pay.R.color.common_color_gray100);
        // The fill color is the theme gray at alpha (int)(255 * 0.8) = 204; the opaque gray is the
        // color the gradient strips end at.
        final int gradientEndColor = ColorUtils.setAlphaComponent(endColor, (int) (255 * 0.8));
        Bitmap clipBitmap = YWBitmapUtil.cropBitmap(bitmap, rect);
        // The callback draws the gradient on the canvas that blurBitmap hands to it; a null result
        // leaves the cache unchanged.
        Bitmap processedBitmap = YWBitmapUtil.blurBitmap(clipBitmap, true, 50,
                cachedCanvas -> drawGaussGradient(gradientEndColor, endColor, cachedCanvas));
        if (processedBitmap == null) {
            Logger.i(TAG, "gaussBackground | processedBitmap is null");
            return;
        }
        Logger.i(TAG, YWStringUtil.concat("gaussBackground | finish gauss blur, url = ", imgUrl));
        // Stored under imgUrl, the URL this blur was started for, and not under curBannerImgUrl.
        bannerGaussCache.put(imgUrl, new BitmapDrawable(Init.applicationContext.getResources(), processedBitmap));
        getHandler().sendEmptyMessage(MW_REFRESH_BANNER_GAUSS_BG);
    }

    private void drawGaussGradient(int gradientStartColor, int gradientEndColor, Canvas cachedCanvas) {
        // Fills the canvas with the semi-transparent gray, then draws two strips that fade from
        // transparent to the opaque gray. Example: on a 300 by 200 canvas the right strip spans x
        // 189 to 300 (0.37 of width is 111) and the bottom strip spans y 86 to 200 (0.57 of height
        // is 114).
        cachedCanvas.drawColor(gradientStartColor);
        float rWidth = (float) cachedCanvas.getWidth() * 0.37f;
        float rHeight = (float) cachedCanvas.getHeight() * 0.57f;

        // draw left right
        this.drawRect.set(((float) cachedCanvas.getWidth()) - rWidth, 0.0f, (float) cachedCanvas.getWidth(), (float) cachedCanvas.getHeight());
        // The gradient runs horizontally across the right strip, reaching full gray at the right
        // edge.
        Shader gradientShaderX = new LinearGradient(drawRect.left, drawRect.top, drawRect.right, drawRect.top, ColorUtils.setAlphaComponent(gradientEndColor, 0), gradientEndColor, Shader.TileMode.CLAMP);
        gaussPaint.setShader(gradientShaderX);
        cachedCanvas.drawRect(drawRect, gaussPaint);

        // draw bottom
        this.drawRect.set(0.0f, ((float) cachedCanvas.getHeight()) - rHeight, (float) cachedCanvas.getWidth(), (float) cachedCanvas.getHeight());
        // The gradient runs vertically down the bottom strip, reaching full gray at the bottom
        // edge.
        Shader gradientShaderY = new LinearGradient(drawRect.left, drawRect.top, drawRect.left, drawRect.bottom, ColorUtils.setAlphaComponent(gradientEndColor, 0), gradientEndColor, Shader.TileMode.CLAMP);
        gaussPaint.setShader(gradientShaderY);
        cachedCanvas.drawRect(drawRect, gaussPaint);
    }

    /**
     * One instance is kept so onHandleNewData can remove and re-add the same receiver on each new
     * banner card.
     */
    private final EventReceiver<Object> bannerEventReceiver = this::onBannerEvent;

    /**
     * Only event 1000 carrying an ImgInfo is handled, and only after the fragment has resumed; it
     * starts or reuses a blur for that image.
     */
    private void onBannerEvent(int i, Object object) {
        switch (i) {
            case 1000: {
                if (!(object instanceof FeedBannerCard.ImgInfo)) {
                    return;
                }
                if (!hasCallOnResumed()) {
                    return;
                }
                FeedBannerCard.ImgInfo imgInfo = (FeedBannerCard.ImgInfo) object;
                gaussBackground(imgInfo.url, imgInfo.bitmap);
                break;
            }
        }
    }

    /**
     * Drops every cached blur; the theme change callback calls it before hiding the backdrop.
     */
    public void clearGaussCache() {
        bannerGaussCache.evictAll();
    }
}
