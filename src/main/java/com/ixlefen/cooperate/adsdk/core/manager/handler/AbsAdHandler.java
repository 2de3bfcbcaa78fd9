/*
 * Routes ad requests of several kinds (splash, mantle, native data, reward video, interaction,
 * integral wall, native display) to platform adapters, walking an ordered strategy list and
 * falling through to the next strategy whenever one cannot be used or reports an error. Adapters
 * are built by reflection from the platform list given to updatePlatforms and cached by platform
 * id, so that list must be filled before init or getAdapter can find anything. For splash, mantle,
 * native data and reward video, scheduleTimeout puts the caller's listener into a shared uuid map
 * and posts a delayed main-looper message. The timeout message and a final failure both remove
 * that uuid, so whichever runs first delivers the error and the other finds nothing. Adapter
 * errors arriving after removal are only logged, because isValid checks whether the uuid is still
 * in the map.
 */
package com.ixlefen.cooperate.adsdk.core.manager.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.ixlefen.cooperate.adsdk.core.manager.AbsAdAdapter;
import com.ixlefen.cooperate.adsdk.core.manager.interf.IAbsAdHandler;
import com.ixlefen.cooperate.adsdk.db.AdAppIdHandler;
import com.ixlefen.cooperate.adsdk.interf.IAdBaseErrorListener;
import com.ixlefen.cooperate.adsdk.interf.IAdDataLoadListener;
import com.ixlefen.cooperate.adsdk.interf.IAdViewGetListener;
import com.ixlefen.cooperate.adsdk.interf.IIntegralWallAdListener;
import com.ixlefen.cooperate.adsdk.interf.IInteractionadListener;
import com.ixlefen.cooperate.adsdk.interf.IMantleAdLoadListener;
import com.ixlefen.cooperate.adsdk.interf.INativeAdShowListener;
import com.ixlefen.cooperate.adsdk.interf.INativeVideoAdListener;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.interf.ISplashAdShowListener;
import com.ixlefen.cooperate.adsdk.interf.abs.IAbsDataLoadListener;
import com.ixlefen.cooperate.adsdk.interf.abs.IAbsRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.AdOuttimeMsgWrapper;
import com.ixlefen.cooperate.adsdk.model.AdPlatformBean;
import com.ixlefen.cooperate.adsdk.model.AdSelectStrategyBean;
import com.ixlefen.cooperate.adsdk.model.AdSplashAdWrapper;
import com.ixlefen.cooperate.adsdk.model.DefaultContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.NativeAdParamWrapper;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.MantleAdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.NativeAdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.SplashAdRequestParam;
import com.ixlefen.cooperate.adsdk.util.AdApplication;
import com.ixlefen.cooperate.adsdk.util.AdReportUtil;
import com.ixlefen.cooperate.adsdk.util.AdStrategyUtil;
import com.ixlefen.cooperate.adsdk.util.Preconditions;
import com.ixlefen.cooperate.adsdk.view.AdLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最外层的聚合类
 */

public class AbsAdHandler implements IAbsAdHandler {

    private static final String TAG = "YWAD.AbsAdHandler";

    /**
     * 广告位/策略超时的回调
     */
    private static final int MSG_WHAT_LOAD_AD_TIMEOUT = 10001;


    /**
     * volatile so that a thread reading a non-null instance in the unlocked first check of
     * getInstance also sees the fully constructed object.
     */
    private static volatile IAbsAdHandler instance;

    /**
     * Private so that getInstance is the only way to obtain the shared handler.
     */
    private AbsAdHandler() {

    }

    /**
     * Double-checked locking. The outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static IAbsAdHandler getInstance() {
        if (instance == null) {
            synchronized (AbsAdHandler.class) {
                if (instance == null) {
                    instance = new AbsAdHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 广告平台列表
     */
    private static final List<AdPlatformBean> platforms = new ArrayList<>();

    /**
     * 联盟adapterMap 的缓存，value有可能为null
     * Key  为 平台id
     * Value为 广告平台适配器
     */
    private static volatile SparseArray<AbsAdAdapter> adapters = new SparseArray<>();

    /**
     * Linear scan of the shared platform list, skipping null entries. With duplicate ids the first
     * match wins, and an id not in the list gives null.
     */
    private AdPlatformBean findPlatform(int id) {
        for (AdPlatformBean bean : platforms) {
            if (bean != null) {
                if (bean.getId() == id) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 通过反射创建并初始化平台适配器
     */
    public synchronized AbsAdAdapter createAdapter(int adapterId) {
        // A cached entry can also be null because init and getAdapter store the result of a failed
        // creation. A null entry therefore leads to another creation attempt instead of being
        // treated as a known failure.
        AbsAdAdapter adapter = adapters.get(adapterId);
        if (adapter == null) {
            AdPlatformBean bean = findPlatform(adapterId);
            if (bean == null) {
                return null;
            }
            // The per-platform app id from AdAppIdHandler takes priority. TextUtils.isEmpty treats
            // null and "" alike, so either one falls back to the app id in the platform bean.
            String appId = AdAppIdHandler.getAppId(adapterId);
            if (TextUtils.isEmpty(appId)) {
                appId = bean.getAppId();
            }
            // An adapter needs both a class name and an app id. Returning null lets the strategy
            // walkers record the platform and move to the next strategy.
            String adapterClass = bean.getAdapterClass();
            if (TextUtils.isEmpty(adapterClass)) {
                return null;
            }

            if (TextUtils.isEmpty(appId)) {
                return null;
            }

            // The cast on the Class object is unchecked. A configured class that does not extend
            // AbsAdAdapter fails only when newInstance's result is assigned, and that
            // ClassCastException is caught below together with a missing class or a missing public
            // no-arg constructor.
            try {
                @SuppressWarnings("unchecked")
                Class<? extends AbsAdAdapter> clazz = (Class<? extends AbsAdAdapter>) Class.forName(adapterClass);
                adapter = clazz.newInstance();
                // init runs before the put, so an adapter whose init throws is never cached. It
                // always receives the application context from AdApplication.
                adapter.init(AdApplication.getContext(), adapterId, appId);
                adapters.put(adapterId, adapter);
            } catch (Exception e) {
                e.printStackTrace();
                // Every creation failure is logged and reported as null, so callers cannot tell
                // the cause apart from an unknown platform.
                AdLogUtils.logFailure(TAG, "AbsAdHandler.getAbsAdAdapter() -> Exception:" + e.getLocalizedMessage());
                return null;
            }
        }
        return adapter;
    }


    @Override
    public void updatePlatforms(List<AdPlatformBean> platformList) {
        // A null list leaves the current platforms untouched. Otherwise the contents are replaced
        // as a whole. Adapters already cached for platforms that disappear stay in the cache.
        if (platformList != null) {
            platforms.clear();
            platforms.addAll(platformList);
        }
    }

    @Override
    public void init(Context context) {
        // A null context makes the whole call a no-op, and no adapters are created.
        if (context == null) {
            return;
        }
        for (AdPlatformBean bean : platforms) {
            // Only platforms without a cached, non-null adapter are created. On success
            // createAdapter has already stored the adapter, so the outer put stores the same
            // object again. On failure it stores null, which a later getAdapter treats as a miss.
            if (bean != null && adapters.get(bean.getId()) == null) {
                AdLog.info(TAG, "initAllManager,classBean:" + bean.getId());
                adapters.put(bean.getId(), createAdapter(bean.getId()));
            }
        }
    }

    @Nullable
    @Override
    public synchronized AbsAdAdapter getAdapter(int platform) {
        // Synchronized on the same monitor as createAdapter, so two threads asking for a missing
        // platform cannot both reach the reflection path. The put after creation may store null,
        // as in init.
        AbsAdAdapter adapter = adapters.get(platform);
        if (adapter == null) {
            adapter = createAdapter(platform);
            adapters.put(platform, adapter);
        }
        return adapter;
    }

    /**
     * Pushes the cache timeout only to adapters already cached and non-null. Adapters created
     * later do not receive this value from here.
     */
    @Override
    public void setTimeout(long timeout) {
        if (adapters == null) {
            return;
        }
        for (int i = 0; i < adapters.size(); i++) {
            AbsAdAdapter adapter = adapters.valueAt(i);
            if (adapter != null) {
                adapter.setCacheTimeout(timeout);
            }
        }
    }

    /**
     * Asks every cached, non-null adapter to preload ads. The cache itself is not changed.
     */
    @Override
    public void release() {
        if (adapters == null) {
            return;
        }
        for (int i = 0; i < adapters.size(); i++) {
            AbsAdAdapter adapter = adapters.valueAt(i);
            if (adapter != null) {
                adapter.preloadAds();
            }
        }
    }

    /**
     * Forwards the ad position to every cached adapter, whichever platform served it.
     */
    @Override
    public void releaseVideo(long adPosition) {
        if (adapters == null) {
            return;
        }
        for (int i = 0; i < adapters.size(); i++) {
            AbsAdAdapter adapter = adapters.valueAt(i);
            if (adapter != null) {
                adapter.releaseVideo(adPosition);
            }
        }
    }

    /**
     * Clears ads in each cached adapter but keeps the adapters and the platform list, so later
     * requests reuse the same adapter instances.
     */
    @Override
    public void destroy() {
        for (int i = 0; i < adapters.size(); i++) {
            AbsAdAdapter adapter = adapters.valueAt(i);
            if (adapter != null) {
                adapter.clearAds();
            }
        }
    }

    @Override
    public void showSplashAd(AdConfigDataResponse.AdPositionBean adPositionBean, final SplashAdRequestParam requestParam, AdSplashAdWrapper wrapper, final ISplashAdShowListener listener) {
        // The request must be non-null because its uuid keys the timeout map and the failure
        // callbacks.
        Preconditions.checkNotNull(requestParam, true);

        // The selection bean holds the position, the currently selected strategy, its index and
        // the strategies not yet tried. It may be null, and the logging branch below allows for
        // that.
        AdSelectStrategyBean selectStrategyBean = AdStrategyUtil.createSelectStrategyBean(adPositionBean);
        if (selectStrategyBean != null && selectStrategyBean.getAdPositionBean() != null) {
            long groupId = selectStrategyBean.getAdPositionBean().getId();
            AdLogUtils.logStrategies("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求开屏广告，递归遍历,当前策略列表：", selectStrategyBean);
            AdLog.info("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求开屏广告，递归遍历,开始遍历");
        } else {
            AdLogUtils.logStrategies("YWAD.AbsAdHandler.ergodic", "请求开屏广告，递归遍历,当前策略列表：", selectStrategyBean);
            AdLog.info("YWAD.AbsAdHandler.ergodic", "请求开屏广告，递归遍历,开始遍历");
        }

        // Splash requests use category "1", an overall limit from the position's "timeout"
        // property or 5000 ms, and 3000 ms as the per-level value that is only carried into
        // timeout reports. Scheduling comes before the walk so the uuid is already registered when
        // the first adapter callback checks isValid.
        scheduleTimeout(requestParam, selectStrategyBean, "1", listener, getTimeout(adPositionBean, 5000), 3000);

        // One builder collects a line for every failed level, shared by the synchronous recursion
        // and the asynchronous adapter callbacks. The final failure message therefore lists the
        // whole history.
        StringBuilder errStrBuilder = new StringBuilder();
        long startTime = System.currentTimeMillis();
        showSplashAdRecursive(requestParam, errStrBuilder, startTime, selectStrategyBean, wrapper, listener);
    }

    /**
     * Handles the currently selected strategy and then either hands off to an adapter or recurses
     * with the next selection. Unusable strategies and missing adapters recurse at once on the
     * calling thread. Adapter errors recurse from the callback. The walk ends when the selection
     * is no longer valid, which includes running out of strategies.
     */
    private void showSplashAdRecursive(final SplashAdRequestParam requestParam, final StringBuilder errStrBuilder, final long startTime, final AdSelectStrategyBean selectStrategyBean, final AdSplashAdWrapper wrapper, final ISplashAdShowListener listener) {
        if (errStrBuilder == null) {
            AdLog.error("YWAD.AbsAdHandler.ergodic", "请求开屏广告，递归遍历, errStrBuilder为空 --> 结束遍历");
            throw new RuntimeException("AbsAdHandler.absShowSplashAd() -> errStrBuilder==null");
        }

        // The log line tells the two endings apart. If untried strategies remain, the selection
        // became invalid for another reason; otherwise the list was exhausted.
        if (wrapper == null || !AdStrategyUtil.isValidSelectStrategyBean(selectStrategyBean)) {
            if (selectStrategyBean != null && selectStrategyBean.getUnSelectStrategyList()!=null&&selectStrategyBean.getUnSelectStrategyList().size() > 0) {
                AdLog.error("YWAD.AbsAdHandler.ergodic", "请求开屏广告，递归遍历, 当前选中的策略不合法（出现异常了，因为还有策略未走完） --> 结束遍历");
            } else {
                AdLog.info("YWAD.AbsAdHandler.ergodic", "请求开屏广告，递归遍历, 当前选中的策略不合法（可能是因为所有策略都已走完） --> 结束遍历");
            }
            errStrBuilder.append("\n");
            errStrBuilder.append("AbsAdHandler.absShowSplashAd() -> 当前策略不合法或全部策略已遍历完");
            // onFailure removes the uuid before notifying the listener, so the pending timeout
            // message later finds no entry and does nothing.
            onFailure(requestParam.getUuid(), errStrBuilder.toString());
            return;
        }

        // A strategy that fails validation is reported with reason 12 (11 marks a timeout in
        // handleMessage) at the splash per-level value of 3000 ms. The walk then skips it without
        // contacting any adapter.
        if (!AdStrategyUtil.isValidStrategy(selectStrategyBean.getSelectedStrategy())) {
            errStrBuilder.append("\n");
            errStrBuilder.append("AbsAdHandler.absAdRequestShowData() -> 请求参数异常:strategyBean is unavailable.");
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("ywad_failed_reason", String.valueOf(12));
            reportTimeout(requestParam, selectStrategyBean, selectStrategyBean.getSelectedStrategy(), "1", 3000, false, selectStrategyBean.getCurrentIndex(), extraInfo);
            showSplashAdRecursive(requestParam, errStrBuilder, startTime, AdStrategyUtil.selectNextStrategy(selectStrategyBean), wrapper, listener);
            return;
        }

        long groupId = selectStrategyBean.getAdPositionBean().getId();

        int platformBeanId = selectStrategyBean.getSelectedStrategy().getPlatform();
        // getAdapter may create the adapter through reflection on the first request for this
        // platform.
        AbsAdAdapter adapter = getAdapter(platformBeanId);
        // Without an adapter the platform id is noted in the error text and the next strategy is
        // tried at once.
        if (adapter == null) {
            errStrBuilder.append("\n");
            errStrBuilder.append("platform = ");
            errStrBuilder.append(platformBeanId);
            errStrBuilder.append(" adAdapter is null");
            AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
            AdLog.error("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求开屏广告，递归遍历,platform " + platformBeanId + " 实例化adapter失败，开始漏到下一层");
            showSplashAdRecursive(requestParam, errStrBuilder, startTime, nextSelectStrategyBean, wrapper, listener);
        } else {
            int currentIndex = selectStrategyBean.getCurrentIndex();
            AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求开屏广告，递归遍历,第" + currentIndex + "层级开始请求 uuid=" + requestParam.getUuid(), selectStrategyBean);
            // Only onError is overridden in the callback, so an adapter error is the only way this
            // class moves on to the next level.
            adapter.showSplashAd(requestParam, selectStrategyBean, wrapper, new ISplashAdShowListener() {
                private boolean valid = true;

                @Override
                public void onError(ErrorBean errorBean) {
                    // The uuid stays in the map until the timeout or a final failure removes it.
                    // If the timeout has already fired, this late error is only logged and the
                    // walk stops here.
                    valid = isValid(requestParam.getUuid());

                    if (valid) {
                        //回调结果有效
                        String errorMsg = errorBean.getErrorMsg();
                        AdLogUtils.logFailure(TAG, errorMsg);
                        errStrBuilder.append("\n");
                        errStrBuilder.append(errorMsg);
                        AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
                        AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求开屏广告，递归遍历,第" + currentIndex + "层请求失败即将往下漏，msg:" + errorMsg + ",uuid=" + requestParam.getUuid(), selectStrategyBean);
                        showSplashAdRecursive(requestParam, errStrBuilder, startTime, nextSelectStrategyBean, wrapper, listener);
                    } else {
                        AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求开屏广告，递归遍历,第" + currentIndex + "层失败，回调失败之前就超总时了,uuid=" + requestParam.getUuid(), selectStrategyBean);
                    }
                }
            });
        }
    }

    /**
     * 仅用于广告位和策略的超时处理
     */
    private static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Runs on the main looper. Only the timeout message type is acted on, and every message is
        // reported as handled by returning true.
        @Override
        public boolean handleMessage(Message msg) {
            AdLog.debug(TAG, "handleMessage, msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_WHAT_LOAD_AD_TIMEOUT: {
                    AdOuttimeMsgWrapper timeoutWrapper;
                    if (msg.obj instanceof AdOuttimeMsgWrapper) {
                        timeoutWrapper = (AdOuttimeMsgWrapper) msg.obj;
                        String uuid = timeoutWrapper.getUuid();
                        // Without a uuid there is no map entry to settle, so the message is
                        // dropped.
                        if (TextUtils.isEmpty(uuid)) {
                            AdLog.error(TAG, "MSG_WHAT_LOAD_AD_TIMEOUT,uuid为空");
                            return true;
                        }
                        // A missing uuid means a final failure was already delivered through
                        // onFailure or the reward-video exhaustion branch. Skipping here keeps the
                        // caller from getting a second error.
                        if (!listeners.containsKey(uuid)) {
                            AdLog.debug("YWAD.AbsAdHandler.ergodic", "唯一标识：" + uuid + ",到达超时时间，map中没有该uuid，表明超时前已经回调过结果了");
                            return true;
                        }
                        // Index and per-level value were captured when scheduleTimeout built the
                        // wrapper, at the start of the walk.
                        int currentIndex = timeoutWrapper.getIndex();
                        long timeout = timeoutWrapper.getSingleLevelTimeOutValue();
                        // The map is synchronized, so this remove and the one in onFailure are
                        // atomic. Only one of them gets the listener back, and the other gets
                        // null.
                        IAdBaseErrorListener errorListener = listeners.remove(uuid);
                        AdLog.debug("YWAD.AbsAdHandler.timeout.entire", "唯一标识：" + uuid + "，到达超时时间,回调給业务侧失败,remove = " + errorListener);
                        AdLog.debug("YWAD.AbsAdHandler.ergodic", "唯一标识：" + uuid + ",到达超时时间，回调給业务侧失败，结束遍历, remove = " + errorListener);
                        Map<String, String> extraInfo = new HashMap<>();
                        // Reason 11 marks an overall timeout, while the strategy walkers use 12
                        // for an unusable strategy.
                        extraInfo.put("ywad_failed_reason", String.valueOf(11));
                        reportTimeout(timeoutWrapper.getAdRequestParam(), timeoutWrapper.getAdSelectStrategyBean(), timeoutWrapper.getAdSelectStrategyBean().getSelectedStrategy(), timeoutWrapper.getAdCategory(), timeout, false, currentIndex, extraInfo);
                        // The listener may be null if the caller passed none. The entry is removed
                        // and the report is sent either way.
                        if (errorListener != null) {
                            errorListener.onError(new ErrorBean("超时", new DefaultContextInfo(null)));
                        }
                    } else {
                        AdLog.error(TAG, "MSG_WHAT_LOAD_AD_TIMEOUT,msg.obj 不是AdOuttimeMsgWrapper");
                    }
                }
            }

            return true;
        }
    });


    /**
     * Adds the level index and, when a position is known, a group id that the position bean
     * derives from the timeout value, then hands everything to AdReportUtil with the given result.
     * A non-null map passed in is filled in place rather than copied.
     */
    private static void reportTimeout(AdRequestParam requestParam, AdSelectStrategyBean selectStrategyBean, AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean, String adCategory, long timeout, boolean result, int index, @Nullable Map<String, String> extraInfo) {
        // Callers that have no extra fields may pass null, and an empty map is used instead.
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        extraInfo.put("ywad_pos", "" + index);

        if (selectStrategyBean != null) {
            AdConfigDataResponse.AdPositionBean adPositionBean = selectStrategyBean.getAdPositionBean();
            if (adPositionBean != null) {
                extraInfo.put(" ywad_group_id", adPositionBean.getGroupId(timeout));
            }
        }
        AdReportUtil.reportInternalAnswer(requestParam, selectStrategyBean, strategyBean, adCategory, result, extraInfo);
    }

    /**
     * Unlike splash, this entry point does not check requestParam. A null request skips timeout
     * scheduling, since scheduleTimeout returns early, and the walk then reads its uuid.
     */
    @Override
    public void loadMantleAd(Context context, AdConfigDataResponse.AdPositionBean adPositionBean, final MantleAdRequestParam requestParam, IMantleAdLoadListener listener) {
        AdSelectStrategyBean selectStrategyBean = AdStrategyUtil.createSelectStrategyBean(adPositionBean);
        if (selectStrategyBean != null && selectStrategyBean.getAdPositionBean() != null) {
            long groupId = selectStrategyBean.getAdPositionBean().getId();
            AdLogUtils.logStrategies("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求蒙层广告，递归遍历,当前策略列表：", selectStrategyBean);
            AdLog.info("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求自渲染广告，递归遍历,开始遍历");
        } else {
            AdLogUtils.logStrategies("YWAD.AbsAdHandler.ergodic", "请求蒙层广告，递归遍历,当前策略列表：", selectStrategyBean);
            AdLog.info("YWAD.AbsAdHandler.ergodic", "请求蒙层广告，递归遍历,开始遍历");
        }

        // Mantle requests use category "3", an overall default of 10000 ms and a per-level
        // reporting value of 2000 ms.
        scheduleTimeout(requestParam, selectStrategyBean, "3", listener, getTimeout(adPositionBean, 10000), 2000);

        StringBuilder errStrBuilder = new StringBuilder();
        long startTime = System.currentTimeMillis();
        requestMantleAd(context, errStrBuilder, startTime, requestParam, selectStrategyBean, listener);
    }

    /**
     * Same fall-through walk as splash, without the wrapper check. Invalid selections end through
     * onFailure, unusable strategies and missing adapters recurse at once, and adapter errors
     * recurse from the callback while the uuid is still registered.
     */
    private void requestMantleAd(final Context context, final StringBuilder errStrBuilder, final long startTime, final MantleAdRequestParam requestParam, final AdSelectStrategyBean selectStrategyBean, final IMantleAdLoadListener listener) {
        if (errStrBuilder == null) {
            AdLog.error("YWAD.AbsAdHandler.ergodic", "请求蒙层广告，递归遍历, errStrBuilder为空 --> 结束遍历");
            throw new RuntimeException("AbsAdHandler.absAdRequestMantleAd() -> errStrBuilder==null");
        }

        // Leaving here through onFailure settles the timeout entry, so the pending timeout message
        // becomes a no-op.
        if (!AdStrategyUtil.isValidSelectStrategyBean(selectStrategyBean)) {
            if (selectStrategyBean != null && selectStrategyBean.getUnSelectStrategyList()!=null&&selectStrategyBean.getUnSelectStrategyList().size() > 0) {
                AdLog.error("YWAD.AbsAdHandler.ergodic", "请求蒙层广告，递归遍历, 当前选中的策略不合法（出现异常了，因为还有策略未走完） --> 结束遍历");
            } else {
                AdLog.info("YWAD.AbsAdHandler.ergodic", "请求蒙层广告，递归遍历, 当前选中的策略不合法（可能是因为所有策略都已走完） --> 结束遍历");
            }
            errStrBuilder.append("\n");
            errStrBuilder.append("AbsAdHandler.absAdRequestMantleAd() -> 请求参数异常:AdSelectStrategy is illegal.");
            onFailure(requestParam.getUuid(), errStrBuilder.toString());
            return;
        }

        long groupId = selectStrategyBean.getAdPositionBean().getId();

        // Unusable strategies are reported with reason 12, category "3" and 2000 ms before the
        // next one is tried.
        if (!AdStrategyUtil.isValidStrategy(selectStrategyBean.getSelectedStrategy())) {
            errStrBuilder.append("\n");
            errStrBuilder.append("AbsAdHandler.absAdRequestMantleAd() -> 请求参数异常:strategyBean is unavailable.");
            AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
            AdLog.error("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求蒙层广告，递归遍历, 当前选中的策略不可用，开始漏到下一层");
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("ywad_failed_reason", String.valueOf(12));
            reportTimeout(requestParam, selectStrategyBean, selectStrategyBean.getSelectedStrategy(), "3", 2000, false, selectStrategyBean.getCurrentIndex(), extraInfo);
            requestMantleAd(context, errStrBuilder, startTime, requestParam, nextSelectStrategyBean, listener);
            return;
        }

        int platformId = selectStrategyBean.getSelectedStrategy().getPlatform();
        AbsAdAdapter adapter = getAdapter(platformId);
        // A missing adapter is noted with its platform id, and the next strategy is tried.
        if (adapter == null) {
            errStrBuilder.append("\n");
            errStrBuilder.append("absAdManager 为空,platform = ");
            errStrBuilder.append(selectStrategyBean.getSelectedStrategy().getPlatform());
            AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
            AdLog.error("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求蒙层广告，递归遍历,platform " + platformId + " 实例化adapter失败，开始漏到下一层");
            requestMantleAd(context, errStrBuilder, startTime, requestParam, nextSelectStrategyBean, listener);
        } else {
            int currentIndex = selectStrategyBean.getCurrentIndex();
            AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求蒙层广告，递归遍历,第" + currentIndex + "层级开始请求 uuid=" + requestParam.getUuid(), selectStrategyBean);
            // The adapter gets the context, the request and the current selection. Its error
            // callback decides whether the walk continues.
            adapter.loadMantleAd(context, requestParam, selectStrategyBean, new IMantleAdLoadListener() {
                @Override
                public void onError(ErrorBean errorBean) {
                    // A false result means the overall timeout already reported failure, so this
                    // error is only logged.
                    if (isValid(requestParam.getUuid())) {
                        //规定时间内(本条策略), 回调结果有效
                        String errorMsg = errorBean.getErrorMsg();
                        AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求蒙层广告，递归遍历,第" + currentIndex + "层请求失败，msg:" + errorMsg + ",uuid=" + requestParam.getUuid(), selectStrategyBean);
                        errStrBuilder.append("\n").append(errorMsg);
                        AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
                        requestMantleAd(context, errStrBuilder, startTime, requestParam, nextSelectStrategyBean, listener);
                    } else {
                        AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求蒙层广告，递归遍历,第" + currentIndex + "层失败，回调失败之前就超总时了,uuid=" + requestParam.getUuid(), selectStrategyBean);
                    }
                }
            });
        }
    }


    /**
     * Shares category "3" and the 10000/2000 ms values with mantle requests. The request must be
     * non-null.
     */
    @Override
    public void loadNativeAd(Context context, AdConfigDataResponse.AdPositionBean adPositionBean, NativeAdRequestParam requestParam, IAdDataLoadListener listener) {
        Preconditions.checkNotNull(requestParam, true);

        AdSelectStrategyBean selectStrategyBean = AdStrategyUtil.createSelectStrategyBean(adPositionBean);
        if (selectStrategyBean != null && selectStrategyBean.getAdPositionBean() != null) {
            long groupId = selectStrategyBean.getAdPositionBean().getId();
            AdLogUtils.logStrategies("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求自渲染广告，递归遍历,当前策略列表：", selectStrategyBean);
            AdLog.info("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求自渲染广告，递归遍历,开始遍历");
        } else {
            AdLogUtils.logStrategies("YWAD.AbsAdHandler.ergodic", "请求自渲染广告，递归遍历,当前策略列表：", selectStrategyBean);
            AdLog.info("YWAD.AbsAdHandler.ergodic", "请求自渲染广告，递归遍历,开始遍历");
        }

        scheduleTimeout(requestParam, selectStrategyBean, "3", listener, getTimeout(adPositionBean, 10000), 2000);

        StringBuilder errStrBuilder = new StringBuilder();
        long startTime = System.currentTimeMillis();
        // The wrapper carries both the request and the current selection. The walk replaces the
        // selection inside this same object, so the adapter and any later user of the wrapper see
        // the latest strategy.
        NativeAdParamWrapper wrapper = AdStrategyUtil.createNativeAdParamWrapper(selectStrategyBean, requestParam);
        requestShowData(context, errStrBuilder, startTime, wrapper, listener);
    }

    /**
     * Reads the "timeout" property and uses it only when it is positive. For example, 8000 returns
     * 8000, while 0, -1 or a missing key return the default. A property that Gson cannot read as a
     * long throws from getAsLong.
     */
    private long getTimeout(AdConfigDataResponse.AdPositionBean adPositionBean, long defaultTimeOut) {
        if (adPositionBean != null && adPositionBean.getProperties() != null) {
            JsonElement timeOutJsonEle = adPositionBean.getProperties().get("timeout");
            if (timeOutJsonEle != null && timeOutJsonEle.getAsLong() > 0) {
                return timeOutJsonEle.getAsLong();
            }
        }
        return defaultTimeOut;
    }


    /**
     * Reads request and selection from the wrapper on every call. Each fall-through stores the
     * next selection in the wrapper before recursing, because the recursion takes only the
     * wrapper.
     */
    private void requestShowData(final Context context, final StringBuilder errStrBuilder, final long startTime, final NativeAdParamWrapper wrapper, final IAdDataLoadListener listener) {
        if (errStrBuilder == null) {
            AdLog.error("YWAD.AbsAdHandler.ergodic", "请求自渲染广告，递归遍历, errStrBuilder为空 --> 结束遍历");
            throw new RuntimeException("AbsAdHandler.absAdRequestShowData() -> errStrBuilder==null");
        }

        final NativeAdRequestParam requestParam = wrapper.getAdRequestParam();
        AdSelectStrategyBean selectStrategyBean = wrapper.getAdSelectStrategyBean();

        // An invalid selection ends the walk through onFailure, which also disarms the pending
        // timeout.
        if (!AdStrategyUtil.isValidSelectStrategyBean(selectStrategyBean)) {
            if (selectStrategyBean != null && selectStrategyBean.getUnSelectStrategyList()!=null&& selectStrategyBean.getUnSelectStrategyList().size() > 0) {
                AdLog.error("YWAD.AbsAdHandler.ergodic", "请求自渲染广告，递归遍历, 当前选中的策略不合法（出现异常了，因为还有策略未走完） --> 结束遍历");
            } else {
                AdLog.info("YWAD.AbsAdHandler.ergodic", "请求自渲染广告，递归遍历, 当前选中的策略不合法（可能是因为所有策略都已走完） --> 结束遍历");
            }
            errStrBuilder.append("\n");
            errStrBuilder.append("AbsAdHandler.absAdRequestShowData() -> 请求参数异常:AdSelectStrategy is illegal.");
            onFailure(requestParam.getUuid(), errStrBuilder.toString());
            return;
        }

        long groupId = selectStrategyBean.getAdPositionBean().getId();

        // Reports the unusable strategy with reason 12, then updates the wrapper to the next
        // selection so the recursive call picks it up.
        if (!AdStrategyUtil.isValidStrategy(selectStrategyBean.getSelectedStrategy())) {
            errStrBuilder.append("\n");
            errStrBuilder.append("AbsAdHandler.absAdRequestShowData() -> 请求参数异常:strategyBean is unavailable.");
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("ywad_failed_reason", String.valueOf(12));
            reportTimeout(requestParam, selectStrategyBean, selectStrategyBean.getSelectedStrategy(), "3", 2000, false, selectStrategyBean.getCurrentIndex(), extraInfo);
            AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
            wrapper.setAdSelectStrategyBean(nextSelectStrategyBean);
            AdLog.error("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求自渲染广告，递归遍历, 当前选中的策略不可用，开始漏到下一层");
            requestShowData(context, errStrBuilder, startTime, wrapper, listener);
            return;
        }

        int platform = selectStrategyBean.getSelectedStrategy().getPlatform();
        AbsAdAdapter adapter = getAdapter(platform);
        // The missing platform is recorded, and the wrapper moves to the next selection before
        // recursing.
        if (adapter == null) {
            errStrBuilder.append("\n");
            errStrBuilder.append("absAdManager 为空,platform = ");
            errStrBuilder.append(selectStrategyBean.getSelectedStrategy().getPlatform());
            AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
            wrapper.setAdSelectStrategyBean(nextSelectStrategyBean);
            AdLog.error("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求自渲染广告，递归遍历,platform " + platform + " 实例化adapter失败，开始漏到下一层");
            requestShowData(context, errStrBuilder, startTime, wrapper, listener);
        } else {
            int currentIndex = selectStrategyBean.getCurrentIndex();
            AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求自渲染广告，递归遍历,第" + currentIndex + "层级开始请求 uuid=" + wrapper.getAdRequestParam().getUuid(), selectStrategyBean);
            // The whole wrapper is handed over, so the adapter sees the selection this level was
            // started with.
            adapter.loadDataAd(context, wrapper, new IAbsDataLoadListener() {
                @Override
                public void onError(ErrorBean errorBean) {
                    // Continues only while the uuid is registered. After the overall timeout, the
                    // error is logged and the walk stops.
                    if (isValid(requestParam.getUuid())) {
                        //规定时间内回调结果有效
                        String errorMsg = errorBean.getErrorMsg();
                        AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求自渲染广告，递归遍历,第" + currentIndex + "层请求失败即将往下漏，msg:" + errorMsg + ",uuid=" + wrapper.getAdRequestParam().getUuid(), selectStrategyBean);
                        errStrBuilder.append("\n").append(errorMsg);
                        AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
                        // The wrapper must be updated here as well, because requestShowData takes
                        // its selection from the wrapper and not from a parameter.
                        wrapper.setAdSelectStrategyBean(nextSelectStrategyBean);
                        requestShowData(context, errStrBuilder, startTime, wrapper, listener);
                    } else {
                        AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求自渲染广告，递归遍历,第" + currentIndex + "层失败，回调失败之前就超总时了,uuid=" + wrapper.getAdRequestParam().getUuid(), selectStrategyBean);
                    }
                }


            });
        }
    }


    /**
     * Reward video uses category "2", an overall default of 10000 ms and 2000 ms per level. The
     * request must be non-null.
     */
    @Override
    public void loadRewardVideo(
            Activity activity,
            AdConfigDataResponse.AdPositionBean positionBean,
            AdRequestParam adRequestParam,
            IRewardVideoDownloadListener downloadListener) {
        Preconditions.checkNotNull(adRequestParam, true);

        AdSelectStrategyBean selectStrategyBean = AdStrategyUtil.createSelectStrategyBean(positionBean);
        if (selectStrategyBean != null && selectStrategyBean.getAdPositionBean() != null) {
            long groupId = selectStrategyBean.getAdPositionBean().getId();

            AdLogUtils.logStrategies("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求激励视频广告，递归遍历,当前策略列表：", selectStrategyBean);
            AdLog.info("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求激励视频广告，递归遍历,开始遍历");
        } else {
            AdLogUtils.logStrategies("YWAD.AbsAdHandler.ergodic", "请求激励视频广告，递归遍历,当前策略列表：", selectStrategyBean);
            AdLog.info("YWAD.AbsAdHandler.ergodic", "请求激励视频广告，递归遍历,开始遍历");
        }


        scheduleTimeout(adRequestParam, selectStrategyBean, "2", downloadListener, getTimeout(positionBean, 10000), 2000);
        StringBuilder errStrBuilder = new StringBuilder();
        long startTime = System.currentTimeMillis();
        downloadRewardVideo(activity, errStrBuilder, adRequestParam, selectStrategyBean, startTime, downloadListener);
    }

    /**
     * Same walk as the other loaders, except at the end. When the selection runs out, it removes
     * the uuid and calls the listener passed down the recursion directly, instead of going through
     * onFailure.
     */
    private void downloadRewardVideo(final Activity activity, final StringBuilder errStrBuilder, final AdRequestParam requestParam, final AdSelectStrategyBean selectStrategyBean, final long startTime, final IRewardVideoDownloadListener listener) {
        if (errStrBuilder == null) {
            AdLog.error("YWAD.AbsAdHandler.ergodic", "请求激励视频广告，递归遍历, errStrBuilder为空 --> 结束遍历");
            throw new RuntimeException("AbsAdHandler.absDownloadVideo() -> errStrBuilder==null");
        }

        if (!AdStrategyUtil.isValidSelectStrategyBean(selectStrategyBean)) {
            // With a null listener nothing is removed here. The uuid stays registered, and the
            // timeout message later removes it and reports.
            if (listener != null) {
                if (selectStrategyBean !=null && selectStrategyBean.getUnSelectStrategyList()!=null&&selectStrategyBean.getUnSelectStrategyList().size() > 0) {
                    AdLog.error("YWAD.AbsAdHandler.ergodic", "请求激励视频广告，递归遍历, 当前选中的策略不合法（出现异常了，因为还有策略未走完） --> 结束遍历");
                } else {
                    AdLog.info("YWAD.AbsAdHandler.ergodic", "请求激励视频广告，递归遍历, 当前选中的策略不合法（可能是因为所有策略都已走完） --> 结束遍历");
                }
                errStrBuilder.append("\n");
                errStrBuilder.append("AbsAdHandler.downloadRewardVideo() -> 策略不合法||策略已用完");
                // Removing the uuid before calling the listener disarms the timeout, so the caller
                // does not get a second error when the message fires.
                listeners.remove(requestParam.getUuid());
                listener.onError(new ErrorBean(errStrBuilder.toString(), new DefaultContextInfo(null)));
            }
            return;
        }

        long groupId = selectStrategyBean.getAdPositionBean().getId();

        // The unusable strategy's platform is recorded, reported with reason 12 at 2000 ms, and
        // skipped.
        if (!AdStrategyUtil.isValidStrategy(selectStrategyBean.getSelectedStrategy())) {
            errStrBuilder.append("\n");
            errStrBuilder.append("platform = ");
            errStrBuilder.append(selectStrategyBean.getSelectedStrategy().getPlatform());
            errStrBuilder.append(",策略不可用");
            AdLog.error("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求激励视频广告，递归遍历, 当前选中的策略不可用，开始漏到下一层");
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("ywad_failed_reason", String.valueOf(12));
            reportTimeout(requestParam, selectStrategyBean, selectStrategyBean.getSelectedStrategy(), "2", 2000, false, selectStrategyBean.getCurrentIndex(), extraInfo);
            AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
            downloadRewardVideo(activity, errStrBuilder, requestParam, nextSelectStrategyBean, startTime, listener);
            return;
        }

        int platform = selectStrategyBean.getSelectedStrategy().getPlatform();
        AbsAdAdapter adapter = getAdapter(platform);
        // Adapter creation failed for this platform, so the walk drops to the next strategy.
        if (adapter == null) {
            errStrBuilder.append("\n");
            errStrBuilder.append("platform = ");
            errStrBuilder.append(platform);
            errStrBuilder.append(",adAdapter is null");
            AdLog.error("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求激励视频广告，递归遍历,platform " + platform + " 实例化adapter失败，开始漏到下一层");
            AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
            downloadRewardVideo(activity, errStrBuilder, requestParam, nextSelectStrategyBean, startTime, listener);
        } else {
            int currentIndex = selectStrategyBean.getCurrentIndex();
            AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求激励视频广告，递归遍历,第" + currentIndex + "层级开始请求 uuid=" + requestParam.getUuid(), selectStrategyBean);
            // The adapter gets the activity, request and selection. Its error callback drives the
            // fall-through as long as the uuid is registered.
            adapter.loadRewardVideo(activity, requestParam, selectStrategyBean, new IAbsRewardVideoDownloadListener() {

                @Override
                public void onError(ErrorBean errorBean) {
                    // False once the timeout or exhaustion has removed the uuid. The late error is
                    // then only logged.
                    if (isValid(requestParam.getUuid())) {
                        //规定时间内回调结果有效
                        String errorMsg = errorBean.getErrorMsg();
                        AdLogUtils.logFailure(TAG, errorMsg);
                        errStrBuilder.append("\n").append(errorMsg);
                        AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求激励视频广告，递归遍历,第" + currentIndex + "层请求失败即将往下漏，msg:" + errorMsg + ",uuid=" + requestParam.getUuid(), selectStrategyBean);
                        AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
                        downloadRewardVideo(activity, errStrBuilder, requestParam, nextSelectStrategyBean, startTime, listener);
                    } else {
                        AdLogUtils.logSelectedStrategy("YWAD.AbsAdHandler.ergodic", "业务侧广告位：" + groupId + ",请求激励视频广告，递归遍历,第" + currentIndex + "层失败，回调失败之前就超总时了,uuid=" + requestParam.getUuid(), selectStrategyBean);
                    }
                }
            });
        }
    }

    /**
     * Registers no timeout. Instead the recursion stops retrying after 10 seconds, measured from
     * startTime in each adapter error callback.
     */
    @Override
    public void showInteractionAd(Activity activity, AdConfigDataResponse.AdPositionBean positionBean, String sceneId, IInteractionadListener listener) {
        AdSelectStrategyBean selectStrategyBean = AdStrategyUtil.createSelectStrategyBean(positionBean);
        AdLogUtils.logStrategies(TAG, "AbsAdHandler.showInteractionAd() -> 弹窗广告配置", selectStrategyBean);

        StringBuilder errStrBuilder = new StringBuilder();
        long startTime = System.currentTimeMillis();
        showInteractionAdRecursive(activity, errStrBuilder, startTime, sceneId, selectStrategyBean, listener);
    }

    /**
     * Handles a null activity and an invalid selection in one check. No separate strategy validity
     * test is made before the adapter lookup.
     */
    private void showInteractionAdRecursive(final Activity activity, final StringBuilder errStrBuilder, final long startTime, final String sceneId, final AdSelectStrategyBean selectStrategyBean, final IInteractionadListener listener) {
        if (errStrBuilder == null) {
            throw new RuntimeException("AbsAdHandler.absShowInteractionAd() -> errStrBuilder==null");
        }

        if (activity == null || !AdStrategyUtil.isValidSelectStrategyBean(selectStrategyBean)) {
            if (listener != null) {
                errStrBuilder.append("\n");
                errStrBuilder.append("AbsAdHandler.absShowInteractionAd() -> activity==null||没有可用的策略");
                listener.onError(new ErrorBean(errStrBuilder.toString(), new DefaultContextInfo(null)));
            }
            return;
        }

        AdLogUtils.logSelectedStrategy(TAG, "请求弹窗广告 —> start", selectStrategyBean);

        AbsAdAdapter adapter = getAdapter(selectStrategyBean.getSelectedStrategy().getPlatform());
        // A missing adapter moves straight to the next strategy, without the elapsed-time check.
        if (adapter == null) {
            errStrBuilder.append("\n");
            errStrBuilder.append("platform = ");
            errStrBuilder.append(selectStrategyBean.getSelectedStrategy().getPlatform());
            errStrBuilder.append(" adManager is null");
            AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
            showInteractionAdRecursive(activity, errStrBuilder, startTime, sceneId, nextSelectStrategyBean, listener);
        } else {
            // The scene id is passed through unchanged to the adapter along with the current
            // selection.
            adapter.loadInteractionAd(activity, sceneId, selectStrategyBean, new IInteractionadListener() {
                @Override
                public void onError(ErrorBean errorBean) {
                    String errorMsg = errorBean.getErrorMsg();
                    AdLogUtils.logFailure(TAG, errorMsg);
                    errStrBuilder.append("\n").append(errorMsg);

                    // Checked only after an adapter reports failure, so one slow adapter is never
                    // cut off. For example, a failure 9000 ms after start tries the next strategy,
                    // while one at 10001 ms stops and reports the collected errors.
                    long curTime = System.currentTimeMillis();
                    if (curTime - startTime > 10000) {
                        //最多请求10秒
                        if (listener != null) {
                            listener.onError(new ErrorBean(errStrBuilder.toString(), new DefaultContextInfo(null)));
                        }
                    } else {
                        //广告失败了，继续遍历下一个策略
                        AdSelectStrategyBean nextSelectStrategyBean = AdStrategyUtil.selectNextStrategy(selectStrategyBean);
                        showInteractionAdRecursive(activity, errStrBuilder, startTime, sceneId, nextSelectStrategyBean, listener);
                    }
                }
            });
        }
    }

    /**
     * Uses only the first selected strategy. There is no fall-through and no timeout, and each
     * failure goes straight to the listener.
     */
    @Override
    public void showIntegralWall(Activity activity, AdConfigDataResponse.AdPositionBean adPositionBean, IIntegralWallAdListener listener) {
        AdSelectStrategyBean strategyBean = AdStrategyUtil.createSelectStrategyBean(adPositionBean);
        if (!AdStrategyUtil.isValidSelectStrategyBean(strategyBean)) {
            String errMsg = "AbsAdHandler.getIntegralWallAd() -> 没有可使用的策略";
            AdLogUtils.logFailure(TAG, errMsg);
            if (listener != null) {
                listener.onError(new ErrorBean(errMsg, new DefaultContextInfo(null)));
            }
            return;
        }

        AdLogUtils.logStrategies(TAG, "AbsAdHandler.getIntegralWallAd() -> 积分墙广告配置", strategyBean);

        int platform = strategyBean.getSelectedStrategy().getPlatform();
        AbsAdAdapter adapter = getAdapter(platform);
        if (adapter == null) {
            String errMsg = "AbsAdHandler.getIntegralWallAd() -> platform = " + platform + ", absAdManager == null";
            AdLogUtils.logFailure(TAG, errMsg);
            if (listener != null) {
                listener.onError(new ErrorBean(errMsg, new DefaultContextInfo(null)));
            }
            return;
        }
        // The caller's listener goes to the adapter unchanged, so success and later errors come
        // straight from the platform.
        adapter.showIntegralWall(activity, strategyBean, listener);
    }

    /**
     * Makes a single attempt with the selection stored in the wrapper and does not fall through to
     * other strategies.
     */
    @Override
    public void showNativeAd(AdLayout adLayout, NativeAdParamWrapper wrapper, final INativeAdShowListener showListener, INativeVideoAdListener videoAdListener) {

        AdSelectStrategyBean strategyBean = wrapper.getAdSelectStrategyBean();

        if (!AdStrategyUtil.isValidSelectStrategyBean(strategyBean)) {
            String errMsg = "AbsAdHandler.addAdViewToContainer() -> 没有可用的策略";
            AdLogUtils.logFailure(TAG, errMsg);
            if (showListener != null) {
                showListener.onError(new ErrorBean(errMsg, new DefaultContextInfo(null)));
            }
            return;
        }

        AbsAdAdapter adapter = getAdapter(strategyBean.getSelectedStrategy().getPlatform());
        final AbsAdAdapter absAdManager = adapter;

        if (absAdManager == null) {
            String errMsg = "AbsAdHandler.addAdViewToContainer() -> absAdManager == null";
            AdLogUtils.logFailure(TAG, errMsg);
            if (showListener != null) {
                showListener.onError(new ErrorBean(errMsg, new DefaultContextInfo(null)));
            }
            return;
        }

        AdLogUtils.logSelectedStrategy(TAG, "AbsAdHandler.addAdViewToContainer() -> 商业广告 —> start", strategyBean);

        // Errors from the adapter are logged and forwarded to showListener. showListener and the
        // video listener are also passed to the adapter directly.
        absAdManager.loadNativeAd(adLayout.getContext(), wrapper, new IAdViewGetListener() {
            @Override
            public void onError(ErrorBean errorBean) {
                AdLogUtils.logFailure(TAG, errorBean.getErrorMsg());
                if (showListener != null) {
                    showListener.onError(errorBean);
                }
            }
        }, showListener, videoAdListener);
    }

    /**
     * Registration in the timeout map is the only test of whether a request is still awaiting its
     * final failure callback.
     */
    private boolean isValid(String uuid) {
        boolean valid = listeners.containsKey(uuid);
        AdLog.debug(TAG, "唯一标识：" + uuid + "，isValid= " + valid);
        return valid;
    }

    /**
     * 移除该请求的超时回调，并回调失败给业务侧
     * @param uuid
     * @param errorMsg
     */
    private void onFailure(String uuid, String errorMsg) {
        AdLog.debug("YWAD.AbsAdHandler", "onError，key = " + uuid);
        // The atomic remove is what guarantees a single failure. If the timeout message already
        // took the entry, this gets null and calls nothing.
        IAdBaseErrorListener listener = listeners.remove(uuid);
        AdLog.debug("YWAD.AbsAdHandler.timeout.entire", "唯一标识：" + uuid + "，onError,移除超时callback, remove = " + listener);
        if (listener != null) {
            listener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
        }
    }

    /**
     * remove,避免超时后，又触发一遍回调
     */
    private static final Map<String, IAdBaseErrorListener> listeners = Collections.synchronizedMap(new HashMap<String, IAdBaseErrorListener>());

    /**
     * Registers the caller's listener under the request's uuid, then posts a timeout message.
     * Nothing is registered when the request or the selection is null, and isValid then returns
     * false for every adapter callback of that request.
     */
    private void scheduleTimeout(AdRequestParam requestParam, AdSelectStrategyBean selectStrategyBean, String category, IAdBaseErrorListener listener, long timeout, long singleLevelTimeOutValue) {
        if (requestParam == null || selectStrategyBean == null) {
            return;
        }

        if (handler == null) {
            return;
        }

        //避免超时后，又触发一遍回调
        String uuid = requestParam.getUuid();

        AdLog.debug("YWAD.AbsAdHandler.timeout.entire", "发送msg，超时后回调給业务侧失败，唯一标识 = " + uuid + ",超时时间：" + timeout);

        // The put comes before the message is sent, so even a message sent without delay finds the
        // uuid. A repeated uuid replaces the earlier listener, and both pending messages then
        // share this one entry.
        listeners.put(uuid, listener);

        Message msg = handler.obtainMessage();
        msg.what = MSG_WHAT_LOAD_AD_TIMEOUT;
        // Captures the request, the selection and the current index now. handleMessage reports
        // with these values, not with the level reached when the timeout fires.
        AdOuttimeMsgWrapper timeoutWrapper = new AdOuttimeMsgWrapper(uuid, requestParam, selectStrategyBean, null, category, selectStrategyBean.getCurrentIndex(), singleLevelTimeOutValue);
        msg.obj = timeoutWrapper;

        // A non-positive timeout posts the message without delay. It is still handled later on the
        // main looper, not inside this call.
        if (timeout <= 0) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, timeout);
        }
    }
}
