package com.ixlefen.cooperate.adsdk.core.manager.interf;

import android.app.Activity;
import android.content.Context;

import com.ixlefen.cooperate.adsdk.core.manager.AbsAdAdapter;
import com.ixlefen.cooperate.adsdk.interf.IAdDataLoadListener;
import com.ixlefen.cooperate.adsdk.interf.IIntegralWallAdListener;
import com.ixlefen.cooperate.adsdk.interf.IInteractionadListener;
import com.ixlefen.cooperate.adsdk.interf.IMantleAdLoadListener;
import com.ixlefen.cooperate.adsdk.interf.INativeAdShowListener;
import com.ixlefen.cooperate.adsdk.interf.INativeVideoAdListener;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.interf.ISplashAdShowListener;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.AdPlatformBean;
import com.ixlefen.cooperate.adsdk.model.AdSplashAdWrapper;
import com.ixlefen.cooperate.adsdk.model.NativeAdParamWrapper;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.MantleAdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.NativeAdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.SplashAdRequestParam;
import com.ixlefen.cooperate.adsdk.view.AdLayout;

import java.util.List;

/**
 * @description: 广告处理逻辑的接口
 */
public interface IAbsAdHandler {

    /**
     * 初始化
     *
     * @param context Context
     */
    void init(Context context);

    /**
     * 设置超时时间
     *
     * @param millis 超时时间
     */
    void setTimeout(long millis);

    /**
     * 更新平台
     *
     * @param platforms 广告平台列表
     */
    void updatePlatforms(List<AdPlatformBean> platforms);

    /**
     * 获取广告平台适配器
     *
     * @param platformId 广告平台
     * @return AbsAdAdapter
     */
    AbsAdAdapter getAdapter(int platformId);

    /**
     * 引用释放
     */
    void release();

    /**
     * Releases the cached reward video of a position on every platform.
     */
    void releaseVideo(long adPosition);

    /**
     * 加载获取广告
     *
     * @param context      Context
     * @param requestParam 广告位
     * @param param        原生广告请求参数
     * @param listener     原生广告加载回调
     */
    void loadNativeAd(Context context, AdConfigDataResponse.AdPositionBean requestParam, NativeAdRequestParam param, IAdDataLoadListener listener);

    /**
     * 广告展示
     *
     * @param adLayout         原生广告容器 AdLayout
     * @param param            原生广告展示参数封装类
     * @param showAdListener   广告展示回调
     * @param videoAdListener  视频广告回调
     */
    void showNativeAd(AdLayout adLayout, NativeAdParamWrapper param, INativeAdShowListener showAdListener, INativeVideoAdListener videoAdListener);

    /**
     * 加载激励视频（视频）广告
     *
     * @param activity     Activity
     * @param requestParam 广告位
     * @param param        广告请求参数
     * @param listener     广告回调
     */
    void loadRewardVideo(Activity activity, AdConfigDataResponse.AdPositionBean requestParam, AdRequestParam param, IRewardVideoDownloadListener listener);

    /**
     * 积分墙广告展示
     *
     * @param activity     Activity
     * @param adPosition   广告位
     * @param listener     广告回调
     */
    void showIntegralWall(Activity activity, AdConfigDataResponse.AdPositionBean adPosition, IIntegralWallAdListener listener);

    /**
     * 展示插播广告
     *
     * @param activity     Activity
     * @param dataBean     广告位
     * @param adId         广告 Id
     * @param listener     广告回调
     */
    void showInteractionAd(Activity activity, AdConfigDataResponse.AdPositionBean dataBean, String adId, IInteractionadListener listener);

    /**
     * 展示开屏广告
     *
     * @param dataBean    广告位
     * @param adParamBean 广告请求参数
     * @param adData      SplashAd 数据
     * @param listener    广告回调
     */
    void showSplashAd(AdConfigDataResponse.AdPositionBean dataBean, SplashAdRequestParam adParamBean, AdSplashAdWrapper adData, ISplashAdShowListener listener);

    /**
     * 加载 mantle 广告
     *
     * @param context       Context
     * @param dataBean      广告位信息
     * @param param         mantle ad 请求封装类
     * @param listener      广告加载回调
     */
    void loadMantleAd(Context context, AdConfigDataResponse.AdPositionBean dataBean, MantleAdRequestParam param, IMantleAdLoadListener listener);

    /**
     * 销毁
     */
    void destroy();
}
