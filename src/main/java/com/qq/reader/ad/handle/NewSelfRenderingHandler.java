/*
 * Loads, renders and tracks one self-rendered ad whose container must be an AdLayout, with the ad
 * SDK's AdManager doing the request and display. loadAd2 checks page-turn, data-provider and
 * config preconditions, then either reuses the current adWrapper or sends a new request built from
 * provider and app data. renderAd hands adWrapper's data to the SDK for display, and onShow counts
 * each display and reports it. On display it may also pulse the ad button a few times, limited by
 * a daily count from remote properties and the local config. adWrapper's status and show count are
 * the state these methods share.
 */
package com.qq.reader.ad.handle;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.ad.AdReportUtils;
import com.qq.reader.ad.AdvManager;
import com.qq.reader.ad.dataprovider.IDataProvider;
import com.qq.reader.ad.listener.ADLoadListener;
import com.qq.reader.ad.listener.ADRenderListener;
import com.qq.reader.ad.platform.SelfRenderAdWrapper;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.interf.IAdDataLoadListener;
import com.ixlefen.cooperate.adsdk.interf.INativeAdShowListener;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.request.NativeAdRequestParam;
import com.ixlefen.cooperate.adsdk.view.AdLayout;
import com.ixlefen.cooperate.adsdk.view.BaseAdViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自渲染广告handler，使用AdLayout展示广告
 */
public class NewSelfRenderingHandler extends BaseAdvHandle {

    private static final String TAG = "NewSelfRenderingHandler";
    public SelfRenderAdWrapper adWrapper;//组合BaseReadPageAd
    protected String adType;
    /**
     * Compared with "whole" when deciding whether the button pulse is allowed; also appears in
     * every log line.
     */
    private String pageStyle;

    /**
     * loadAd2 refuses to request while this is false.
     */
    private boolean hasPageTurned;//是否真正翻页

    private boolean hasRendered; // 是否已经调用过渲染方法,避免重复渲染
    /**
     * Volatile because it is set before the SDK request and cleared in that request's error
     * callback.
     */
    private volatile boolean isLoading;//是否有请求广告的任务

    /**
     * Non-null while a pulse exists; setupButtonAnimation uses it to avoid starting a second one.
     */
    private ValueAnimator scaleAnimator;
    private boolean isAnimating;
    /**
     * Date key cached by getTodayDate after its first call.
     */
    private String todayDate;
    /**
     * -1 means the limit has not been read yet; getRemainingShowTimes fills it on first successful
     * parse.
     */
    private int heartbeatShowLimit = -1;//按钮动效展示限制

    @Override
    public void onShow() {
        // Counts one display and reports it; the count goes up even when the container is not an
        // AdLayout, but the report and button pulse need one.
        Logger.d(TAG, "NewSRHandler.onShow(),mPtyle=" + pageStyle + ",adType=" + adType);
        if (adWrapper != null) {

            adWrapper.setShowCount(adWrapper.getShowCount() + 1);

            ViewGroup container = advContainer;
            if (container instanceof AdLayout) {
                AdLayout adLayout = (AdLayout) container;

                Map<String, String> statMap = new HashMap<>();
                // Carries the running count, so the third call reports "impression"="3".
                statMap.put("impression", String.valueOf(adWrapper.getShowCount()));

                //判断是否需要按钮动效
                setupButtonAnimation(adLayout);

                adLayout.reportShow(statMap);
            }

            // Status 6 only changes which log message is written; the count was already bumped
            // above.
            if (adWrapper.getStatus() == 6) {
                Logger.d(TAG, "NewSRHandler.onExposed(),mPtyle=" + pageStyle + ",adType=" + adType + " -> 已经曝光，展示次数+1，当前展示次数：" + adWrapper.getShowCount());
            } else {
                Logger.d(TAG, "NewSRHandler.onExposed(),mPtyle=" + pageStyle + ",adType=" + adType + " -> 没有曝光，展示次数+1，当前展示次数：" + adWrapper.getShowCount());
            }
        }
    }

    @Override
    public void attachContainer(ViewGroup container) {
        super.attachContainer(container);
    }

    public void setPageTurning(boolean turning) {
    }


    /**
     * Marks the wrapper with status 3 before display; on failure status becomes 5 and
     * callback.onRenderFail gets the message.
     */
    @Override
    public void renderAd(ADRenderListener callback) {

        Logger.d(TAG, "NewSRHandler.renderAd() -> start,mPtyle=" + pageStyle + ",adType=" + adType);

        if (adWrapper != null) {
            adWrapper.setStatus(3);
        }

        // The SDK draws into this container, so it is made visible before showing.
        if (advContainer.getVisibility() != View.VISIBLE) {
            advContainer.setVisibility(View.VISIBLE);
        }

        ViewGroup container = advContainer;
        if (!(container instanceof AdLayout)) {
            String error = "NewSRHandler.renderAd() -> error: advContainer isnot AdLayout ,mPtyle=" + pageStyle + ",adType=" + adType;
            Logger.d(TAG, error);
            adWrapper.setStatus(5);
            if (callback != null) {
                callback.onRenderFail(error);
            }
        } else {
            AdLayout adLayout = (AdLayout) container;

            // The listener only handles errors, so callback gets no call from this method when
            // display succeeds.
            AdManager.getInstance().showNativeAd(adLayout, adWrapper.adData, new INativeAdShowListener() {
                @Override
                public void onError(ErrorBean errorBean) {
                    String msg = "NewSRHandler.renderAd() -> fail,mPtyle=" + pageStyle + ",adType=" + adType + ",errMsg=" + errorBean.getErrorMsg();
                    Logger.d(TAG, msg);

                    if (adWrapper != null) {
                        adWrapper.setStatus(5);
                    }

                    if (callback != null) {
                        callback.onRenderFail(msg);
                    }
                }
            }, null);
        }

        // Message 1249 is sent whether or not rendering failed above, as long as a handler is set.
        if (this.handler != null) {
            Handler handler = this.handler;
            handler.sendEmptyMessage(1249);
        }
    }

    /**
     * @param callback 加载回调
     * @param callback2 渲染回调
     */
    @Override
    public void loadAd2(final Activity activity, final ADLoadListener callback, final ADRenderListener callback2) {
        Logger.i(TAG, pageStyle + "  loadAd() ");
        // Each precondition failure reports through callback.onLoadFail and returns, so the checks
        // run in this order and stop at the first one that fails.
        if (!hasPageTurned) {
            String msg = "NewSRHandler.loadAd() -> onError(),mPtyle=" + pageStyle + ",adType=" + adType + ",error:没有真正翻页，不需要请求广告";
            Logger.d(TAG, msg);
            if (callback != null) {
                callback.onLoadFail(msg);
            }
            return;
        }

        if (getDataProvider2() == null) {
            String msg = "NewSRHandler.loadAd() -> onError(),mPtyle=" + pageStyle + ",adType=" + adType + ",error:getDataProvider() == null";
            Logger.d(TAG, msg);
            if (callback != null) {
                callback.onLoadFail(msg);
            }
            return;
        }

        if (getDataProvider2().getAdConfigInfo() == null) {
            String msg = "NewSRHandler.loadAd() -> onError(),mPtyle=" + pageStyle + ",adType=" + adType + ",error:getDataProvider().getCurAdv()==null";
            Logger.d(TAG, msg);
            if (callback != null) {
                callback.onLoadFail(msg);
            }
            return;
        }

        // With the switch closed nothing is requested and neither callback is called.
        if (adSwitch.isOpen()) {
            // Status 1 reuses the held ad: it is rendered here unless skipRender or hasRendered,
            // and load success is reported without a new request.
            if (adWrapper != null && adWrapper.getStatus() == 1) {
                Logger.d(TAG, "NewSRHandler.loadAd() -> 之前广告没有使用，不需要重新请求,mPtyle=" + pageStyle + ",adType=" + adType);
                if (!skipRender && !hasRendered) {
                    renderAd(callback2);
                }
                if (callback != null) {
                    callback.onLoadSuccess();
                }
                return;
            } else if (adWrapper != null && !adWrapper.isUsed()) {
                Logger.d(TAG, "NewSRHandler.loadAd() -> 之前广告没有使用，不需要重新请求,mPtyle=" + pageStyle + ",adType=" + adType);
                if (callback != null) {
                    callback.onLoadSuccess();
                }
                return;
            } else if (isLoading) {
                Logger.d(TAG, "NewSRHandler.loadAd() -> onError(),mPtyle=" + pageStyle + ",adType=" + adType + ",loading...");
                return;
            }

            Logger.d(TAG, "NewSRHandler.loadAd() -> start,mPtyle=" + pageStyle + ",adType=" + adType + ",posId=" + getDataProvider2().getAdConfigInfo().getCl());
            isLoading = true;

            String atid = getDataProvider2().getAtid();
            // A missing extra-info map gives an empty category; otherwise the Integer under
            // "level2CategoryId" is turned into text, so 12 becomes "12".
            String categoryId = getDataProvider2().getExtraInfo() == null ? "" : "" + ((Integer) getDataProvider2().getExtraInfo().get("level2CategoryId")).intValue();
            NativeAdRequestParam adRequestParam = new NativeAdRequestParam(Long.valueOf(getDataProvider2().getAdConfigInfo().getAdId()), categoryId, atid);
            Map<String, String> passThroughMap = new HashMap<>();
            String tag = AdvManager.getInstance().getTag();
            // "puin" is always sent, as "0" when the tag is empty.
            if (!TextUtils.isEmpty(tag)) {
                passThroughMap.put("puin", tag);
            } else {
                passThroughMap.put("puin", "0");//如果没有puin穿个0
            }

            // "atid" is only added when non-empty, unlike "puin".
            if (!TextUtils.isEmpty(atid)) {
                passThroughMap.put("atid", atid);
            }
            //渠道
            passThroughMap.put("str_source_from", ChannelUtil.getChannel(ReaderApplication.getApplicationImp()));
            adRequestParam.setPassThroughMap(passThroughMap);
            // Shared report fields from AdReportUtils, plus this handler's adType under "type".
            Map<String, String> constData = AdReportUtils.buildReportParams(this);
            constData.put("type", adType);

            adRequestParam.setStatMap(constData);
            adRequestParam.setLoadType(1);

            Logger.i(TAG, "adRequestParam:" + adRequestParam.toString());

            Logger.d(TAG, "NewSRHandler.onExposed(),mPtyle=" + pageStyle + ",adType=" + adType + " -> 开始请求新广告");
            AdManager.getInstance().requestAdShowData(activity, adRequestParam, new IAdDataLoadListener() {
                @Override
                public void onError(ErrorBean errorBean) {
                    // A failed request clears isLoading so a later call can retry, and sets status
                    // 2 unless the wrapper is already at 6.
                    String errorMsg = "NewSRHandler.loadAd() -> onFail(),mPtyle=" + pageStyle + ",adType=" + adType + ",message=" + errorBean.getErrorMsg();
                    Logger.d(TAG, errorMsg);
                    isLoading = false;
                    if (adWrapper != null && adWrapper.getStatus() != 6) {
                        adWrapper.setStatus(2);
                    }
                    if (callback != null) {
                        callback.onLoadFail(errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public boolean isAdAvailable() {
        // True as soon as a wrapper is held, whatever its status.
        return this.adWrapper != null;
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    public IDataProvider getDataProvider2() {
        return super.getDataProvider2();
    }

    /**
     * Text color is always applied to the ad button; the background only when drawable is
     * non-null.
     */
    public void setButtonStyle(int color, Drawable drawable) {
        ViewGroup container = advContainer;
        if (container instanceof AdLayout) {
            AdLayout adLayout = (AdLayout) container;
            // Nothing happens when the container is not an AdLayout or has no view getter or
            // button.
            if (adLayout.getAdViewGetter() != null) {
                TextView button = adLayout.getAdViewGetter().getAdButtonView();
                if (button != null) {
                    button.setTextColor(color);
                    if (drawable != null) {
                        button.setBackground(drawable);
                    }
                }
            }
        }

    }

    /**
     * Pulses the ad button only when all of these hold: page style "whole", adStyle 4, holder
     * style 3, at least one pulse left today and no animator already held.
     */
    private void setupButtonAnimation(AdLayout adLayout) {
        if (adLayout != null && adLayout.getAdViewGetter() != null) {
            TextView button = adLayout.getAdViewGetter().getAdButtonView();
            if (button != null) {
                // 仅 "whole" 页面样式且展示样式为4时才需要动效
                if (!"whole".equals(pageStyle) || adStyle != 4) {
                    return;
                }
                if (adLayout.getAdViewGetter() instanceof BaseAdViewHolder) {
                    BaseAdViewHolder holder = (BaseAdViewHolder) adLayout.getAdViewGetter();
                    if (holder.getStyleId() != 3) { //不是STYLE3
                        return;
                    }
                    //是否需要动效展示
                    int remainingTimes = getRemainingShowTimes();
                    if (remainingTimes <= 0) {
                        return;
                    }
                    //动画已经存在，不要重复创建
                    if (scaleAnimator != null) {
                        return;
                    }
                    startButtonAnimation(button);

                    //监听广告的展示事件，若展示就取消
                    holder.setOnAdShowListener(new BaseAdViewHolder.OnAdShowListener() {
                        @Override
                        public void onAdShow() {
                            cancelAnimation();
                        }

                        @Override
                        public void onAdHide() {

                        }
                    });
                }
            }
        }
    }

    private void startButtonAnimation(View button) {
        isAnimating = false;
        // Each run grows the view to 105% and back to normal size.
        scaleAnimator = ValueAnimator.ofFloat(1f, 1.05f, 1f);
        //设置更新监听
        scaleAnimator.addUpdateListener(animation -> {
            float currentValue = (float) animation.getAnimatedValue();
            button.setScaleX(currentValue);
            button.setScaleY(currentValue);
        });
        //设置动画时长和重复次数
        scaleAnimator.setDuration(600);
        // Two repeats mean three runs in all, 3 × 600 ms = 1800 ms.
        scaleAnimator.setRepeatCount(2);
        //动画取消后，还原缩放
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            // Resets the scale because a cancel can stop mid-pulse; a run that ends normally
            // already stops at 1.
            @Override
            public void onAnimationCancel(Animator animation) {
                button.setScaleX(1);
                button.setScaleY(1);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleAnimator.start();
    }

    private void cancelAnimation() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }


    /**
     * Remote limit minus today's stored count; for example buttonAnimate=1 and
     * buttonAnimateCount=3 with one pulse already counted gives 3 - 1 = 2.
     */
    private int getRemainingShowTimes() {
        // Reads remote properties only while the limit is still -1, so one successful parse is
        // kept for later calls.
        if (heartbeatShowLimit < 0) {
            //设置总次数
            String s = AdManager.getInstance().getOperationProperties(adConfig.getId(), 11L);
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject json = new JSONObject(s);
                    int switchStatus = json.optInt("buttonAnimate", 0);
                    int maxShowCount = json.optInt("buttonAnimateCount", 0);
                    // Multiplying by the switch makes buttonAnimate=0 give a limit of 0, which
                    // turns the pulse off.
                    heartbeatShowLimit = switchStatus * maxShowCount;
                    Logger.d(TAG, "switchStatus=" + switchStatus + " , maxShowCount=" + maxShowCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The stored count is looked up by a key from the day's date, so it is tracked per day.
        int alreadyShowTimes = Config.ReadConfig.getHeartbeatShowTimes(getTodayDate());

        int remainTimes = heartbeatShowLimit - alreadyShowTimes;
        Logger.d(TAG, "mHeartbeatNeedShowTimes=" + heartbeatShowLimit + " , remainingTimes=" + remainTimes);
        return remainTimes;
    }

    private String getTodayDate() {
        // Computed once and cached; later calls return the first result without reading the clock
        // again.
        if (todayDate != null) {
            return todayDate;
        }
        Date curDate = new Date();
        // Year, month and day joined by underscores, formatted with the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
        return todayDate = format.format(curDate);
    }
}
