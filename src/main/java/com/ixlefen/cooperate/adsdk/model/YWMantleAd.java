/*
 * Wraps another MantleAd so that ads from any source share one set of internal stat reports.
 * Content getters and lifecycle calls go straight to the wrapped ad. setStrategyResult must run
 * before getAdContextInfo, registerViewForInteraction or setVideoListener, because
 * getAdContextInfo reads the selection strategy without a null check. Both registration methods
 * install a DefaultAdViewHolder carrying a show-report wrapper and the merged context info. They
 * then hand the wrapped ad a listener that sends an internal click report, plus an exposure report
 * on the video path, before calling the caller's listener.
 */
package com.ixlefen.cooperate.adsdk.model;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixlefen.cooperate.adsdk.interf.MantleAd;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;
import com.ixlefen.cooperate.adsdk.util.AdReportUtil;
import com.ixlefen.cooperate.adsdk.util.AdStatCommonUtil;
import com.ixlefen.cooperate.adsdk.util.GsonUtil;
import com.ixlefen.cooperate.adsdk.view.AdLayout;
import com.ixlefen.cooperate.adsdk.view.BaseAdViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内置广告的对象封装, 用于增加实现不同SDK返回的广告有统一上报逻辑
 */
public class YWMantleAd implements MantleAd {

    private MantleAd innerAd;
    /**
     * These three fields stay null until setStrategyResult runs; the report helpers and
     * AdShowReportWrapper read them as they are at call time.
     */
    private AdRequestParam adRequestParam;
    private AdSelectStrategyBean adSelectStrategyBean;
    private AdConfigDataResponse.AdPositionBean.StrategyBean currentStrategyBean;

    public YWMantleAd(@NonNull MantleAd innerAd) {
        this.innerAd = innerAd;
    }

    private String getMaterialId(MantleAd innerAd) {
        String imageUrl = innerAd.getImageUrl();
        if (imageUrl != null) {
            List<String> imageUrls = new ArrayList<>();
            imageUrls.add(imageUrl);
            String materialId = GsonUtil.toJson(imageUrls);
            if (!TextUtils.isEmpty(materialId)) {
                return materialId;
            }
        }
        return "";
    }

    @Override
    public void destroy() {
        innerAd.destroy();
    }

    /**
     * Merges stat data in layers: the legacy stat map first, then pos and apid, then the caller's
     * entries. Because putAll runs last, a caller key such as "pos" overrides the computed one.
     * The merged map is then handed to the wrapped ad, which builds the result.
     */
    @Override
    public AdContextInfo getAdContextInfo(Map<String, String> hashEventData) {
        Map<String, String> eventData = AdStatCommonUtil.buildLegacyStatMap(adRequestParam,
                currentStrategyBean, "3");
        eventData.put("pos", String.valueOf(adSelectStrategyBean.getCurrentIndex()));
        // Passing this rather than innerAd goes through getImageUrl, which forwards to the wrapped
        // ad anyway.
        eventData.put("apid", getMaterialId(this));
        if (hashEventData != null) {
            eventData.putAll(hashEventData);
        }
        return innerAd.getAdContextInfo(eventData);
    }

    public AdRequestParam getAdRequestParam() {
        return adRequestParam;
    }

    public AdSelectStrategyBean getAdSelectStrategyBean() {
        return adSelectStrategyBean;
    }

    @Override
    public String getAdvertiserName() {
        return innerAd.getAdvertiserName();
    }

    @Override
    public String getButtonTxt() {
        return innerAd.getButtonTxt();
    }

    public AdConfigDataResponse.AdPositionBean.StrategyBean getCurrentStrategyBean() {
        return currentStrategyBean;
    }

    @Override
    public String getDesc() {
        return innerAd.getDesc();
    }

    @Override
    public String getIconUrl() {
        return innerAd.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return innerAd.getImageUrl();
    }

    /**
     * 内置广告是否有效
     */
    @Override
    public boolean isValid() {
        return innerAd.isValid();
    }

    @Override
    public void pause() {
        innerAd.pause();
    }

    /**
     * 内置广告的渲染注册
     */
    @Override
    public void registerViewForInteraction(AdLayout adLayout, List<View> list, final AdInteractionListener adInteractionListener) {
        // A fresh holder is built on every registration and attached to the layout before the
        // context info is computed and stored on it; getAdContextInfo(null) adds no extra caller
        // keys.
        BaseAdViewHolder baseAdViewHolder = new DefaultAdViewHolder(adLayout);
        baseAdViewHolder.setAdShowReportWrapper(new AdShowReportWrapper(adRequestParam, adSelectStrategyBean, null));
        adLayout.setBaseViewHolder(baseAdViewHolder);
        baseAdViewHolder.setAdContextInfo(getAdContextInfo(null));
        innerAd.registerViewForInteraction(adLayout, list, new AdInteractionListener() {

            @Override
            public void onAdClicked(View adCreativeView, MantleAd ad) {
                // The internal report is sent first, so it goes out even when the caller passed no
                // listener.
                doClickReport();
                if (adInteractionListener != null) {
                    adInteractionListener.onAdClicked(adCreativeView, ad);
                }
            }

            @Override
            public void onExposure(MantleAd ad) {
                if (adInteractionListener != null) {
                    adInteractionListener.onExposure(ad);
                }
            }
        });
    }


    /**
     * Sends the position index and group id only when the strategy bean, and for the group id also
     * its position bean, are present. Otherwise the map stays empty or partial, and the report is
     * still sent with "3".
     */
    private void doClickReport() {
        Map<String, String> eventData = new HashMap<>();
        if (adSelectStrategyBean != null) {
            eventData.put("ywad_pos", adSelectStrategyBean.getCurrentIndex() + "");
            AdConfigDataResponse.AdPositionBean adPositionBean = adSelectStrategyBean.getAdPositionBean();
            if (adPositionBean != null) {
                eventData.put(" ywad_group_id", adPositionBean.getGroupId(2000L));
            }
        }
        AdReportUtil.reportInternalClicked(adRequestParam, adSelectStrategyBean, currentStrategyBean, "3", eventData);
    }

    private void doExposureReport() {
        Map<String, String> eventData = new HashMap<>();
        if (adSelectStrategyBean != null) {
            eventData.put("ywad_pos", adSelectStrategyBean.getCurrentIndex() + "");
            AdConfigDataResponse.AdPositionBean adPositionBean = adSelectStrategyBean.getAdPositionBean();
            if (adPositionBean != null) {
                eventData.put(" ywad_group_id", adPositionBean.getGroupId(2000L));
            }
        }
        AdReportUtil.reportInternalExposed(adRequestParam, adSelectStrategyBean, currentStrategyBean, "3", eventData);
    }

    /**
     * 恢复内置广告
     */
    @Override
    public void resume() {
        innerAd.resume();
    }

    /**
     * Must be called after construction and before registration or context lookup; until then the
     * strategy fields are null and getAdContextInfo would fail on adSelectStrategyBean.
     */
    public void setStrategyResult(AdRequestParam adRequestParam, AdSelectStrategyBean adSelectStrategyBean, AdConfigDataResponse.AdPositionBean.StrategyBean currentStrategyBean) {
        this.adRequestParam = adRequestParam;
        this.adSelectStrategyBean = adSelectStrategyBean;
        this.currentStrategyBean = currentStrategyBean;
    }

    /**
     * 内置广告的视频渲染注册
     */
    @Override
    public void setVideoListener(final AdLayout adLayout, final VideoListener videoListener, final AdInteractionListener adInteractionListener) {
        BaseAdViewHolder baseAdViewHolder = new DefaultAdViewHolder(adLayout);
        baseAdViewHolder.setAdShowReportWrapper(new AdShowReportWrapper(adRequestParam, adSelectStrategyBean, null));
        adLayout.setBaseViewHolder(baseAdViewHolder);
        baseAdViewHolder.setAdContextInfo(getAdContextInfo(null));
        innerAd.setVideoListener(adLayout, videoListener, new AdInteractionListener() {

            @Override
            public void onAdClicked(View adCreativeView, MantleAd ad) {
                doClickReport();
                if (adInteractionListener != null) {
                    adInteractionListener.onAdClicked(adCreativeView, ad);
                }
            }

            @Override
            public void onExposure(MantleAd ad) {
                // On the video path each exposure is reported internally before it is forwarded.
                doExposureReport();
                if (adInteractionListener != null) {
                    adInteractionListener.onExposure(ad);
                }
            }
        });
    }
}
