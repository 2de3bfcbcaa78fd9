/*
 * Central entry point of the ad SDK: a process-wide singleton that resolves ad position configs
 * and hands them to one shared ad handler for splash, native, reward-video, mantle, interaction
 * and integral-wall ads. Global configs are fetched by GetAdConfigDataTask, saved to the database
 * and read back into positionCache on demand, and non-splash lookups request them again when the
 * position has expired. Per-book configs are kept apart in singleBookConfigs and serve the
 * book-scoped lookups. Reward videos play in their own activity and report progress by local
 * broadcast to a receiver registered just before launch.
 */
package com.ixlefen.cooperate.adsdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.ixlefen.cooperate.adsdk.InitCallback;
import com.xx.reader.R;
import com.ixlefen.cooperate.adsdk.activity.AdRewardVideoActivity;
import com.ixlefen.cooperate.adsdk.async.task.AdTaskHandler;
import com.ixlefen.cooperate.adsdk.async.task.basic.AdProtocalTask;
import com.ixlefen.cooperate.adsdk.async.task.basic.AdShortTask;
import com.ixlefen.cooperate.adsdk.async.task.listener.AdProtocalTaskListener;
import com.ixlefen.cooperate.adsdk.async.task.sub.GetAdConfigDataTask;
import com.ixlefen.cooperate.adsdk.core.manager.AbsAdAdapter;
import com.ixlefen.cooperate.adsdk.core.manager.handler.AbsAdHandler;
import com.ixlefen.cooperate.adsdk.core.manager.interf.IAbsAdHandler;
import com.ixlefen.cooperate.adsdk.db.AdAppIdHandler;
import com.ixlefen.cooperate.adsdk.db.AdDBHandler;
import com.ixlefen.cooperate.adsdk.interf.IAdConfigResponseCallback;
import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.interf.IAdDataLoadListener;
import com.ixlefen.cooperate.adsdk.interf.IAdBusinessConfig;
import com.ixlefen.cooperate.adsdk.interf.IAdConfigListener;
import com.ixlefen.cooperate.adsdk.interf.IAdRequestConfigCallback;
import com.ixlefen.cooperate.adsdk.interf.IIntegralWallAdListener;
import com.ixlefen.cooperate.adsdk.interf.IInteractionadListener;
import com.ixlefen.cooperate.adsdk.interf.IMantleAdLoadListener;
import com.ixlefen.cooperate.adsdk.model.request.MantleAdRequestParam;
import com.ixlefen.cooperate.adsdk.interf.IAdSaveConfigCallback;
import com.ixlefen.cooperate.adsdk.interf.INativeAdShowListener;
import com.ixlefen.cooperate.adsdk.interf.INativeVideoAdListener;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoShowListener;
import com.ixlefen.cooperate.adsdk.interf.ISplashAdShowListener;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataRequest;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.OperationPositionBean;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.AdPlatformBean;
import com.ixlefen.cooperate.adsdk.model.AdSplashAdWrapper;
import com.ixlefen.cooperate.adsdk.model.DefaultContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.NativeAdParamWrapper;
import com.ixlefen.cooperate.adsdk.model.SingleBookConfigWrapper;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.NativeAdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.SplashAdRequestParam;
import com.ixlefen.cooperate.adsdk.util.AdApplication;
import com.ixlefen.cooperate.adsdk.util.AdMainProcessUtils;
import com.ixlefen.cooperate.adsdk.util.AdRewardVideoUtils;
import com.ixlefen.cooperate.adsdk.util.AdToast;
import com.ixlefen.cooperate.adsdk.util.ContextUtil;
import com.ixlefen.cooperate.adsdk.util.GsonUtil;
import com.ixlefen.cooperate.adsdk.util.NetWorkUtil;
import com.ixlefen.cooperate.adsdk.util.SysDeviceUtils;
import com.ixlefen.cooperate.adsdk.util.debug.AdDebug;
import com.ixlefen.cooperate.adsdk.view.AdLayout;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the SDK's init callback, passing the init result on to every queued InitCallback.
 */
public final class AdManager implements InitCallback {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AdManager instance = null;

    /**
     * The one reward-video receiver currently registered. It is replaced on each showRewardVideo
     * call and cleared on any terminal broadcast state.
     */
    private AdRewardVideoBroadcastReceiver rewardVideoReceiver;

    /**
     * key:广告位id
     * value:广告位信息
     */
    static final Map<Long, AdConfigDataResponse.AdPositionBean> positionCache = Collections.synchronizedMap(
        new HashMap<Long, AdConfigDataResponse.AdPositionBean>());

    /**
     * Init callbacks waiting for the SDK init result. Each result notifies the queued callbacks
     * once and then empties the queue.
     */
    private static final ConcurrentLinkedQueue<InitCallback> initCallbacks = new ConcurrentLinkedQueue<>();

    /**
     * Shared handler for every ad type. It is package-private so that the position listener
     * classes in this package can call it directly.
     */
    final static IAbsAdHandler adHandler = AbsAdHandler.getInstance();
    /**
     * Per-book configs keyed by book id and filled by SingleBookConfigTaskListener.
     * cacheRewardVideo, getOperationProperties, findPosition and getBookPositions also check that
     * the wrapper's own book id equals the key.
     */
    Map<String, SingleBookConfigWrapper> singleBookConfigs = Collections.synchronizedMap(
        new HashMap<String, SingleBookConfigWrapper>());

    private AdManager() {

    }

    /**
     * Creates the singleton lazily. The second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Updates the handler's platform list before initializing it with the application context.
     */
    public void initPlatforms(List<AdPlatformBean> platformBeans) {
        adHandler.updatePlatforms(platformBeans);
        adHandler.init(AdApplication.getContext());
    }

    /**
     * 请求广告配置数据
     */
    private void requestConfigData(List<Long> positionIds, List<Long> operationIds,
        final IAdConfigResponseCallback callback) {
        // Builds a request with no book id and passes the position and operation lists through.
        // Both callers in this class pass null for both lists.
        AdConfigDataRequest adConfigDataRequest = buildConfigRequest(null, positionIds, operationIds);

        AdProtocalTaskListener listener = new AdProtocalTaskListener() {
            @Override
            public void onSuccess(AdProtocalTask task, String data) {
                AdLog.debug("YWAD.AdManager", "AdManager.requestConfigData()，isDebug()：" + AdDebug.isDebug);
                // In debug mode the body is pretty-printed and logged in slices; otherwise it is
                // logged raw as a single entry.
                if (AdDebug.isDebug) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Indents with four spaces, and turns each literal backslash-n sequence
                        // left inside string values into a real line break followed by three tabs.
                        String formattedString = jsonObject.toString(4).replaceAll("\\\\n", "\n\t\t\t");

                        AdLog.info("YWAD.AdManager", "AdManager.requestConfigData(),formattedString.length():" + formattedString.length());
                        // Long output is split into count+1 roughly equal slices. Example: 4500
                        // characters gives count=2, index=3 and piece=1500, so the slices are
                        // 0-1500, 1500-3000 and 3000 to the end. The last slice has no end index,
                        // so any remainder from the integer division is still logged.
                        if (formattedString.length() < 2000) {
                            AdLog.error("YWAD.AdManager", "AdManager.requestConfigData() --> onConnectionRecieveData():str=\n" + formattedString);
                        } else {
                            int length = formattedString.length();
                            int count = length / 2000;
                            int index = count + 1;
                            int piece = length / index;
                            for (int i = 0; i < index; i++) {
                                if (i < count) {
                                    AdLog.error("YWAD.AdManager", "AdManager.requestConfigData() --> onConnectionRecieveData():str=\n" + formattedString.substring(i * piece, piece * (i + 1)));
                                } else {
                                    AdLog.error("YWAD.AdManager", "AdManager.requestConfigData() --> onConnectionRecieveData():str=\n" + formattedString.substring(i * piece));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object is reported only by this stack trace;
                        // the callback below still receives the raw data.
                        e.printStackTrace();
                    }
                } else {
                    AdLog.error("YWAD.AdManager", "AdManager.requestConfigData() --> onConnectionRecieveData():str=\n" + data);
                }

                // The raw body is handed on unparsed, and each callback does its own parsing.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(AdProtocalTask task, Exception e) {
                // A failure reaches the callback as an ErrorBean that carries the exception's
                // localized message and a DefaultContextInfo built from null.
                String errorMsg = "AdManager.requestConfigData() -> onConnectionError():error=" + e.getLocalizedMessage();
                AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

                if (callback != null) {
                    callback.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
                }
            }
        };

        GetAdConfigDataTask getAdConfigDataTask = new GetAdConfigDataTask(AdApplication.getContext(), listener, adConfigDataRequest);
        // Queued on the shared task handler with priority 3, the same priority the per-book
        // request uses.
        getAdConfigDataTask.setPriority(3);
        AdTaskHandler.getInstance().execute(getAdConfigDataTask);
    }

    /**
     * 预加载激励视频
     */
    public void downloadRewardVideo(final Activity activity, final RewardVideoAdRequestParam mAdRequestParam,
        final IRewardVideoDownloadListener downLoadListener) {
        // Caching runs directly only in the main process. Other processes send the request there
        // by broadcast, and downLoadListener is not passed along, so it gets no result on that
        // path.
        if (SysDeviceUtils.isMainProcess()) {
            cacheRewardVideo(activity, mAdRequestParam, false, downLoadListener);
        } else {
            AdMainProcessUtils.sendCacheVideoBroadcast(activity, mAdRequestParam, false);
        }
    }

    /**
     * 展示激励视频
     */
    public void showRewardVideo(Activity activity, RewardVideoAdRequestParam mAdRequestParam, IRewardVideoShowListener listener) {
        // Returns early on a missing or destroyed activity, before any toast or receiver
        // registration.
        if (activity == null || activity.isDestroyed()) {
            String errorMsg = "AdManager.showRewardVideo() -> activity==null||activity.isDestroyed()";

            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (listener != null) {
                listener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }

        // With no network the user sees a toast, and the listener also gets onError.
        if (!NetWorkUtil.isNetworkAvailable(activity)) {
            AdToast.showToast(activity, activity.getString(R.string.ywad_reward_video_net_error));

            String errorMsg = "AdManager.showRewardVideo() -> 网络不可用";

            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (listener != null) {
                listener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }

        // Only the log line is wrapped in the try. An exception from the process check is printed,
        // and the launch still goes ahead.
        try {
            AdLog.info("YWAD.AdManager", "AdManager.showRewardVideo() -> 调用播放激励视频方法，是否是主进程：" + SysDeviceUtils.isMainProcess());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The receiver is registered before the launch so that broadcasts sent once the video
        // activity starts reach this listener.
        registerRewardVideoReceiver(activity, listener);
        AdRewardVideoActivity.launch(activity, mAdRequestParam, false);
    }

    /**
     * 展示开屏广告
     *
     * @param AdRequestParam 请求广告的参数
     */
    public void showSplashAd(final SplashAdRequestParam AdRequestParam, final AdSplashAdWrapper splashAdWrapper,
        final ISplashAdShowListener listener) {
        // Both the request and the wrapper are required. A missing one is reported to the listener
        // without any position lookup.
        if (AdRequestParam == null || splashAdWrapper == null) {
            String tip = "AdManager.showSplashAd() -> 参数异常";

            AdLogUtils.logFailure("YWAD.AdManager", tip);

            if (listener != null) {
                listener.onError(new ErrorBean(tip, new DefaultContextInfo(null)));
            }

            return;
        }


        // isSplashShow=true skips the expiry refresh, so the splash uses the cached or stored
        // position as it is. A null position is still handed to the handler.
        fetchAdPosition(AdRequestParam.getAdPosition(), true, new IAdDataBaseListener() {
            @Override
            public void onAdPositionLoaded(AdPositionBean adPositionBean) {
                adHandler.showSplashAd(adPositionBean, AdRequestParam, splashAdWrapper, listener);
            }
        });
    }

    /**
     * 加载激励视频
     */
    private void cacheRewardVideo(final Activity mActivity, final RewardVideoAdRequestParam AdRequestParam, boolean isUseSignBook,
        final IRewardVideoDownloadListener downLoadListener) {
        // Shared by downloadRewardVideo and the main-process broadcast receiver. On the broadcast
        // path downLoadListener is null, so every error report checks it first.
        if (mActivity == null || AdRequestParam == null) {
            String errorMsg = "AdManager.cacheRewardVideo(),useSingleBookConfig:" + isUseSignBook + " -> 请求参数异常";

            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (downLoadListener != null) {
                downLoadListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }

        // The per-book path reads only the in-memory config stored by requestSingleBookConfigData.
        // It never touches positionCache or the database.
        if (isUseSignBook) {
            if (AdRequestParam.getBookId() == null) {
                String errorMsg = "AdManager.cacheRewardVideo(),useSingleBookConfig:" + isUseSignBook + " -> bookId 为空";

                AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

                if (downLoadListener != null) {
                    downLoadListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
                }

                return;
            }

            SingleBookConfigWrapper cachedSingleBookConfigWrapper = singleBookConfigs.get(AdRequestParam.getBookId());

            // The stored wrapper must carry the same book id as the request; being present under
            // that key is not enough.
            if (cachedSingleBookConfigWrapper == null || !cachedSingleBookConfigWrapper.getBookId().equals(AdRequestParam.getBookId())) {
                String errorMsg = "AdManager.cacheRewardVideo(),useSingleBookConfig:" + isUseSignBook + " -> cachedSingleBookConfigWrapper为空或不可用";

                AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

                if (downLoadListener != null) {
                    downLoadListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
                }

                return;
            }

            // findPosition returns null when the book config lacks this position, and that null is
            // passed to the handler unchanged.
            AdPositionBean cachedAdPositionBean = findPosition(AdRequestParam.getBookId(), AdRequestParam.getAdPosition());
            adHandler.loadRewardVideo(mActivity, cachedAdPositionBean, AdRequestParam, downLoadListener);
        } else {
            // The general path resolves the position through the cache, then the database, and, if
            // the position has expired, a config refresh.
            loadAdPosition(AdRequestParam.getAdPosition(), new IAdDataBaseListener() {
                @Override
                public void onAdPositionLoaded(AdPositionBean adPositionBean) {
                    adHandler.loadRewardVideo(mActivity, adPositionBean, AdRequestParam, downLoadListener);
                }
            });
        }
    }

    /**
     * 获取广告位的参数
     *
     * @param adPosition         广告位id
     *
     */
    public String getPositionProperties(long adPosition, boolean needToJson) {
        if (positionCache == null) return null;

        // On a cache miss or a null entry the position is read synchronously from the database and
        // is not put into the cache.
        if (!positionCache.containsKey(adPosition) || positionCache.get(adPosition) == null) {
            AdPositionBean mAdPositionBean = AdDBHandler.getInstance().getPosition(adPosition);
            // With needToJson false every path ends in null. Only true yields the position's
            // properties as JSON.
            if (mAdPositionBean != null && needToJson) {
                return GsonUtil.toJson(mAdPositionBean.getProperties());
            }
        } else {
            AdPositionBean adPositionBean = positionCache.get(adPosition);
            if (needToJson) {
                return GsonUtil.toJson(adPositionBean.getProperties());
            }
        }
        return null;
    }

    /**
     * 加载广告位
     */
    public void fetchAdPosition(final long adPositionId, final boolean isSplashShow, final IAdDataBaseListener listener) {
        // With no listener there is nobody to report to, so no lookup is done.
        if (listener == null) return;

        if (positionCache == null) {
            listener.onAdPositionLoaded(null);
            return;
        }

        // A key mapped to null is treated like a missing key and triggers the database read.
        if (!positionCache.containsKey(adPositionId) || positionCache.get(adPositionId) == null) {
            AdDBHandler.getInstance().getPositionAsync(adPositionId, new IAdDataBaseListener() {
                @Override
                public void onAdPositionLoaded(AdPositionBean adPositionBean) {
                    // Only non-null results are cached, so a position absent from the database is
                    // looked up there again next time.
                    if (adPositionBean != null) {
                        positionCache.put(adPositionId, adPositionBean);
                    }

                    if (adPositionBean != null) {
                        // Splash lookups return the stored position as it is. Other lookups go
                        // through refreshExpiredPosition, which may replace it with a freshly
                        // requested one.
                        if (isSplashShow) {
                            listener.onAdPositionLoaded(adPositionBean);
                        } else {
                            refreshExpiredPosition(adPositionBean, listener);
                        }
                    } else {
                        listener.onAdPositionLoaded(null);
                    }
                }
            });
        } else {
            // This branch mirrors the database branch, but it calls the listener synchronously,
            // whereas the database branch answers when getPositionAsync calls back.
            AdPositionBean adPositionBean = positionCache.get(adPositionId);

            if (isSplashShow) {
                if (adPositionBean != null) {
                    listener.onAdPositionLoaded(adPositionBean);
                } else {
                    listener.onAdPositionLoaded(null);
                }
            } else {
                refreshExpiredPosition(adPositionBean, listener);
            }
        }
    }

    /**
     * Non-splash shortcut used by every other ad type, so all of them get the expiry check.
     */
    private void loadAdPosition(long adPosition, final IAdDataBaseListener listener) {
        fetchAdPosition(adPosition, false, listener);
    }

    void saveConfigData(final List<Long> adRQPositionIds, final AdConfigDataResponse adConfigDataResponse, final IAdSaveConfigCallback callback) {
        // A null response counts as success with nothing to save, so callers go on without an
        // error.
        if (adConfigDataResponse == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        final List<Long> finalAdRQPositionIds = adRQPositionIds;
        // The save starts from a short task on the shared task handler rather than on the calling
        // thread. saveConfigAsync receives the callback and reports the outcome.
        AdTaskHandler.getInstance().execute(new AdShortTask() {
            @Override
            public void run() {
                AdDBHandler.getInstance().saveConfigAsync(finalAdRQPositionIds, adConfigDataResponse, callback);
            }
        });
    }

    /**
     * Releases the handler's video for this position. The receiver calls it with -1 when the
     * broadcast carried no request param.
     */
    public void releaseVideoFile(final long adPosition) {
        adHandler.releaseVideo(adPosition);

        try {
            AdLog.info("YWAD.AdManager", "AdManager.releaseVideoFile() -> 是否是主进程：" + SysDeviceUtils.isMainProcess() + "，adPosition=" + adPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Native ad data here comes only from the per-book config, not from positionCache or the
     * database, so a book id is required.
     */
    public void requestAdShowData(Context context, NativeAdRequestParam mAdRequestParam, final IAdDataLoadListener loadListener) {
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            String errorMsg = "AdManager.requestAdShowData() -> 网络不可用";
            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (loadListener != null) {
                loadListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }

        if (mAdRequestParam == null || TextUtils.isEmpty(mAdRequestParam.getBookId())) {
            String errorMsg = "AdManager.requestAdShowData() -> 请求参数为空";
            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (loadListener != null) {
                loadListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }
        SingleBookConfigWrapper cachedSingleBookConfigWrapper = singleBookConfigs.get(mAdRequestParam.getBookId());
        AdPositionBean cachedAdPositionBean = null;

        if (cachedSingleBookConfigWrapper != null) {
            List<AdPositionBean> adPositionBeanList = cachedSingleBookConfigWrapper.getAdConfigDataResponse().getPositions();

            if (adPositionBeanList != null) {
                // Linear scan for the first position whose id equals the requested one.
                for (AdPositionBean adPositionBean : adPositionBeanList) {
                    if (adPositionBean.getId() == mAdRequestParam.getAdPosition()) {
                        cachedAdPositionBean = adPositionBean;
                        break;
                    }
                }
            }
        }

        // Covers both a missing book config and a book config that does not list this position.
        if (cachedAdPositionBean == null) {
            String errorMsg = "AdManager.requestAdShowData() -> 当前广告位没有配置信息";
            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (loadListener != null) {
                loadListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }

        adHandler.loadNativeAd(context, cachedAdPositionBean, mAdRequestParam, loadListener);
    }

    /**
     * Destroys the shared handler that every ad type on this singleton uses.
     */
    public void releaseAdHandler() {
        adHandler.destroy();
    }

    /**
     * 将原生广告添加到容器中
     */
    public void showNativeAd(AdLayout adContainer, NativeAdParamWrapper mAdContainerWrapper,
        final INativeAdShowListener nativeListener, INativeVideoAdListener nativeVideoListener) {
        // The network check uses the application context, not the container's context.
        if (!NetWorkUtil.isNetworkAvailable(AdApplication.getContext())) {
            String errorMsg = "AdManager.addAdViewToContainer() -> 网络不可用";
            AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

            if (nativeListener != null) {
                nativeListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }

            return;
        }

        // The failure is logged and reported only when a listener is present. With no listener the
        // call returns silently.
        if (adContainer == null || adContainer.getContext() == null || mAdContainerWrapper == null || mAdContainerWrapper.getAdRequestParam() == null) {
            if (nativeListener != null) {
                String errorMsg = "AdManager.addAdViewToContainer() -> 参数异常";

                AdLogUtils.logFailure("YWAD.AdManager", errorMsg);

                nativeListener.onError(new ErrorBean(errorMsg, new DefaultContextInfo(null)));
            }
            return;
        }

        adHandler.showNativeAd(adContainer, mAdContainerWrapper, nativeListener, nativeVideoListener);
    }

    /**
     * Synchronized on this manager, so adapter lookups made through it run one at a time.
     */
    public synchronized AbsAdAdapter getAdAdapter(int adPlatformType) {
        return adHandler.getAdapter(adPlatformType);
    }

    @Override
    public void onError(com.ixlefen.cooperate.adsdk.model.Error error) {
        // Tells every queued init callback about the failure, then empties the queue so each one
        // is told only once.
        if (initCallbacks != null) {
            for (final InitCallback initCallback : initCallbacks) {
                if (initCallback == null) {
                    AdLog.error("YWAD.AdManager", "YWMediationAds SDK init failed " + error);
                    continue;
                }

                initCallback.onError(error);
            }

            initCallbacks.clear();
        }
    }

    @Override
    public void onSuccess() {
        // Same fan-out as onError: each queued callback gets onSuccess once, then the queue is
        // cleared.
        if (initCallbacks != null) {
            for (final InitCallback initCallback : initCallbacks) {
                if (initCallback == null) {
                    continue;
                }

                initCallback.onSuccess();
            }

            initCallbacks.clear();
        }
    }

    /**
     * 主进程接到IPC请求后执行广告缓存
     */
    public class AdMainProcessReceiver extends BroadcastReceiver {

        /**
         * The manager that performs the caching. It must be set before a broadcast arrives,
         * because onReceive calls it directly.
         */
        AdManager manager;

        @Override
        public void onReceive(Context context, Intent intent) {
            AdLog.debug("YWAD.AdManager", "Context = " + context);

            // Only the main process acts on the broadcast; other processes ignore it.
            if (!SysDeviceUtils.isMainProcess()) {
                return;
            }

            // Only action type 1 is handled. It carries the request param and the per-book flag as
            // extras.
            int type = AdMainProcessUtils.getActionType(intent);

            // 收到广播，开始缓存视频
            if (type == 1) {
                AdLog.debug("YWAD.AdManager", "收到广播，开始缓存视频了。");

                RewardVideoAdRequestParam mAdRequestParam = (RewardVideoAdRequestParam) intent.getParcelableExtra("ad_cache_video_param");
                boolean useSignBookConfig = intent.getBooleanExtra("AD_CACHE_VIDEO_USE_SINGBOOK_CONFIG", false);
                // ContextUtil turns the context into an activity, and no listener is given, so the
                // result of this caching is not reported back to the sender.
                manager.cacheRewardVideo(ContextUtil.getActivity(context), mAdRequestParam, useSignBookConfig, null);
            }
        }
    }

    /**
     * Turns reward-video state broadcasts into listener calls for one showRewardVideo call. States
     * 4, 5, 6 and -1 end the session by dropping the listener, releasing the video and
     * unregistering the receiver.
     */
    public class AdRewardVideoBroadcastReceiver extends BroadcastReceiver {
        private IRewardVideoShowListener listener;

        public AdRewardVideoBroadcastReceiver(IRewardVideoShowListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra reads as 0, which falls to the default case and does nothing.
            int stateType = intent.getIntExtra("ad_reward_video_state", 0);
            Serializable serializable = intent.getSerializableExtra("ad_reward_video_param");
            Serializable contextInfoSerializable = intent.getSerializableExtra("ad_reward_video_context_info");

            // -1 is used when the param extra is absent or is not an AdRequestParam.
            long adPosition = -1;
            if (serializable instanceof AdRequestParam) {
                adPosition = ((AdRequestParam)serializable).getAdPosition();
            }

            // The broadcast's own context info is used when it is an AdContextInfo; otherwise a
            // default one stands in.
            AdContextInfo contextInfo = new DefaultContextInfo(null);
            if (contextInfoSerializable instanceof AdContextInfo) {
                contextInfo = (AdContextInfo)contextInfoSerializable;
            }

            switch (stateType) {
                // States 1 to 3 only forward progress, and the receiver stays registered for later
                // states.
                case 1: {
                    AdLog.info("YWAD.AdManager", "AdManager.AdRewardVideoBroadcastReceiver 收到广播，开始播放！");
                    if (listener != null) {
                        listener.onAdShow(contextInfo);
                    }
                }
                break;

                case 2: {
                    AdLog.info("YWAD.AdManager", "AdManager.AdRewardVideoBroadcastReceiver 收到广播，播放到领取奖励！");
                    if (listener != null) {
                        listener.onReward(contextInfo);
                    }
                }
                break;

                case 3: {
                    AdLog.info("YWAD.AdManager", "AdManager.AdRewardVideoBroadcastReceiver 收到广播，播放完成！");
                    if (listener != null) {
                        listener.onVideoComplete(contextInfo);
                    }
                }
                break;

                // State 5 reports a verified reward and then ends the session. Clearing the
                // listener means a repeated broadcast cannot call it again.
                case 5: {
                    AdLog.info("YWAD.AdManager", "AdManager.AdRewardVideoBroadcastReceiver 收到广播，激励视频播放到结束关闭！mIRewardVideoShowListener = " + listener);
                    if (listener != null) {
                        listener.onRewardVerify(true, contextInfo);
                        listener = null;
                    }

                    releaseVideoFile(adPosition);
                    unregisterRewardVideoReceiver(context);
                }
                break;

                // State 6 is the early-close case: the reward is reported as not verified,
                // followed by the same cleanup as state 5.
                case 6: {
                    AdLog.info("YWAD.AdManager", "AdManager.AdRewardVideoBroadcastReceiver 收到广播，激励视频播放没结束就关闭了！mIRewardVideoShowListener = " + listener);
                    if (listener != null) {
                        listener.onRewardVerify(false, contextInfo);
                        listener = null;
                    }

                    releaseVideoFile(adPosition);
                    unregisterRewardVideoReceiver(context);
                }
                break;

                // State 4 carries an error message and code. An absent code reads as
                // Integer.MIN_VALUE, and an absent message becomes an empty string.
                case 4: {
                    String errMag = intent.getStringExtra("ad_reward_video_error");
                    int errCode = intent.getIntExtra("ad_reward_video_error_code", Integer.MIN_VALUE);

                    AdLogUtils.logFailure("YWAD.AdManager", errMag);

                    if (listener != null) {
                        ErrorBean errorBean = new ErrorBean(errMag != null ? errMag : "", new DefaultContextInfo(null));
                        errorBean.setErrorCode(errCode);
                        errorBean.setAdContextInfo(contextInfo);

                        listener.onError(errorBean);
                        listener = null;
                    }

                    // 异常的时候释放资源
                    releaseVideoFile(adPosition);
                    unregisterRewardVideoReceiver(context);
                }
                break;

                // State -1 ends the session without calling the listener.
                case -1: {
                    AdLog.info("YWAD.AdManager", "AdManager.AdRewardVideoBroadcastReceiver 收到广播，释放激励视频资源！mIRewardVideoShowListener = " + listener);
                    this.listener = null;

                    releaseVideoFile(adPosition);
                    unregisterRewardVideoReceiver(context);
                }
                break;

                default: {
                    // Do Nothing
                }
                break;
            }
        }
    }

    /**
     * Always clears the field, even when nothing was registered, so the next registration starts
     * fresh.
     */
    private void unregisterRewardVideoReceiver(Context context) {
        if (rewardVideoReceiver != null) {
            unregisterReceiverSafely(context, rewardVideoReceiver);
        }
        rewardVideoReceiver = null;
    }

    /**
     * Replaces any earlier receiver, so only the latest showRewardVideo listener hears
     * reward-video broadcasts. A destroyed activity gets no receiver.
     */
    private void registerRewardVideoReceiver(Activity activity, IRewardVideoShowListener iRewardVideoShowListener) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        unregisterRewardVideoReceiver(activity);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        rewardVideoReceiver = new AdRewardVideoBroadcastReceiver(iRewardVideoShowListener);
        // The filter comes from AdRewardVideoUtils and decides which broadcast actions reach the
        // receiver.
        IntentFilter adRewardVideoIntentFilter = AdRewardVideoUtils.createIntentFilter();
        localBroadcastManager.registerReceiver(rewardVideoReceiver, adRewardVideoIntentFilter);
    }

    /**
     * Ignores null arguments, and prints rather than throws any exception raised while
     * unregistering.
     */
    private void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }

        try {
            // Unregisters through ReceiverMonitor, passing the same kind of LocalBroadcastManager
            // that registration used.
            ReceiverMonitor.unregisterReceiver(LocalBroadcastManager.getInstance(context), receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告位过期时重新请求配置，否则直接回调
     */
    private void refreshExpiredPosition(final AdPositionBean adPosition, final IAdDataBaseListener listener) {
        // Only a non-null, expired position triggers a fresh config request. A null or unexpired
        // position goes straight to the listener.
        if (adPosition != null && adPosition.isExpired()) {
            requestConfigData(null, null, new IAdConfigResponseCallback() {
                @Override
                public void onError(ErrorBean error) {
                    if (listener != null) {
                        listener.onAdPositionLoaded(null);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // The whole position cache is dropped, not just this entry, so other positions
                    // are reloaded from the database on their next lookup.
                    positionCache.clear();
                    AdConfigDataResponse adConfigDataResponse = GsonUtil.fromJson(response, AdConfigDataResponse.class);

                    if (adConfigDataResponse != null) {
                        AdAppIdHandler.savePlatforms(adConfigDataResponse.getPlatforms());

                        List<AdPositionBean> list = adConfigDataResponse.getPositions();
                        if (list != null) {
                            for (AdPositionBean item : list) {
                                // Only the requested position is put back into the cache. The
                                // other positions are reached through the database once the config
                                // is saved.
                                if (item.getId() == adPosition.getId()) {
                                    positionCache.put(item.getId(), item);
                                    break;
                                }
                            }
                        }

                        // The listener is answered only after the new config is saved. It gets
                        // whatever the cache now holds for this id, which is null if the response
                        // no longer lists the position.
                        saveConfigData(null, adConfigDataResponse, new IAdSaveConfigCallback() {
                            @Override
                            public void onSuccess() {
                                if (listener != null) {
                                    listener.onAdPositionLoaded(positionCache.get(adPosition.getId()));
                                }
                            }

                            @Override
                            public void onError(ErrorBean error) {
                                if (listener != null) {
                                    listener.onAdPositionLoaded(null);
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onAdPositionLoaded(null);
                        }
                    }
                }
            });
        } else {
            // Only fetchAdPosition calls this method, and it has already returned early on a null
            // listener.
            listener.onAdPositionLoaded(adPosition);
        }
    }

    /**
     * 请求单本书的广告配置
     */
    public void requestSingleBookConfigData(String bookId, long bookVersion, IAdRequestConfigCallback configCallback) {
        // Each request gets its own listener carrying the book id and version. The stored result
        // replaces any earlier config for that book.
        SingleBookConfigTaskListener listener = new SingleBookConfigTaskListener();
        listener.bookId = bookId;
        listener.bookVersion = bookVersion;
        listener.configCallback = configCallback;
        listener.manager = this;
        GetAdConfigDataTask task = new GetAdConfigDataTask(AdApplication.getContext(), listener, buildConfigRequest(bookId, null, null));
        task.setPriority(3);
        AdTaskHandler.getInstance().execute(task);
    }

    /**
     * 请求全部广告配置并保存
     */
    public void requestConfigData(IAdRequestConfigCallback configCallback) {
        // The callback clears the position cache and saves the new config before reporting to
        // configCallback.
        ConfigDataResponseCallback callback = new ConfigDataResponseCallback();
        callback.configCallback = configCallback;
        callback.manager = this;
        requestConfigData(null, null, callback);
    }

    public void loadMantleAd(Context context, MantleAdRequestParam requestParam, IMantleAdLoadListener loadListener) {
        MantleAdPositionListener listener = new MantleAdPositionListener();
        listener.loadListener = loadListener;
        listener.context = context;
        listener.requestParam = requestParam;
        // requestParam must be non-null, because its position is read right away.
        loadAdPosition(requestParam.getAdPosition(), listener);
    }

    public void loadNativeAdData(Context context, NativeAdRequestParam requestParam, IAdDataLoadListener loadListener) {
        NativeAdPositionListener listener = new NativeAdPositionListener();
        listener.loadListener = loadListener;
        listener.context = context;
        listener.requestParam = requestParam;
        // As with mantle ads, requestParam must be non-null. A missing position reaches
        // loadListener as an error.
        loadAdPosition(requestParam.getAdPosition(), listener);
    }

    /**
     * The placement id travels with the resolved position to the handler.
     */
    public void showInteractionAd(Activity activity, long adPosition, String placementId, IInteractionadListener interactionListener) {
        InteractionAdPositionListener listener = new InteractionAdPositionListener();
        listener.activity = activity;
        listener.placementId = placementId;
        listener.interactionListener = interactionListener;
        loadAdPosition(adPosition, listener);
    }

    public void showIntegralWall(Activity activity, long adPosition, IIntegralWallAdListener integralWallListener) {
        IntegralWallPositionListener listener = new IntegralWallPositionListener();
        listener.activity = activity;
        listener.integralWallListener = integralWallListener;
        loadAdPosition(adPosition, listener);
    }

    /**
     * The listener gets the position's properties as JSON, or null when the position cannot be
     * resolved.
     */
    public void getBusinessConfig(long adPosition, IAdBusinessConfig businessConfigListener) {
        BusinessConfigPositionListener listener = new BusinessConfigPositionListener();
        listener.businessConfigListener = businessConfigListener;
        loadAdPosition(adPosition, listener);
    }

    /**
     * The answer is true only for a resolved position that lists at least one platform.
     */
    public void hasAdConfig(long adPosition, IAdConfigListener configListener) {
        AdConfigCheckPositionListener listener = new AdConfigCheckPositionListener();
        listener.configListener = configListener;
        loadAdPosition(adPosition, listener);
    }

    /**
     * Null arguments are stored as they are, leaving those fields unset in the request.
     */
    private AdConfigDataRequest buildConfigRequest(String requestBookId, List<Long> positionIds, List<Long> operationIds) {
        AdConfigDataRequest adConfigDataRequest = new AdConfigDataRequest();
        adConfigDataRequest.bookId = requestBookId;
        adConfigDataRequest.positions = positionIds;
        adConfigDataRequest.operations = operationIds;
        return adConfigDataRequest;
    }

    public String getOperationProperties(String bookId, long operationId) {
        // An empty or null book id returns null at once.
        if (TextUtils.isEmpty(bookId)) return null;

        SingleBookConfigWrapper cachedSingleBookConfigWrapper = singleBookConfigs.get(bookId);

        // Returns the first operation with a matching id, serialized to JSON. No book config, a
        // wrapper with another book id, or no match all give null.
        if (cachedSingleBookConfigWrapper != null && bookId.equals(cachedSingleBookConfigWrapper.getBookId())) {
            List<OperationPositionBean> operations = cachedSingleBookConfigWrapper.getAdConfigDataResponse().getOperations();

            if (operations != null) {
                for (OperationPositionBean operationPositionBean : operations) {
                    if (operationPositionBean.getId() == operationId) {
                        return GsonUtil.toJson(operationPositionBean.getProperties());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looks up a position only inside a book's stored config; positionCache and the database are
     * not consulted.
     */
    public AdPositionBean findPosition(String preBookId, long adPositionId) {
        if (TextUtils.isEmpty(preBookId)) return null;

        SingleBookConfigWrapper cachedSingleBookConfigWrapper = singleBookConfigs.get((preBookId));
        if (cachedSingleBookConfigWrapper != null && preBookId.equals(cachedSingleBookConfigWrapper.getBookId())) {
            List<AdPositionBean> adPositionBeanList = cachedSingleBookConfigWrapper.getAdConfigDataResponse().getPositions();
            if (adPositionBeanList != null) {
                for (AdPositionBean adPositionBean : adPositionBeanList) {
                    if (adPositionBean.getId() == adPositionId) {
                        return adPositionBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The ad positions of the per-book config that requestSingleBookConfigData stored for the book;
     * an empty list when none is stored.
     */
    public List<AdPositionBean> getBookPositions(String bookId) {
        if (TextUtils.isEmpty(bookId)) return new ArrayList<>();
        SingleBookConfigWrapper wrapper = singleBookConfigs.get(bookId);
        if (wrapper != null && bookId.equals(wrapper.getBookId()) && wrapper.getAdConfigDataResponse() != null
                && wrapper.getAdConfigDataResponse().getPositions() != null) {
            // A new list is returned, so callers can change it without altering the stored config,
            // though the position objects themselves are shared.
            return new ArrayList<>(wrapper.getAdConfigDataResponse().getPositions());
        }
        return new ArrayList<>();
    }
}
