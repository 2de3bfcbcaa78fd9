/*
 * Drives a bottom strip that shows one of three children at a time: a default view, a VIP guide,
 * or an ad layout that advHandler fills. Updates come from paging checks in updateAdByPaging or
 * from a self-rescheduling timer message on handler, and a cool-down message returns to whichever
 * of the two the ad config selects. isLoading and hasAdData let only one load run at a time and
 * render each loaded ad at most once, after which the next ad is prefetched. Outside code drives
 * the view by posting messages to getMsgHandler().
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.ad.AdReportUtils;
import com.qq.reader.ad.AdvManager;
import com.qq.reader.ad.dataprovider.ADVipGuideInfo;
import com.qq.reader.ad.handle.IAdvHandler;
import com.qq.reader.ad.handle.NewSelfRenderingHandler;
import com.qq.reader.ad.listener.ADLoadListener;
import com.qq.reader.ad.listener.ADRenderListener;
import com.qq.reader.ad.module.ADConfigInfo;
import com.qq.reader.ad.utils.AdBottomViewLogger;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.readerui.view.ThemeRelativeLayout;
import com.tencent.util.WeakReferenceHandler;
import com.ixlefen.cooperate.adsdk.view.AdLayout;

public class BottomAdView extends ThemeRelativeLayout implements Handler.Callback {

    private Activity activity;
    private View defaultView;

    /**
     * Source of ads and config; the load, render and timing paths return early while it is null.
     */
    IAdvHandler advHandler = null;
    AdLayout adLayout;
    private ViewGroup vipGuideView;
    private TextView vipGuideText;

    /**
     * AdViewClickListener posts its VIP pay message here, and only when this is non-null.
     */
    WeakReferenceHandler clickHandler;
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    //是否正在发广告请求
    private volatile boolean isLoading = false;

    //是否已有广告数据
    private volatile boolean hasAdData = false;

    /**
     * Cleared when the cool-down message arrives; while true, paging and timing updates only
     * choose between the VIP guide and the default view.
     */
    private volatile boolean isAdCoolingDown = false;

    /**
     * Delay between timed refreshes; starts at 10000 and is replaced by the config interval in
     * seconds times 1000 whenever that interval is positive.
     */
    private int refreshIntervalMs = 10000;
    /**
     * Read only when cool-down ends in timing mode; false stops the timer loop from restarting
     * there.
     */
    private boolean timingEnabled = true;

    public BottomAdView(Context context) {
        super(context);
    }

    public BottomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An ad counts as showing only when the layout is visible and holds a first child, so a
     * visible empty container does not count.
     */
    private boolean isAdLayoutShowing() {
        return adLayout != null && adLayout.getVisibility() == VISIBLE && adLayout.getChildAt(0) != null;
    }

    private boolean hasPendingRefresh() {
        // 10000516: 按时间刷新广告的消息
        return handler != null && handler.hasMessages(10000516);
    }

    /**
     * Needs both the manager's flag and non-null guide info; showVipGuideAd repeats this test
     * before it changes anything.
     */
    private boolean shouldShowVipGuide() {
        ADVipGuideInfo vipGuideInfo = AdvManager.getInstance().getVipGuideInfoFor(advHandler);
        return AdvManager.getInstance().shouldShowVipGuide(advHandler) && vipGuideInfo != null;
    }

    //是否按间隔时间来展示广告
    private boolean isTimingRefreshMode() {
        ADConfigInfo adConfigInfo = getAdConfigInfo();
        return adConfigInfo != null && adConfigInfo.getRefreshType() == 1;
    }

    private boolean isVipGuideShowing() {
        return vipGuideView != null && vipGuideView.getVisibility() == VISIBLE;
    }

    /**
     * 请求广告，会根据参数决定获取广告数据之后，是否去展示
     */
    private void loadAdAndShow(boolean showAfterLoad) {
        if (activity == null || advHandler == null) {
            return;
        }

        // A call made while a request is in flight is dropped, and so is its request to show.
        if (isLoading) {
            AdBottomViewLogger.logInfo("BottomAdView.loadAdDataAndShow() -> 已经有广告正在请求了...");
            return;
        }

        // Cached data is not reloaded; it is rendered now only if the caller asked to show,
        // otherwise kept for later.
        if (hasAdData) {
            AdBottomViewLogger.logInfo("BottomAdView.loadAdDataAndShow() -> 已经有广告数据了");
            if (showAfterLoad) {
                AdBottomViewLogger.logInfo("BottomAdView.loadAdDataAndShow() -> 已经有广告数据了，渲染广告");
                renderAd();
            }
            return;
        }

        AdBottomViewLogger.logInfo("BottomAdView.loadAdDataAndShow() -> start load ad...");
        // Set before loadAd because a callback that runs synchronously resets it, whereas setting
        // it afterwards would leave it stuck true.
        isLoading = true;

        advHandler.loadAd(activity, new ADLoadListener() {
            @Override
            public void onLoadFail(String s) {
                AdBottomViewLogger.logError("BottomAdView.loadAdDataAndShow() -> onLoadError(), errMsg=" + s);
                isLoading = false;
                hasAdData = false;
            }

            @Override
            public void onLoadSuccess() {
                AdBottomViewLogger.logInfo("BottomAdView.loadAdDataAndShow() -> onNoNeedLoad()");
                isLoading = false;
                // With showAfterLoad false the cached ad waits until a later loadAdAndShow(true)
                // renders it.
                hasAdData = true;

                if (showAfterLoad) {
                    renderAd();
                }
            }
        }, null);
    }

    /**
     * Gives the button white text on a 36-radius blue shape, a darker blue in night mode, and
     * passes the night flag to setPageTurning.
     */
    private void applyAdButtonStyle(NewSelfRenderingHandler newSelfRenderingHandler) {
        if (advHandler != null) {
            ColorDrawableUtils.ShapeDrawableBuilder builder = new ColorDrawableUtils.ShapeDrawableBuilder();
            if (!NightModeConfig.isNightMode) {
                //正常状态
                newSelfRenderingHandler.setButtonStyle(Color.parseColor("#FFFFFFFF"), builder.setCornerRadius(36).setSolidColor(Color.parseColor("#FF3399FF")).build());
            } else {//夜间模式
                newSelfRenderingHandler.setButtonStyle(Color.parseColor("#FFFFFFFF"), builder.setCornerRadius(36).setSolidColor(Color.parseColor("#477db3")).build());
            }

            newSelfRenderingHandler.setPageTurning(NightModeConfig.isNightMode);
        }
    }

    private void renderAd() {
        // When the handler cannot render or no data is cached, nothing is shown, but the prefetch
        // below still runs.
        if (advHandler != null && advHandler.canRender()) {
            if (hasAdData) {
                //有缓存的广告数据时，进行广告渲染
                removeAdView();
                showAdView();
                advHandler.setRenderListener(new ADRenderListener() {
                    @Override
                    public void onRenderFail(String s) {
                    }
                });
                advHandler.render();

                // The cached ad is used up, so the prefetch below starts a new request instead of
                // returning early.
                hasAdData = false;

                //曝光上报
                AdReportUtils.reportCustom(advHandler, "event_p41", "bottom", adLayout);
            }

        }
        AdBottomViewLogger.logInfo("BottomAdView.renderAd() -> 渲染结束，去请求新广告");
        // showAfterLoad is false here, so this call cannot render again and recurse; if data is
        // still cached because rendering was skipped, it only logs and returns.
        loadAdAndShow(false);
    }

    private void removeAdView() {
        if (adLayout != null) {
            advHandler.setAdContainer(adLayout);
        }
    }

    /**
     * Each of the three show methods makes one child visible and the other two GONE, skipping any
     * child that is null.
     */
    private void showAdView() {
        AdBottomViewLogger.logInfo("BottomAdView.setDefaultViewVisible() -> 显示固底广告");
        if (defaultView != null) {
            defaultView.setVisibility(GONE);
        }

        if (vipGuideView != null) {
            vipGuideView.setVisibility(GONE);
        }

        if (adLayout != null) {
            adLayout.setVisibility(VISIBLE);
        }
    }

    private void showDefaultView() {
        AdBottomViewLogger.logInfo("BottomAdView.setDefaultViewVisible() -> 显示默认View");

        if (defaultView != null) {
            defaultView.setVisibility(VISIBLE);
        }

        if (vipGuideView != null) {
            vipGuideView.setVisibility(GONE);
        }

        if (adLayout != null) {
            adLayout.setVisibility(GONE);
        }
    }


    private void showVipGuideView() {
        AdBottomViewLogger.logInfo("BottomAdView.setDefaultViewVisible() -> 显示会员引导");

        if (defaultView != null) {
            defaultView.setVisibility(GONE);
        }

        if (vipGuideView != null) {
            vipGuideView.setVisibility(VISIBLE);
        }

        if (adLayout != null) {
            adLayout.setVisibility(GONE);
        }
    }


    /**
     * When the guide should not show, nothing changes and the previous view stays; vipGuideText
     * must be set whenever the guide is shown.
     */
    private void showVipGuideAd() {
        ADVipGuideInfo vipGuideInfo = AdvManager.getInstance().getVipGuideInfoFor(advHandler);
        if (AdvManager.getInstance().shouldShowVipGuide(advHandler) && vipGuideInfo != null) {
            //需要展示会员引导且存在会员信息时，展示会员引导
            showVipGuideView();
            vipGuideText.setText(vipGuideInfo.getGuideText());
            AdReportUtils.reportCustom(advHandler, "ad_shown", "vipopen", adLayout);
        }
    }


    private void scheduleRefresh() {
        // At most one timed refresh is queued; a call while one is pending keeps the existing
        // delay instead of restarting it.
        if (!hasPendingRefresh()) {
            handler.sendEmptyMessageDelayed(10000516, refreshIntervalMs);
        }
    }

    /**
     * Removing the queued message ends the timer loop, because only a handled timed refresh
     * schedules the next one.
     */
    private void cancelRefresh() {
        if (hasPendingRefresh()) {
            handler.removeMessages(10000516);
        }
    }

    private void updateAdByPaging() {
        if (activity == null || advHandler == null) {
            AdBottomViewLogger.logInfo("BottomAdView.updateAdByPaging() -> act==null||advHandler==null");
            return;
        }

        // Returning here also skips cancelRefresh, so a pending timed refresh survives cool-down.
        if (isAdCoolingDown) {
            updateByAdClose();
            return;
        }

        //按翻页刷新时不需要再按时间刷新
        cancelRefresh();

        // When paging allows a refresh, the view is always replaced: the guide if it is needed,
        // otherwise a newly loaded ad.
        boolean canRefresh = advHandler.canRefreshByPaging();
        if (canRefresh) {
            AdBottomViewLogger.logInfo("BottomAdView.updateAdByPaging() -> 满足翻页条件");
            if (shouldShowVipGuide()) {
                AdBottomViewLogger.logInfo("BottomAdView.updateAdByPaging() -> 满足翻页条件，显示会员引导");
                showVipGuideAd();
            } else {
                AdBottomViewLogger.logInfo("BottomAdView.updateAdByPaging() -> 满足翻页条件，请求并展示广告");
                loadAdAndShow(true);
            }
        } else {
            // Otherwise the view is only corrected: the guide is shown if it is needed and
            // missing, or an ad is loaded if none is showing, and an ad already on screen stays.
            AdBottomViewLogger.logInfo("BottomAdView.updateAdByPaging() -> 不满足翻页条件");
            if (shouldShowVipGuide()) {
                AdBottomViewLogger.logInfo("BottomAdView.updateAdByPaging() -> 不满足翻页条件，需要显示会员引导");
                if (!isVipGuideShowing()) {
                    AdBottomViewLogger.logInfo("BottomAdView.updateAdByPaging() -> 当前显示的不是会员引导，现在要显示");
                    showVipGuideAd();
                }
            } else {
                if (!isAdLayoutShowing()) {
                    AdBottomViewLogger.logInfo("BottomAdView.updateAdByPaging() -> 不满足翻页条件，但是当前没有广告在展示，请求并展示广告");
                    loadAdAndShow(true);
                }
            }
        }
    }

    private void updateByAdClose() {
        AdBottomViewLogger.logInfo("BottomAdView.updateByAdClose() -> 广告处于关闭冷却状态");
        if (shouldShowVipGuide()) {
            AdBottomViewLogger.logInfo("BottomAdView.updateByAdClose() -> 需要显示会员引导");
            if (!isVipGuideShowing()) {
                AdBottomViewLogger.logInfo("BottomAdView.updateByAdClose() -> 当前显示的不是会员引导，现在要显示");
                showVipGuideAd();
            }
        } else {
            AdBottomViewLogger.logInfo("BottomAdView.updateByAdClose() -> 不需要显示会员引导");
            if (isVipGuideShowing()) {
                AdBottomViewLogger.logInfo("BottomAdView.updateByAdClose() -> 会员引导已显示，隐藏会员引导");
            }
            showDefaultView();
        }
    }

    /**
     * 按时间刷新广告
     */
    private void updateByTiming() {
        if (activity == null || advHandler == null) {
            AdBottomViewLogger.logInfo("BottomAdView.updateByTiming() -> act==null||advHandler==null");
            return;
        }

        if (isAdCoolingDown) {
            updateByAdClose();
            return;
        }

        if (shouldShowVipGuide()) {
            AdBottomViewLogger.logInfo("BottomAdView.updateByTiming() -> 展示会员引导");
            showVipGuideAd();
        } else {
            AdBottomViewLogger.logInfo("BottomAdView.updateByTiming() -> 请求并展示广告");
            loadAdAndShow(true);
        }

        ADConfigInfo adConfigInfo = getAdConfigInfo();
        // For example, 30 seconds gives 30000 ms, while 0 or less keeps the previous value, which
        // is 10000 on the first run.
        if (adConfigInfo != null && adConfigInfo.getRefreshIntervalSeconds() > 0) {
            refreshIntervalMs = adConfigInfo.getRefreshIntervalSeconds() * 1000;
        }
        AdBottomViewLogger.logInfo("BottomAdView.updateByTiming() -> 时间间隔为：" + refreshIntervalMs);

        // Each timed refresh queues the next one; the cool-down branch above returns before this
        // point, so the loop pauses until the cool-down message restarts it.
        scheduleRefresh();
    }

    /**
     * Returns null when the handler or its config provider is missing, and callers treat null as
     * no config.
     */
    private ADConfigInfo getAdConfigInfo() {
        if (advHandler != null && advHandler.getAdConfigProvider() != null) {
            return advHandler.getAdConfigProvider().getConfigInfo();
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10000510:
                AdBottomViewLogger.logInfo("BottomAdView.handleMessage() -> 切换日间or夜间模式");
                // A null advHandler passes the cast and is ignored inside; any non-null handler
                // must be a NewSelfRenderingHandler, or the cast throws.
                applyAdButtonStyle((NewSelfRenderingHandler) advHandler);
                break;
            case 10000516:
                AdBottomViewLogger.logInfo("BottomAdView.handleMessage() -> 时间到了，广告需要刷新了");
                updateByTiming();
                break;
            case 10000630:
                AdBottomViewLogger.logInfo("BottomAdView.handleMessage() -> 广告关闭冷却到期");
                isAdCoolingDown = false;
                if (isTimingRefreshMode()) {
                    AdBottomViewLogger.logInfo("BottomAdView.handleMessage() -> 广告关闭冷却到期，开始按时间更新");
                    if (timingEnabled) {
                        updateByTiming();
                    }
                } else {
                    AdBottomViewLogger.logInfo("BottomAdView.handleMessage() -> 广告关闭冷却到期，开始按页数更新");
                    updateAdByPaging();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public Handler getMsgHandler() {
        return handler;
    }
}
