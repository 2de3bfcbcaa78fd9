/*
 * Base class for a single ad platform's adapter. init checks the context and app id, stores them
 * with the platform code, and then calls the subclass's initSdk; the abstract load, show, play and
 * cache methods carry each ad type. Load listeners for each level are kept in a concurrent map
 * under uuid|index keys. When the main-looper handler receives a timeout message, it removes the
 * matching listener. If the listener was still there, the timeout is logged, reported with
 * isLoadSuccess false and delivered to the listener as an ErrorBean; if it was gone, the load had
 * already answered.
 */
package com.ixlefen.cooperate.adsdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixlefen.cooperate.adsdk.interf.IAdBaseErrorListener;
import com.ixlefen.cooperate.adsdk.interf.IAdViewGetListener;
import com.ixlefen.cooperate.adsdk.interf.IIntegralWallAdListener;
import com.ixlefen.cooperate.adsdk.interf.IInteractionadListener;
import com.ixlefen.cooperate.adsdk.interf.IMantleAdLoadListener;
import com.ixlefen.cooperate.adsdk.interf.INativeAdShowListener;
import com.ixlefen.cooperate.adsdk.interf.INativeVideoAdListener;
import com.ixlefen.cooperate.adsdk.interf.ISplashAdShowListener;
import com.ixlefen.cooperate.adsdk.interf.abs.IAbsDataLoadListener;
import com.ixlefen.cooperate.adsdk.interf.abs.IAbsRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.interf.abs.IAbsRewardVideoPlayListener;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.AdOuttimeMsgWrapper;
import com.ixlefen.cooperate.adsdk.model.AdSelectStrategyBean;
import com.ixlefen.cooperate.adsdk.model.AdSplashAdWrapper;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.NativeAdParamWrapper;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.MantleAdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.SplashAdRequestParam;
import com.ixlefen.cooperate.adsdk.util.AdReportUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbsAdAdapter {

    /***
     * 广告的超时回调
     * <p>
     * String 是 uuid + | + index,用来唯一标识同一个广告位在级联中返回的不同的广告对象
     */
    private volatile ConcurrentHashMap<String, IAdBaseErrorListener> listeners = new ConcurrentHashMap<>();


    /**
     * The platform code and app id are set only by init, after validation.
     */
    private int platform;
    private String appId;
    /***
     * 超时回调
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Runs on the main thread; returning false for unknown what codes lets the Handler handle
        // the message itself.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_WHAT_LOAD_AD_TIMEOUT
                case 10000: {
                    // A message without an AdOuttimeMsgWrapper is logged and consumed, and no
                    // listener is touched.
                    if (!(msg.obj instanceof AdOuttimeMsgWrapper)) {
                        AdLog.error(getTimeoutTag(), "handle MSG_WHAT_LOAD_AD_TIMEOUT ,msg.obj 不是 AdOuttimeMsgWrapper的实例");
                        return true;
                    }

                    AdOuttimeMsgWrapper wrapper = (AdOuttimeMsgWrapper) msg.obj;
                    String uuid = wrapper.getUuid();
                    String adCategory = wrapper.getAdCategory();
                    AdSelectStrategyBean AdSelectStrategyBean = wrapper.getAdSelectStrategyBean();
                    // This is dereferenced before the uuid check, so each timeout wrapper must
                    // carry a strategy bean that has a position bean.
                    long positionId = AdSelectStrategyBean.getAdPositionBean().getId();
                    AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean = wrapper.getStrategyBean();
                    int index = wrapper.getIndex();
                    long maxTimeout = wrapper.getSingleLevelTimeOutValue();

                    // Without a uuid no listener key can be built, so the message is dropped after
                    // logging.
                    if (TextUtils.isEmpty(uuid)) {
                        AdLog.error(getTimeoutTag(),
                                "handle MSG_WHAT_LOAD_AD_TIMEOUT ,uuid 为空");
                        return true;
                    }

                    // Removing the entry rather than reading it makes the timeout answer a key at
                    // most once; for uuid abc at index 2 the key is abc|2.
                    IAdBaseErrorListener listener = listeners.remove(buildListenerKey(uuid, index));


                    if (listener != null) {
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",
                                Locale.getDefault());
                        String outTimeMessage = getPlatformName() + ".outtimeMsg -> 请求广告超时了,uuid="
                                + uuid + "," + "层级：" + index
                                + ",time=" + formatter.format(
                                new Date());
                        AdLog.info(getTimeoutTag(), outTimeMessage);

                        Map<String, String> map = new HashMap<>();
                        // The failed-reason entry goes in first; reportTimeout then adds the level
                        // and group entries to the same map.
                        map.put("ywad_failed_reason", String.valueOf(2));
                        reportTimeout(wrapper.getAdRequestParam(), AdSelectStrategyBean, strategyBean, adCategory, maxTimeout,
                                false, index, map);

                        AdLogUtils.logPositionStrategy(getTimeoutTag(),
                                "handle MSG_WHAT_LOAD_AD_TIMEOUT ,uuid：" + uuid + "," + "层级：" + index
                                        + ",取到对应的listener，上报超时", positionId, wrapper.getStrategyBean());

                        // The listener gets the same text that was logged, plus context info from
                        // the subclass, which defaults to null.
                        listener.onError(new ErrorBean(outTimeMessage, getContextInfo(strategyBean)));
                    } else {
                        // No listener under the key means it was already removed, which the log
                        // reads as the SDK having returned before the timeout.
                        AdLogUtils.logPositionStrategy(getTimeoutTag(),
                                "handle MSG_WHAT_LOAD_AD_TIMEOUT ,uuid：" + uuid + "," + "层级：" + index
                                        + ",没有取到对应的listener,表明超时前sdk已经返回了", positionId, wrapper.getStrategyBean());

                    }


                }
                break;
                default:
                    return false;
            }
            return true;
        }

    });

    private String getTimeoutTag() {
        return getPlatformName() + ".timeout.single";
    }

    /**
     * Public and static so that code outside this class can build the same keys the timeout
     * handler removes.
     */
    public static String buildListenerKey(String uuid, int index) {
        return uuid + "|" + index;
    }

    /***
     * 子类可实现
     */
    @Nullable
    protected AdContextInfo getContextInfo(AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean) {
        return null;
    }

    /***
     * 上报超时
     */
    protected void reportTimeout(AdRequestParam adRequestParam, AdSelectStrategyBean courtesyAdSelectStrategyBean, AdConfigDataResponse.AdPositionBean.StrategyBean strategyBean,
                                 String adCategory,
                                 long maxTimeout, boolean isLoadSuccess, int index, @Nullable Map<String, String> map) {

        /***
         * 层级都要上报
         */
        if (map == null) {
            // A null map is replaced with a new one so that the level entry can always be added.
            map = new HashMap<>();
        }
        // The level index is always reported, converted to a string.
        map.put("ywad_pos", (index + ""));
        if (courtesyAdSelectStrategyBean != null) {
            AdConfigDataResponse.AdPositionBean adPositionBean = courtesyAdSelectStrategyBean.getAdPositionBean();
            if (adPositionBean != null) {
                // The group id comes from the position bean for the given maxTimeout and is added
                // only when the strategy and its position bean are present.
                map.put(" ywad_group_id", adPositionBean.getGroupId(maxTimeout));
            }
        }
        AdReportUtil.reportInternalAnswer(adRequestParam,
                courtesyAdSelectStrategyBean,
                strategyBean,
                adCategory,
                isLoadSuccess,
                map);
    }

    /**
     * 初始化
     */
    public void init(Context context, int platform, String appId) {

        // Both checks throw RuntimeException before any field is set, so a failed init leaves
        // platform and appId unchanged.
        if (context == null) {
            throw new RuntimeException("AbsAdManager.init() -> 初始化广告库异常：context==null");
        }

        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("AbsAdManager.init() -> platform = " + platform + "的广告平台，appId为空");
        }

        this.platform = platform;
        this.appId = appId;

        // The platform SDK starts only after both checks pass.
        initSdk(context);

    }

    /***
     * 初始化SDK，子类需要实现这个方法
     */
    public abstract void initSdk(Context context);

    /***
     * 获取广告平台的名称
     */
    public abstract String getPlatformName();

    /***
     * 是否可以加载
     */
    public abstract boolean canLoad(AdSelectStrategyBean adSelectStrategyBean);

    /**
     * Each load method hands its results to the listeners it is given rather than returning them.
     */
    public abstract void loadRewardVideo(Activity activity, AdRequestParam adRequestParam, AdSelectStrategyBean adSelectStrategyBean, IAbsRewardVideoDownloadListener listener);

    public abstract void loadDataAd(Context context, NativeAdParamWrapper nativeAdParamWrapper, IAbsDataLoadListener listener);

    public abstract void loadNativeAd(Context context, NativeAdParamWrapper nativeAdParamWrapper, IAdViewGetListener adViewGetListener, INativeAdShowListener iNativeAdShowListener, INativeVideoAdListener iNativeVideoAdListener);

    public abstract void loadMantleAd(Context context, MantleAdRequestParam mantleAdRequestParam, AdSelectStrategyBean adSelectStrategyBean, IMantleAdLoadListener listener);

    public abstract void loadInteractionAd(Activity activity, String adPositionId, AdSelectStrategyBean adSelectStrategyBean, IInteractionadListener interactionadListener);

    public abstract void preloadAds();

    /** Drops this platform's cached reward video of the position, if it keeps one. */
    public void releaseVideo(long adPosition) {
    }


    public abstract void clearAds();

    public abstract void playRewardVideo(Activity activity, AdRequestParam adRequestParam, AdSelectStrategyBean adSelectStrategyBean, IAbsRewardVideoPlayListener listener);

    /**
     * Does nothing by default; a platform that has an integral wall overrides it.
     */
    public void showIntegralWall(Activity activity, AdSelectStrategyBean adSelectStrategyBean, IIntegralWallAdListener callback) {

    }

    public abstract void showSplashAd(SplashAdRequestParam splashAdRequestParam, AdSelectStrategyBean courtesyAdSelectStrategyBean, AdSplashAdWrapper strategy, ISplashAdShowListener strategyBean);

    public abstract void setCacheTimeout(long cacheTimeout);
}
