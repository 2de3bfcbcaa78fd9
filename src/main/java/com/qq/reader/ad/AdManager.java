package com.qq.reader.ad;

import android.app.Activity;

import com.qq.reader.ad.dataprovider.AdDataProvider;
import com.qq.reader.ad.dataprovider.AdRewardVideoInfo;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.cooperate.adsdk.config.interf.IAppInfo;
import com.ixlefen.cooperate.adsdk.config.interf.IUserInfo;
import com.ixlefen.cooperate.adsdk.interf.IAdRequestConfigCallback;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoShowListener;
import com.ixlefen.cooperate.adsdk.listener.AdSdkListener;
import com.ixlefen.cooperate.adsdk.listener.ConfigRequestListener;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;

/**
 * The reading page's way into the ad SDK: a book's ad config request, the reward videos, the page's
 * ad state and the chapter-unlock provider of the current book.
 */
public class AdManager {
    private static final String TAG = "ReaderAdManager";

    /** getAdState: the book carries no ads. */
    public static final int AD_STATE_NONE = 0;
    /** getAdState: ads show. */
    public static final int AD_STATE_SHOW = 1;
    /** getAdState: the book carries ads, but none show now (bought chapter, ad-free time, VIP). */
    public static final int AD_STATE_FREE = 2;

    private static volatile AdManager instance;

    private AdManager() {
    }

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

    /** AD_STATE_NONE, AD_STATE_SHOW or AD_STATE_FREE for the book whose config was taken last. */
    public int getAdState() {
        AdConfigManager config = AdConfigManager.getInstance();
        if (config.getAdInfo() == null) {
            return AD_STATE_NONE;
        }
        return config.hasAd() ? AD_STATE_SHOW : AD_STATE_FREE;
    }

    /** Whether the ad config of the current book has come (see requestBookConfig). */
    public boolean isReady() {
        return AdConfigManager.getInstance().isConfigLoaded();
    }

    /**
     * Asks the server for the ad config of the book for this user and app; the ad SDK stores it and the
     * listener hears the result.
     */
    public void requestBookConfig(final String bookId, IUserInfo userInfo, IAppInfo appInfo,
            final ConfigRequestListener listener) {
        Logger.i(TAG, "requestBookConfig bid: " + bookId + " user: " + (userInfo == null ? "" : userInfo.getUserId())
                + " product: " + (appInfo == null ? "" : appInfo.getProductId()), true);
        com.ixlefen.cooperate.adsdk.core.AdManager.getInstance().requestSingleBookConfigData(bookId, 0L,
                new IAdRequestConfigCallback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        if (listener != null) {
                            listener.onFail(errorBean);
                        }
                    }
                });
    }

    /** Loads and shows the reward video of the request; the listener hears show, reward, close and failure. */
    public void loadRewardVideoAd(Activity activity, RewardVideoAdRequestParam param, final AdSdkListener listener) {
        RewardAdManager.getInstance().showRewardVideo(activity, param, new IRewardVideoShowListener() {
            private boolean rewardVerified;

            @Override
            public void onAdShow(AdContextInfo adContextInfo) {
                listener.onAdShow(adContextInfo);
            }

            @Override
            public void onReward(AdContextInfo adContextInfo) {
                listener.onReward(adContextInfo);
            }

            @Override
            public void onRewardVerify(boolean verify, AdContextInfo adContextInfo) {
                rewardVerified = verify;
            }

            @Override
            public void onVideoComplete(AdContextInfo adContextInfo) {
                Logger.i(TAG, "reward video complete", true);
            }

            @Override
            public void onAdClose(AdContextInfo adContextInfo) {
                listener.onAdClose(rewardVerified, adContextInfo);
            }

            @Override
            public void onError(ErrorBean error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * The chapter-unlock provider of the current book: null until the book's config has come or when
     * the reading page has no reward position.
     */
    public AdDataProvider getDataProvider() {
        AdConfigManager config = AdConfigManager.getInstance();
        AdRewardVideoInfo rewardInfo = AdvManager.getInstance().getRewardVideoInfo();
        if (!config.isConfigLoaded() || config.getBookId() == null || rewardInfo == null) {
            return null;
        }
        long bookId;
        try {
            bookId = Long.parseLong(config.getBookId());
        } catch (NumberFormatException e) {
            return null;
        }
        return new AdDataProvider(bookId, rewardInfo.getRewardVideoPositionId());
    }
}
