/*
 * Shows a feed list with an optional rotating banner header, a blurred backdrop built from the
 * current banner image, inline video autoplay, and paging as the user scrolls. When a banner image
 * loads, bannerEventReceiver passes it to onBannerEvent and then gaussBackground. That method
 * either reuses the LRU cache or schedules cacheGaussBackground on a worker task. The worker blurs
 * a center crop, caches it by URL and posts MW_REFRESH_BANNER_GAUSS_BG, and refreshGaussBg then
 * draws it behind the list. Broadcasts and doFunction bundles become handler messages, which
 * handleMessageImp resolves. The scroll listener drives banner looping, autoplay, the push-bar
 * broadcast, backdrop position and load-more, guarded by ready2AddMore.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.StatData;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedInfoStreamSingleBookCard;
import com.qq.reader.module.feed.card.FeedMultiVideoCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.data.impl.CardBuilder;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.head.FeedHeadAdv;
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

public class FeedRPFragment extends FeedBaseFragment implements com.qq.reader.common.stat.newstat.IStat,
        SwipeRefreshLayout.OnSwipeListener, NetworkChangeReceiver.NetworkChangeListener {

    /**
     * Static, so every instance of this class shares it. It is set true when a player is found on
     * screen or paused by scrolling, and false when none is found or the fragment pauses;
     * onNetworkChange only reacts while it is true.
     */
    public static boolean isDisplay = false;
    /**
     * Message id that cacheGaussBackground posts from its worker task, so that handleMessageImp
     * runs refreshGaussBg on the handler's thread.
     */
    private static final int MW_REFRESH_BANNER_GAUSS_BG = 5000;

    /**
     * Static flag set true when onFragmentPause pauses a playing video and false when
     * onFragmentResume restarts one.
     */
    public static boolean isPause = false;
    /**
     * Last player picked up by autoPlayVideo, onFragmentPause or onFragmentResume;
     * onFragmentResume resumes its controller even if this pass did not restart it.
     */
    protected VideoPlayerView currPlayer;
    /**
     * Number of visible rows from the latest onScroll; it bounds the child walk in autoPlayVideo.
     */
    private int visibleCount;

    /**
     * Created lazily by addOrRefreshAdvHeader and added as a list header. It stays null on free
     * tabs or when no ad position is set, and the rest of onScroll is then skipped.
     */
    private FeedHeadAdv banner;
    /**
     * Ads fetched on the latest addOrRefreshAdvHeader call; the swipe and visibility callbacks
     * reuse it for exposure reports.
     */
    private List<Advertisement> advList;
    /**
     * Set in onViewCreated. While it is null or empty, addOrRefreshAdvHeader returns early, so no
     * banner is built.
     */
    private String bannerAdvPos;

    /**
     * Load-more gate. onScroll clears it when it starts a load, and onHandleNewData reopens it
     * when a page arrives, or showFailedPage when a request fails, so one load runs at a time.
     */
    private boolean ready2AddMore = true;
    /**
     * Set by the action_infostream_refresh action and consumed on the next onFragmentResume, which
     * clears it whether or not an adapter existed.
     */
    private boolean mIsNeedRefreshInfostream = false;


    /**
     * Created once, registered in every onCreateView and unregistered in onDestroyView.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * Target taken from the question-refresh actions and executed by doRookieGiftRefresh.
     */
    private String mQual;
    /**
     * Set by the login-question action; onFragmentResume clears it and forces a reload.
     */
    private boolean isfromLoginQuestion;
    /**
     * Set by the unlogin-question action; doRookieGiftRefresh acts on it once and clears it.
     */
    private boolean isfromUnloginQuestion;
    /**
     * Set when doRookieGiftRefresh opens mQual, so that onFragmentResume reloads the page when the
     * user comes back.
     */
    private boolean isfromUnloginQuestionBack;
    /**
     * Cache for sendVisibleBroadcast; filled from getPageName on first use.
     */
    private String mPageName;

    /**
     * 强制刷新并提示
     */
    private void refreshWithNewUserToast() {
        // Runs the same reload sequence as onLogin, then shows the new-user toast.
        preparePullDownUpdate();
        refreshWithoutPulldown(false, isForceRequestNetwork, false);
        ReaderToast.makeText(getActivity(), R.string.question_out_new_user, 0).show();
    }

    /**
     * 添加或更新banner
     */
    private void addOrRefreshAdvHeader() {
        // The banner needs both a context and the list it is added to as a header.
        if (getActivity() == null || mXListView == null) {
            return;
        }

        // The local copy makes the type check and the later use read the same reference.
        final NativeBasePage holdpage = mHoldPage;

        /**不是 免费  才显示**/
        if (holdpage != null) {
            if (holdpage instanceof FeedBasePage) {
                if (((FeedBasePage) holdpage).isFreeTab()) {
                    return;
                }
            }
        }
        // An empty position, as for the featured page, means this page has no banner.
        if (TextUtils.isEmpty(bannerAdvPos)) {
            return;
        }
        // Ads are fetched on every call, so the 8012 broadcast path and onFragmentResume pick up
        // new ads.
        advList = AdvertisementHandle.getInstance(getActivity().getApplicationContext()).getAdvertisements(bannerAdvPos);
        // On the first call the banner is created and falls through to be added as a header. The
        // same receiver is both set and added on it.
        if (banner == null) {
            banner = new FeedHeadAdv(getActivity(), getPageName(), getPageName(), getPreference());
            banner.setEventReceiver(bannerEventReceiver);
            banner.addEventReceiver(bannerEventReceiver);
        } else if (mXListView.getHeaderViewsCount() > 0) {
            banner.setAdvList(advList);
            // The banner loops and exposure is reported only while this tab is shown.
            if (isVisibleToUser) {
                banner.startLoop();
                statBannerAdvExposure(bannerAdvPos, advList);
            } else {
                banner.stopLoop();
            }
            return;
        }
        mXListView.addHeaderView(banner.getView());
        banner.setAdvList(advList);
        if (isVisibleToUser) {
            banner.startLoop();
            statBannerAdvExposure(bannerAdvPos, advList);
        } else {
            banner.stopLoop();
        }
    }

    /**
     * Walks the first visibleCount rows. The first row whose play_view is fully on screen is
     * restarted if it is in one of the listed states, and the walk stops. A player that is only
     * partly on screen and in state 3 is paused by scroll instead. If no row ends the walk, the
     * manager's player is released. Example: child 0 has no player and child 1 has a 300px player
     * whose visible rect is 0..300, so that player is taken.
     */
    private void autoPlayVideo(AbsListView view) {
        for (int i = 0; i < visibleCount; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.play_view) == null) {
                isDisplay = false;
            } else {
                currPlayer = (VideoPlayerView) view.getChildAt(i).findViewById(R.id.play_view);
                Rect rect = new Rect();
                currPlayer.getLocalVisibleRect(rect);
                int size = currPlayer.getHeight();
                // getLocalVisibleRect gives the visible part in the view's own coordinates. Top 0
                // and bottom equal to the height mean neither edge is clipped; a player clipped by
                // 150px at the top gives rect.top 150.
                if (rect.top == 0 && rect.bottom == size) {
                    isDisplay = true;
                    // Only the listed state codes lead to a restart; a player in any other state
                    // is left alone.
                    switch (currPlayer.getCurrentState()) {
                        case -1:
                        case 0:
                        case 8:
                        case 14:
                        case 15:
                            currPlayer.restart();
                            break;
                        default:
                            break;
                    }
                    return;
                } else {
                    if (currPlayer.getCurrentState() == 3) {
                        isDisplay = true;
                        currPlayer.pauseByScroll();
                        return;
                    }
                }
            }
        }
        // Reached only when no row returned above, so a player that scrolled fully off screen is
        // released.
        VideoPlayerManager.getInstance().release();
    }

    private void refreshWithNewUserToastAlt() {
        preparePullDownUpdate();
        refreshWithoutPulldown(false, isForceRequestNetwork, false);
        ReaderToast.makeText(getActivity(), R.string.question_out_new_user, 0).show();
    }

    /**
     * Runs on a worker task scheduled by gaussBackground. It crops the middle third of the image
     * (width 900 gives columns 300..600, full height) and blurs it. The callback paints the cover
     * and gradient edges onto the canvas. The cover is gray100 at alpha 204 of 255. The result is
     * cached under the URL, and then the UI refresh message is sent.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    private void cacheGaussBackground(final Bitmap bitmap, final String url) {
        // It skips work before the fragment has resumed, and skips a recycled bitmap, since
        // cropping a recycled Android bitmap throws.
        if (!hasCallOnResumed() || bitmap.isRecycled()) {
            return;
        }
        Rect aimRect = new Rect();
        aimRect.left = bitmap.getWidth() / 3;
        aimRect.top = 0;
        aimRect.right = (bitmap.getWidth() * 2) / 3;
        aimRect.bottom = bitmap.getHeight();
        int coverColor = ContextCompat.getColor(Init.applicationContext, com.xx.pay.R.color.common_color_gray100);
        int coverColorAlpha = ColorUtils.setAlphaComponent(coverColor, 204);

        Bitmap centerBmp = YWBitmapUtil.cropBitmap(bitmap, aimRect);
        Bitmap gaussBmp = YWBitmapUtil.blurBitmap(centerBmp, true, 50, canvas -> {
            drawGaussEdges(coverColorAlpha, coverColor, canvas);
        });

        // A null result leaves the cache unchanged and sends no refresh.
        if (gaussBmp == null) {
            Logger.i(TAG, "gaussBackground | processedBitmap is null");
            return;
        }

        Logger.i(TAG, YWStringUtil.concat("gaussBackground | finish gauss blur, url = ", url));
        // The entry is cached before the message is sent, so refreshGaussBg finds it.
        bannerGaussCache.put(url, new BitmapDrawable(Init.applicationContext.getResources(), gaussBmp));
        getHandler().sendEmptyMessage(MW_REFRESH_BANNER_GAUSS_BG);
    }

    /**
     * banner事件处理
     *
     * @param what event
     * @param obj  obj data
     */
    private void onBannerEvent(int what, Object obj) {
        // Handles only event 1000. Payloads that are not ImgInfo are ignored, and the blur starts
        // only after the fragment has resumed.
        switch (what) {
            // banner 图片加载完成
            case 1000: {
                if (!(obj instanceof FeedHeadAdv.ImgInfo)) {
                    break;
                }
                if (hasCallOnResumed()) {
                    FeedHeadAdv.ImgInfo info = (FeedHeadAdv.ImgInfo) obj;
                    gaussBackground(info.url, info.bitmap);
                }
                break;
            }
        }
    }

    /**
     * Makes this URL the current backdrop source, then shows the cached blur at once or builds it
     * off the UI thread. getByteCount is width times height times bytes per pixel: a 5x5 ARGB_8888
     * image is exactly 100 and is kept, while a 4x6 one is 96 and is skipped.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    private void gaussBackground(String url, Bitmap bmp) {
        // 小于 100B 的图片就不算了
        if (bmp.getByteCount() < 100) {
            return;
        }

        // The URL is set before either branch, so whichever path reaches refreshGaussBg shows this
        // image and not an older one.
        curBannerImgUrl = url;

        if (bannerGaussCache.get(url) != null) {
            Logger.i(TAG, YWStringUtil.concat("gaussBackground | get from cache, url = ", url));
            refreshGaussBg();
        } else {
            Logger.i(TAG, YWStringUtil.concat("gaussBackground | start gauss blur in child thread, url = ", url));
            ReaderTaskHandler.getInstance().addTask(new ReaderShortTask(() -> cacheGaussBackground(bmp, url)));
        }
    }


    /**
     * Registered in onCreateView and unregistered in onDestroyView. Actions are turned into
     * handler messages: the ad action re-runs addOrRefreshAdvHeader (8012), and login, logout and
     * younger-mode changes force a reload of info-stream pages (50000001).
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.xx.reader.all.adv":
                    // 刷新广告 banner
                    mHandler.sendEmptyMessage(8012);
                    break;
                case "com.xx.reader.login.out":
                case "com.xx.reader.loginok":
                case "broadcast_younger_mode_change":
                    // 重新请求页面
                    mHandler.sendEmptyMessage(50000001);
                    break;
            }
        }
    };


    /**
     * Maps the page name to the banner ad position. The featured page gets an empty string and so
     * no banner; a null or unknown name gets the default position.
     */
    private String getBannerAdvPosition() {
        String pageName = getPageName();

        if ("pn_feed_boy".equals(pageName)) {
            return "103965";
        }
        if ("pn_feed_girl".equals(pageName)) {
            return "103973";
        }
        if ("pn_feed_publish".equals(pageName)) {
            return "103981";
        }
        if ("pn_featured_feed".equals(pageName)) {
            return "";
        }
        return "103170";
    }

    /**
     * Reads the page name from the Bundle stored under key_data in the hash arguments. It returns
     * null when the arguments, the bundle or the name are missing or empty, which is why callers
     * compare with the literal on the left.
     */
    private String getPageName() {
        if (getHashArguments() == null || getHashArguments().get("key_data") == null) {
            return null;
        }
        android.os.Bundle statBundle = (android.os.Bundle) getHashArguments().get("key_data");
        if (statBundle == null || TextUtils.isEmpty(statBundle.getString("KEY_JUMP_PAGENAME"))) {
            return null;
        }
        return statBundle.getString("KEY_JUMP_PAGENAME");
    }

    /**
     * Preference code passed to the FeedHeadAdv constructor: 1, 2 or 3 for the boy, girl and
     * publish pages, otherwise -1.
     */
    private int getPreference() {
        String pageName = getPageName();

        if ("pn_feed_boy".equals(pageName)) {
            return 1;
        }
        if ("pn_feed_girl".equals(pageName)) {
            return 2;
        }
        if ("pn_feed_publish".equals(pageName)) {
            return 3;
        }
        return -1;
    }

    /**
     * Removes the backdrop. The cast requires the root view to be an ExtraDrawRelativeLayout, as
     * refreshGaussBg does too.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @UiThread
    private void hideGaussBg() {
        Logger.i(TAG, "hideGaussBg");
        ((ExtraDrawRelativeLayout) mRootView).setExtraDrawable(null);
    }

    /**
     * Reports the first ad as shown at position 0, then sets a page-change listener that reports
     * each page as it is selected. A failure in the first report is printed and does not stop the
     * listener from being set. Each call replaces the listener, which holds the list passed in
     * that call.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void statBannerAdvExposure(final String pos, final List<Advertisement> advs) {
        if (advs == null || advs.size() <= 0) {
            return;
        }
        try {
            StatData data = new StatData();
            data.setDataType("jump");
            data.setDataType("aid");
            data.setDid(String.valueOf(advs.get(0).getId()));
            data.setPos(0);
            String title = advs.get(0).getExtraInfo();
            // TextUtils.isEmpty also covers null, so the reported UI name is never null.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            data.setUiName(title);
            StatManager.reportShowWithStat(data, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (banner == null) {
            return;
        }
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int len = advs.size();
                if (len <= 0) {
                    return;
                }
                StatData data = new StatData();
                data.setDataType("jump");
                data.setDataType("aid");
                // Page indexes can run past the list. position % len wraps them onto it: with 3
                // ads, page 7 reports ad 1.
                data.setDid(String.valueOf(advs.get(position % len).getId()));
                String title = advs.get(position % len).getExtraInfo();
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
                data.setUiName(title);
                data.setPos(position % len);
                StatManager.reportShowWithStat(data, FeedRPFragment.this);
            }
        });
    }


    /**
     * Fills the whole canvas with the translucent cover, then draws two strips that fade from
     * transparent to the opaque cover color. One strip covers the right 37% of the width, the
     * other the bottom 57% of the height. Example: on a 300x186 canvas the right strip spans x
     * 189..300 and the bottom strip spans y 79.98..186. It reuses the drawRect and gaussPaint
     * fields.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void drawGaussEdges(int coverColorAlpha, int coverColor, Canvas d) {
        d.drawColor(coverColorAlpha);
        final float edgeRatio = 0.37f;
        final float hEdgeRatio = 0.57f;
        float r = d.getWidth() * edgeRatio;
        float hr = d.getHeight() * hEdgeRatio;

        drawRect.set(d.getWidth() - r, 0, d.getWidth(), d.getHeight());
        // Both points share the same y, so the gradient runs left to right. CLAMP holds the end
        // colors beyond the strip.
        LinearGradient lineGRadiant1 = new LinearGradient(drawRect.left, drawRect.top, drawRect.right, drawRect.top,
                ColorUtils.setAlphaComponent(coverColor, 0), coverColor, Shader.TileMode.CLAMP);
        gaussPaint.setShader(lineGRadiant1);
        d.drawRect(drawRect, gaussPaint);

        drawRect.set(0, d.getHeight() - hr, d.getWidth(), d.getHeight());
        // Both points share the same x, so this gradient runs top to bottom and the lower edge is
        // fully covered.
        LinearGradient lineGRadiant2 = new LinearGradient(drawRect.left, drawRect.top, drawRect.left, drawRect.bottom,
                ColorUtils.setAlphaComponent(coverColor, 0), coverColor, Shader.TileMode.CLAMP);
        gaussPaint.setShader(lineGRadiant2);
        d.drawRect(drawRect, gaussPaint);
    }

    /**
     * Called from onUpdateEnd, before the base class finishes. A FeedBasePage that is not a free
     * tab gets the banner header. On a free tab, an existing banner is hidden instead.
     */
    private void initFeedBannerCard() {
        if (getActivity() == null || mXListView == null) {
            return;
        }
        final NativeBasePage holdPage = mHoldPage;
        if (holdPage != null && holdPage instanceof FeedBasePage) {
            if (!((FeedBasePage) holdPage).isFreeTab()) {
                addOrRefreshAdvHeader();
                return;
            }
            if (banner != null) {
                banner.hide();
            }
        }
        // 查找 banner 卡片
        List<BaseCard> cards = mHoldPage.getCards();
        for (int i = 0; i < cards.size() && !(cards.get(i) instanceof FeedBannerCard); i++) {
        }
    }

    /**
     * Draws the cached blur for the current banner URL, bounded by gaussRect, as the root view's
     * extra drawable. onScroll moves gaussRect so the backdrop follows the header.
     */
    @UiThread
    private void refreshGaussBg() {
        if (TextUtils.isEmpty(curBannerImgUrl)) {
            return;
        }
        final Drawable draw = bannerGaussCache.get(curBannerImgUrl);
        // A miss, for example after LRU eviction or a theme change, logs and leaves the current
        // backdrop as it is.
        if (draw == null) {
            Logger.e(TAG, YWStringUtil.concat("refreshGaussBg | cannot find url(", curBannerImgUrl, ") in cache"));
            return;
        }
        Logger.i(TAG, YWStringUtil.concat("refreshGaussBg | show gauss(", curBannerImgUrl, ") in ", gaussRect.toString()));
        draw.setBounds(gaussRect);
        ((ExtraDrawRelativeLayout) mRootView).setExtraDrawable(draw);
    }

    /**
     * 确定是否展示提示bar
     */
    private void sendVisibleBroadcast(boolean visible) {
        if (mPageName == null) {
            mPageName = getPageName();
        }
        if (TextUtils.isEmpty(mPageName)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("push_bar_visible", visible);
        if ("pn_feed_boy".equalsIgnoreCase(mPageName)) {
            intent.setAction(Constant.actionBoyPushBar);
        } else if ("pn_feed_girl".equalsIgnoreCase(mPageName)) {
            intent.setAction(Constant.actionGirlPushBar);
        } else {
            return;
        }
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(intent);
    }

    @Override
    public IStat getParentStat() {
        return null;
    }

    /**
     * 清理毛玻璃背景缓存
     */
    public void clearGaussCache() {
        bannerGaussCache.evictAll();
    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Autoplay runs only when scrolling stops, not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    autoPlayVideo(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The observer's listener gets every scroll event before this fragment's own
                // handling.
                if (fragCreateObserver != null) {
                    final ListViewScrollListener scrollListener = fragCreateObserver.getScrollListener(FeedRPFragment.this);
                    if (scrollListener != null) {
                        scrollListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, FeedRPFragment.this);
                    }
                }
                // Saved for autoPlayVideo, which runs later when scrolling goes idle.
                visibleCount = visibleItemCount;

                if (banner != null) {
                    // The banner loops only while the tab is shown, the top row is in view and the
                    // banner reports it can loop.
                    if (isVisibleToUser && firstVisibleItem <= 0 && banner.canLoop()) {
                        banner.startLoop();
                    } else {
                        banner.stopLoop();
                    }
                }

                /***
                 * 分页读取逻辑
                 * **/
                final NativeBasePage holdPage = mHoldPage;
                if (holdPage != null) {
                    if (holdPage instanceof FeedPageWithInfoStream) {
                        // Paging needs load mode 1 with auto load-more enabled. lastItem is the
                        // number of rows below the visible window: with 20 rows, first 15 and 4
                        // visible, it is 1, so the load starts. A list of 3 rows or fewer loads at
                        // any position, and lastItem >= 0 filters out negative values.
                        if (Config.UserConfig.getInfoStreamLoadMode(getActivity()) == 1 && !CommonConfig.isAutoLoadMoreDisabled()) {
                            final int lastItem = totalItemCount - firstVisibleItem - visibleItemCount;
                            if (mHoldPage.getCards().size() > 0) {
                                if ((totalItemCount <= 3 || (lastItem <= 3 && lastItem >= 0)) && ready2AddMore) {
                                    if (isVisibleToUser) {
                                        // The gate is closed before onLoadMore, so scroll events
                                        // that arrive during the request start no second load.
                                        mXListView.startLoadMore();
                                        // 阻止此函数未执行完毕又调用此函数。执行完毕会在onHandleNewData中进行改变ready2AddMore状态
                                        ready2AddMore = false;
                                        onLoadMore();
                                    }
                                }
                            }
                        }
                    }
                }

                // The push bar and backdrop logic below only apply to pages with a banner.
                if (banner == null) {
                    return;
                }
                // True exactly when row 2 is on screen: first 1 with 2 visible shows rows 1..2 and
                // gives true, while first 0 with 2 visible shows rows 0..1 and gives false.
                boolean visible = isVisibleToUser && firstVisibleItem <= 2 && (visibleItemCount + firstVisibleItem) >= 3;
                sendVisibleBroadcast(visible);

                // While the first row is at the top, the backdrop's top follows that row's top,
                // which goes negative as it scrolls up. Once the first row leaves the screen, the
                // backdrop is hidden.
                if (firstVisibleItem == 0) {
                    View headFirst = view.getChildAt(0);
                    gaussRect.offsetTo(0, headFirst.getTop());
                    refreshGaussBg();
                } else {
                    hideGaussBg();
                }
            }
        };
    }

    /**
     * After a theme change the adapter is set again so rows are rebuilt. The blur cache is cleared
     * because the cover color is read from resources at blur time, and the old backdrop is hidden.
     */
    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                if (mAdapter != null) {
                    mXListView.setAdapter(mAdapter);
                }
                clearGaussCache();
                hideGaussBg();
            }
        };
    }

    /**
     * Dispatches on KEY_ACTION. Several actions can match one bundle, because the checks are
     * separate if statements, not an else-if chain.
     */
    @Override
    public void doFunction(android.os.Bundle bundle) {
        String actionType = bundle.getString("KEY_ACTION");
        if (actionType != null) {
            if (actionType.equals("action_feed_recommend_info_flow_remove")) {
                Object object = null;
                // Only a FeedInfoStreamSingleBookCard is accepted as the card to remove; otherwise
                // object stays null and nothing is removed.
                if (bundle.getSerializable("object") instanceof FeedInfoStreamSingleBookCard) {
                    object = bundle.getSerializable("object");
                }
                if (mHoldPage != null && mHoldPage.getCards() != null) {
                    List<BaseCard> cards = mHoldPage.getCards();
                    for (int i = 0; i < cards.size(); i++) {
                        // Cards are matched by identity, and the first match is removed.
                        if (cards.get(i) == object && object != null) {
                            mHoldPage.getCards().remove(i);
                            break;
                        }
                    }
                    List<BaseCard> baseCards = mHoldPage.getCards();
                    // Refresh cards are trimmed from both ends. Example: [A,R,B,R] drops index 3
                    // and then index 1, leaving [A,B]. len is read before the first removal, so
                    // len > 2 makes sure index 1 still exists: [A,R] becomes [A] and the second
                    // check is skipped.
                    if (baseCards.size() > 1) {
                        int len = baseCards.size();
                        BaseCard secondBook = baseCards.get(1);
                        BaseCard lastBook = baseCards.get(len - 1);
                        if (lastBook instanceof FeedRecommendRefreshCard) {
                            baseCards.remove(len - 1);
                        }
                        if (secondBook instanceof FeedRecommendRefreshCard && len > 2) {
                            baseCards.remove(1);
                        }
                    } else {
                        // With one card or none, message 500003 is sent after 500 ms.
                        // handleMessageImp here does not match it, so it goes to the base class.
                        Message msg = Message.obtain();
                        msg.what = 500003;
                        if (mHandler != null) {
                            mHandler.sendMessageDelayed(msg, 500);
                        }
                    }
                    mAdapter.setPage(mHoldPage);
                    // The adapter is set again when refreshCards reports true or when none is
                    // attached; otherwise a plain notify is enough.
                    if (mAdapter.refreshCards() || mXListView.getAdapter() == null) {
                        mXListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        }

        // 接收card添加消息
        if (!TextUtils.isEmpty(actionType) && actionType.equals("action_feed_recommend_add_card")) {
            String type = bundle.getString("function_type");
            int position = bundle.getInt("cardPosition", -1);
            String json = bundle.getString("book_date", "");
            List<BaseCard> cards = mHoldPage.getCards();
            if ("PARA_TYPE_ADD_CARD".equals(type) && !TextUtils.isEmpty(json) && position >= 0 && position < cards.size()) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    JSONArray dataList = obj.optJSONArray("dataList");
                    if (dataList != null && dataList.length() > 0) {
                        JSONObject data = dataList.optJSONObject(0);
                        if (data != null) {
                            // The cast requires the neighbor card's bound page to be a
                            // FeedBasePage.
                            BaseCard card = CardBuilder.build(
                                    ((FeedBasePage) cards.get(position).getBindPage()),
                                    data);
                            // Only FeedBaseCard results get the page's listener and are inserted;
                            // any other card is dropped.
                            if (card instanceof FeedBaseCard) {
                                ((FeedBaseCard) card).setEventListener(mHoldPage.getEventListener());
                                ((FeedBaseCard) card).setShowDivider(false);
                                ((FeedBaseCard) card).isClickEnable = true;
                                mHoldPage.getCards().add(Math.max(position + 1, 0), card);
                                mHandler.sendEmptyMessageDelayed(10000508, 100);
                            }

                        }
                    }
                }
            }
        }

        // Both title-card outcomes go through the handler: 50000003 rebinds or notifies, and
        // 50000002 shows a network failure toast.
        if (actionType != null && actionType.equals("action_feed_recommend_title_card_refresh")) {
            mHandler.obtainMessage(50000003).sendToTarget();
        }

        if (actionType != null && actionType.equals("action_feed_recommend_title_card_refresh_error")) {
            mHandler.obtainMessage(50000002).sendToTarget();
        }

        // These actions only set flags; the work runs later in onFragmentResume or
        // doRookieGiftRefresh.
        if (!TextUtils.isEmpty(actionType) && actionType.equals("action_infostream_refresh")) {
            mIsNeedRefreshInfostream = true;
        }

        if (!TextUtils.isEmpty(actionType) && actionType.equals("action_feed_login_question_refresh")) {
            mQual = bundle.getString("jumpQual");
            isfromLoginQuestion = true;
        }
        if (!TextUtils.isEmpty(actionType) && actionType.equals("action_feed_unlogin_question_refresh")) {
            mQual = bundle.getString("jumpQual");
            isfromUnloginQuestion = true;
        }
    }

    /**
     * Applies the immersive top padding to the root view.
     */
    @Override
    protected void doImmersive() {
        if (mRootView != null) {
            mRootView.setPadding(0, topPadding, 0, 0);
        }
    }

    /**
     * Acts once after a successful rookie gift refresh that followed the unlogin question, and
     * clears the flag first. Users past 30 days, counted by login or unlogin days or by install
     * days, get a reload with a toast. Others are sent to mQual, and isfromUnloginQuestionBack
     * makes onFragmentResume reload when they return. Example: 5 login days and 40 install days
     * take the toast path.
     */
    @Override
    public void doRookieGiftRefresh(boolean add, boolean success) {
        super.doRookieGiftRefresh(add, success);
        if (success && isfromUnloginQuestion) {
            isfromUnloginQuestion = false;
            if (Config.UserConfig.getLoginDayCount() > 0) {
                if (Config.UserConfig.getLoginDayCount() > 30 || Config.UserConfig.getInstallDayCount() > 30) {
                    // Posted to the handler, so the reload runs after this callback returns.
                    mHandler.post(() -> refreshWithNewUserToast());
                } else {
                    try {
                        isfromUnloginQuestionBack = true;
                        URLCenter.excuteURL(getFromActivity(), mQual);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (Config.UserConfig.getUnloginDayCount() > 30 || Config.UserConfig.getInstallDayCount() > 30) {
                    mHandler.post(() -> refreshWithNewUserToastAlt());
                } else {
                    try {
                        isfromUnloginQuestionBack = true;
                        URLCenter.excuteURL(getFromActivity(), mQual);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds page stats from the key_data bundle; returns null when the arguments or the bundle
     * are missing.
     */
    @Override
    public IStatInfo getStatInfo() {
        android.os.Bundle bundle = null;
        PageStatInfo pageStatInfo = null;
        if (getHashArguments() != null && getHashArguments().get("key_data") != null) {
            bundle = (android.os.Bundle) getHashArguments().get("key_data");
            if (bundle == null) {
                return null;
            } else {
                pageStatInfo = new PageStatInfo(bundle);
            }
        }
        return pageStatInfo;
    }

    /**
     * Runs the message ids posted in this file; any other id goes to the base class.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 10000508:
                if (mAdapter != null) {
                    mAdapter.refreshCards();
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            case 8012:
                addOrRefreshAdvHeader();
                return true;
            case 50000001:
                // Forced reload for info-stream pages, requested by the login, logout and
                // younger-mode broadcasts.
                if (mHoldPage != null && mHoldPage instanceof FeedPageWithInfoStream) {
                    refreshWithoutPulldown(true, true, true);
                }
                return true;
            case 50000003:
                // Same rule as doFunction: set the adapter if none is attached, otherwise notify.
                if (mXListView.getAdapter() == null) {
                    mXListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            case 50000002:
                ReaderToast.makeText(getActivity(), "网络连接失败，请稍后再试", 1).show();
                return true;
            case MW_REFRESH_BANNER_GAUSS_BG:
                refreshGaussBg();
                return true;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Below API 19 a zero-height footer view is added first. Then the stream footer is installed
     * and pull-to-load is enabled with last-item auto load off; load-more here is started from
     * onScroll.
     */
    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        if (android.os.Build.VERSION.SDK_INT < 19) {
            View empty = new HookView(getContext());
            empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            mXListView.addFooterView(empty);
        }
        // 上滑加载
        FeedSteamFoot feedSteamFoot = new FeedSteamFoot(getActivity());
        mXListView.setPullLoadEnable(true);
        mXListView.setXListFooter(feedSteamFoot);
        mXListView.setmIsAutoLoadMoreInLastItem(false);
    }

    @Override
    protected void initNextPageBundle(Bundle b) {
        // Marks the request built for the next page as an info-stream next-page load.
        b.putBoolean("INFO_STEAM_NEED_LOAD", true);
        b.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The pull-down view gets the same top padding as the immersive root.
        mPullDownView.setmBannerPaddingTop(topPadding);
    }

    @Override
    protected void loadPage() {
        // The banner header is added or refreshed before the base load starts.
        addOrRefreshAdvHeader();
        super.loadPage();
    }

    /**
     * Immersive mode needs a banner header in the list. The featured page is never immersive.
     */
    @Override
    public boolean needImmersive() {
        if (("pn_featured_feed").equals(getPageName())) {
            return false;
        }
        if (mXListView.getHeaderViewsCount() > 0 && banner != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets this page's identity for UI statistics, resets the rookie refresh flag to 0, and
        // listens for rookie updates.
        UIElementIdentify.setPageIdentify(this, "com.qq.reader.module.feed.subtab.bgp.FeedBGPFragment");
        Config.UserConfig.setRookieRefreshFlag(0);
        addRookieUpdateListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Receivers are registered before the view is built. A failure is printed and the view is
        // still created.
        try {
            if (getActivity() != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.xx.reader.all.adv");
                filter.addAction("broadcast_younger_mode_change");
                filter.addAction("com.xx.reader.login.out");
                filter.addAction("com.xx.reader.loginok");
                getActivity().registerReceiver(broadcastReceiver, filter);

                if (mNetworkChangeReceiver == null) {
                    mNetworkChangeReceiver = new NetworkChangeReceiver(this, getActivity());
                }
                mNetworkChangeReceiver.register();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onCreateView. The catch absorbs the error Android
        // throws when unregistering a receiver that was never registered.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
                if (mNetworkChangeReceiver != null) mNetworkChangeReceiver.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        final NativeBasePage holdPage = mHoldPage;
        if (holdPage != null) {
            List<BaseCard> cards = holdPage.getCards();
            for (int i = 0; i < mHoldPage.getCards().size(); i++) {
                if (cards.get(i).getCardRootView() != null) {
                    currPlayer = (VideoPlayerView) cards.get(i).getCardRootView().findViewById(R.id.play_view);
                    if (currPlayer != null && currPlayer.isPlaying()) {
                        currPlayer.pause();
                        isDisplay = false;
                        isPause = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (mIsNeedRefreshInfostream) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
        mIsNeedRefreshInfostream = false;
        addOrRefreshAdvHeader();
        final NativeBasePage holdPage = mHoldPage;
        if (holdPage != null) {
            if (holdPage instanceof FeedRecommendPage) {
                if (!TextUtils.isEmpty(Config.FeedRecommendConfig.getRefreshTag())) {
                    this.refreshWithoutPulldown(false);
                }
            }
            List<BaseCard> cards = holdPage.getCards();
            for (int i = 0; i < mHoldPage.getCards().size(); i++) {
                if (cards.get(i) instanceof FeedMultiVideoCard) {
                    if (((FeedMultiVideoCard) cards.get(i)).hasPlayingVideo()) {
                        View childView = ((RecyclerView) cards.get(i).getCardRootView().findViewById(com.xx.pay.R.id.recycler)).getLayoutManager().findViewByPosition(((FeedMultiVideoCard) cards.get(i)).getPlayingPosition());
                        if (childView != null) {
                            currPlayer = (VideoPlayerView) childView.findViewById(R.id.play_view);
                            if (currPlayer != null && !currPlayer.isPlaybackCompleted() && !currPlayer.isPlaying()) {
                                currPlayer.restart();
                                isDisplay = true;
                                isPause = false;
                                break;
                            }
                        }
                    } else {
                        if (cards.get(i).getCardRootView() != null) {
                            currPlayer = (VideoPlayerView) cards.get(i).getCardRootView().findViewById(R.id.play_view);
                            if (currPlayer != null && !currPlayer.isPlaybackCompleted() && !currPlayer.isPlaying()) {
                                currPlayer.restart();
                                isDisplay = true;
                                isPause = false;
                                break;
                            }
                        }
                    }
                } else {
                    if (cards.get(i).getCardRootView() != null) {
                        currPlayer = (VideoPlayerView) cards.get(i).getCardRootView().findViewById(R.id.play_view);
                        if (currPlayer != null && !currPlayer.isPlaybackCompleted() && !currPlayer.isPlaying()) {
                            currPlayer.restart();
                            isDisplay = true;
                            isPause = false;
                            break;
                        }
                    }
                }

            }
            // currPlayer may be one examined in this pass or an earlier one; its controller
            // resumes either way.
            if (currPlayer != null) {
                currPlayer.getController().onResume();
            }

        }
        // Returning from a question page clears both flags, then forces a reload.
        if (isfromLoginQuestion || isfromUnloginQuestionBack) {
            isfromLoginQuestion = false;
            isfromUnloginQuestionBack = false;
            preparePullDownUpdate();
            refreshWithoutPulldown(true, isForceRequestNetwork, true);
        }
    }

    /**
     * A load-more page is appended; any other page replaces the held page. The gate is reopened in
     * both cases. For FeedInfoStreamPage the result is its own data flag and the base handler is
     * skipped.
     */
    @Override
    protected boolean onHandleNewData(NativeCommonServerPage page, boolean isAutoPullDownRefresh) {
        if (page.isLoadMorePage()) {
            mHoldPage.addMore(page);
        } else {
            mHoldPage.copyFrom(page);
        }

        ready2AddMore = true;
        if (page instanceof FeedInfoStreamPage) {
            if (!ready2AddMore) {
                ready2AddMore = true;
            }
            return ((FeedInfoStreamPage) page).getHasData();
        }
        return super.onHandleNewData(page, isAutoPullDownRefresh);
    }

    @Override
    public void onLogin() {
        // Login and logout both prepare the pull-down state, then reload the list without the
        // pull-down gesture.
        super.onLogin();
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
    public void onNetworkChange(VideoPlayerView.NetworkStatus networkStatus) {
        if (isDisplay && VideoPlayerManager.getInstance().getCurrentPlayer() != null) {
            VideoPlayerView video = VideoPlayerManager.getInstance().getCurrentPlayer();
            switch (networkStatus) {
                case NOT_CONNECTED:
                    HookToast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                    break;
                case CONNECTED_WIFI:
                    video.restart();
                    video.setNetWorkCurrentState(VideoPlayerView.NetworkStatus.CONNECTED_WIFI);
                    break;
                case CONNECTED_4G:
                    if (video.getController() != null) {
                        video.setNetWorkCurrentState(VideoPlayerView.NetworkStatus.CONNECTED_4G);
                        HookToast.makeText(getActivity(), "此前为非Wi-Fi环境, 请注意流量消耗", Toast.LENGTH_LONG).show();
                        if (video.isPlaying() || video.isPlaybackCompleted()) {
                            video.getController().setAllow4G(true);
                            video.restart();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSwipe(int type) {
    }

    @Override
    public void onSwipeEnd() {
        if (banner != null) {
            banner.startLoop();
            statBannerAdvExposure(bannerAdvPos, advList);
        }
    }

    @Override
    public void onSwipeStart() {
        if (banner != null) {
            banner.stopLoop();
        }
    }

    @Override
    public void onUpdate() {
        // Resets the rookie refresh flag to 0 on every update, as onCreate does.
        super.onUpdate();
        Config.UserConfig.setRookieRefreshFlag(0);
    }

    @Override
    public void onUpdateEnd() {
        // Banner setup runs before the base class finishes the update.
        initFeedBannerCard();
        super.onUpdateEnd();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ad position is computed once the view exists. Before this it is null, so
        // addOrRefreshAdvHeader returns early.
        bannerAdvPos = getBannerAdvPosition();
    }

    @Override
    public void showFailedPage(NativeCommonServerPage page) {
        // Reopens the load-more gate so a failed page does not block paging.
        ready2AddMore = true;
        super.showFailedPage(page);
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
    }

    /**
     * 该TAB展示和不展示的时候回调
     */
    @Override
    protected void visibleStatChanged(boolean visible) {
        // Loops and reports the banner while the tab is shown and stops it when hidden. The
        // push-bar broadcast is sent either way.
        super.visibleStatChanged(visible);
        if (visible) {
            if (banner != null) {
                banner.startLoop();
                statBannerAdvExposure(bannerAdvPos, advList);
            }
        } else {
            if (banner != null) {
                banner.stopLoop();
            }
        }
        sendVisibleBroadcast(visible);
    }

    /**
     * Kept as a field so the same instance is both set and added on the banner.
     */
    private final EventReceiver<Object> bannerEventReceiver = (eventId, arg) -> {
        onBannerEvent(eventId, arg);
    };

    /**
     * LruCache's default sizeOf counts each entry as 1, so it holds up to 10 blurred images keyed
     * by banner URL.
     */
    private final LruCache<String, Drawable> bannerGaussCache = new LruCache<>(10);
    /**
     * Shared by both strips in drawGaussEdges; each strip replaces the shader.
     */
    private final Paint gaussPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by drawGaussEdges for each strip.
     */
    private final RectF drawRect = new RectF();
    /**
     * Backdrop bounds of 284x186 dp. onScroll moves only its top, and refreshGaussBg applies it to
     * the drawable.
     */
    private final Rect gaussRect = new Rect(0, 0, YWCommonUtil.dpToPx(284F), YWCommonUtil.dpToPx(186F));
    /**
     * Null until the first banner image arrives; refreshGaussBg does nothing while it is empty.
     */
    private String curBannerImgUrl = null;
}
