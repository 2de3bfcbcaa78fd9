/*
 * Hosts the playback of a reward video ad for the position carried by a serialized request
 * parameter that launch passes in. onCreate reads the extras, wires the close button and then gets
 * the position's configuration, either at once from the per-book config or through a callback from
 * AdManager.fetchAdPosition. checkCacheAndPlay first looks for a platform adapter whose canLoad
 * accepts a strategy. Failing that, it builds a fresh strategy selection and may first ask for
 * consent to use mobile data. goVideoAd then walks the strategy list recursively and adds each
 * failure to one StringBuilder until an adapter plays or the list runs out. The overridden finish
 * releases the position's video file and sends a state or error broadcast built from the saved
 * error fields.
 */
package com.ixlefen.cooperate.adsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.core.manager.AbsAdAdapter;
import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.interf.IDialogListener;
import com.ixlefen.cooperate.adsdk.interf.abs.IAbsRewardVideoPlayListener;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.log.AdLogUtils;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse.AdPositionBean.StrategyBean;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.AdSelectStrategyBean;
import com.ixlefen.cooperate.adsdk.model.DefaultContextInfo;
import com.ixlefen.cooperate.adsdk.model.DialogBean;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;
import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;
import com.ixlefen.cooperate.adsdk.util.AdApplication;
import com.ixlefen.cooperate.adsdk.util.AdDialog;
import com.ixlefen.cooperate.adsdk.util.AdReportUtil;
import com.ixlefen.cooperate.adsdk.util.AdRewardVideoUtils;
import com.ixlefen.cooperate.adsdk.util.AdStrategyUtil;
import com.ixlefen.cooperate.adsdk.util.AdToast;
import com.ixlefen.cooperate.adsdk.util.NetWorkUtil;
import com.ixlefen.cooperate.adsdk.util.ScreenModeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装激励视频播放页面
 */
public class AdRewardVideoActivity extends AdBaseActivity {

    /**
     * Read from the intent in readIntentParams. It is null when the extra is missing, which is why
     * checkRewardVideoData and finish both check it before use.
     */
    private RewardVideoAdRequestParam requestParam;
    private View progressBar;
    private View closeButton;


    /**
     * contextInfo, finishType, errorCode and errorMessage together make up the payload that finish
     * broadcasts. finishWithError fills them all before it calls finish.
     */
    private AdContextInfo contextInfo;
    /**
     * Starts at 4, so a close before any error, such as a tap on the close button, still takes the
     * error-broadcast branch in finish. That broadcast carries errorCode Integer.MIN_VALUE and a
     * null message.
     */
    private int finishType = 4;
    private int errorCode = Integer.MIN_VALUE;
    @Nullable
    private String errorMessage;

    /**
     * When true, the position is looked up at once by book id through findPosition. Otherwise it
     * is fetched through an asynchronous callback.
     */
    private boolean useSingleBookConfig;

    /**
     * 激励视频页Activity
     *
     * @param activity 关联Activity
     * @param param    请求参数
     */
    public static void launch(Activity activity, RewardVideoAdRequestParam param, boolean useSingleBookConfig) {
        // A null activity or param starts nothing and reports nothing. The extra keys below must
        // match the ones readIntentParams reads back.
        if (activity == null || param == null) {
            return;
        }
        Intent intent = new Intent(activity, AdRewardVideoActivity.class);
        intent.putExtra("intent_ad_reward_video_param", param);
        intent.putExtra("INTENT_REWARD_VIDEO_USE_SINGLE_BOOK_CONFIG", useSingleBookConfig);
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById needs it. The intent must
        // be read before checkRewardVideoData, because that method depends on requestParam and
        // useSingleBookConfig.
        setContentView(R.layout.ywad_activity_ad_reward_video);
        readIntentParams();
        initViews();
        checkRewardVideoData();
    }

    private void readIntentParams() {
        Intent intent = getIntent();
        this.requestParam = (RewardVideoAdRequestParam) intent.getSerializableExtra("intent_ad_reward_video_param");
        // A missing extra gives false, which selects the fetchAdPosition path.
        this.useSingleBookConfig = intent.getBooleanExtra("INTENT_REWARD_VIDEO_USE_SINGLE_BOOK_CONFIG", false);
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_close);
        progressBar = findViewById(R.id.progress);
        // The close button calls finish directly, without finishWithError. finish then broadcasts
        // whatever the error fields hold at that moment.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 请求数据并播放
     */
    public void checkRewardVideoData() {
        // A null parameter or a position of -1 ends the page at once through the error broadcast.
        if (requestParam == null || requestParam.getAdPosition() == -1L) {
            finishWithError(new ErrorBean("AdRewardVideoActivity.checkRewardVideoData() -> 请求参数异常",
                    new DefaultContextInfo(null)));
            return;
        }

        // With the per-book config, the lookup runs now. Otherwise checkCacheAndPlay runs inside
        // the fetchAdPosition callback and reads requestParam when that callback arrives.
        if (useSingleBookConfig) {
            final AdPositionBean positionBean = AdManager.getInstance().findPosition(
                    requestParam.getBookId(), requestParam.getAdPosition());
            checkCacheAndPlay(requestParam.getAdPosition(), positionBean, requestParam.isShowNetWarnDialog());
        } else {
            AdManager.getInstance().fetchAdPosition(requestParam.getAdPosition(), false,
                    new IAdDataBaseListener() {
                        @Override
                        public void onAdPositionLoaded(AdPositionBean positionBean) {
                            checkCacheAndPlay(requestParam.getAdPosition(), positionBean, requestParam.isShowNetWarnDialog());
                        }
                    });
        }
    }

    /**
     * 检查缓存是否存在
     *
     * @param adPosition          广告位ID
     * @param positionBean        广告位配置信息
     * @param showNetWarningModel 是否支持弹出用户流量确认对话框
     */
    private void checkCacheAndPlay(final long adPosition, AdPositionBean positionBean, final boolean showNetWarningModel) {
        // Without a position config or a platform list there is nothing to try, so the page closes
        // with an error.
        if (positionBean == null || positionBean.getPlatforms() == null) {
            finishWithError(new ErrorBean(
                    "AdRewardVideoActivity.checkRewardVideoData() -> " +
                            "该广告位没有配置信息",
                    new DefaultContextInfo(null)));
            return;
        }

        // One selection object is reused for every platform. Calling setSelectedStrategy on each
        // pass makes canLoad judge the current strategy.
        AdSelectStrategyBean selectedStrategyBean = new AdSelectStrategyBean();
        selectedStrategyBean.setAdPositionBean(positionBean);

        // Null entries are skipped. The first strategy whose adapter exists and whose canLoad
        // returns true is played with the cache flag set, which ends the method.
        for (StrategyBean strategyBean : positionBean.getPlatforms()) {
            if (strategyBean == null) {
                continue;
            }

            AbsAdAdapter rewardVideoManager =
                    AdManager.getInstance().getAdAdapter(strategyBean.getPlatform());
            selectedStrategyBean.setSelectedStrategy(strategyBean);
            if (rewardVideoManager != null && rewardVideoManager.canLoad(selectedStrategyBean)) {
                AdLogUtils.logStrategies("YWAD.AdRewardVideoActivity", "当前有激励视频缓存", selectedStrategyBean);
                playRewardVideo(requestParam, selectedStrategyBean, true);
                return;
            }
        }
        // With no cached strategy, the attempt starts from a new selection built from the whole
        // position. The data prompt appears only when the request allows it and the device is on
        // mobile data. For example, with the flag true on Wi-Fi, playback starts directly.
        selectedStrategyBean = AdStrategyUtil.createSelectStrategyBean(positionBean);
        if (showNetWarningModel && NetWorkUtil.isMobileNetwork(AdApplication.getContext())) {
            showNetWarnDialog(requestParam, selectedStrategyBean);
        } else {
            AdLogUtils.logStrategies("YWAD.AdRewardVideoActivity", "当前没有激励视频缓存", selectedStrategyBean);
            playRewardVideo(requestParam, selectedStrategyBean, false);
        }
    }

    private void showNetWarnDialog(final AdRequestParam param, final AdSelectStrategyBean strategyBean) {
        DialogBean dialogBean = new DialogBean();
        dialogBean.setTitle(getString(R.string.ywad_warn));
        dialogBean.setMessage(getString(R.string.ywad_is_using_flow));
        dialogBean.setPositiveButtonText(getString(R.string.ywad_continue_play));
        dialogBean.setNegativeButtonText(getString(R.string.ywad_cancel));
        // Confirm plays without the cache flag. Cancel closes the page with an error. onShow and
        // onDialogDismiss do nothing.
        dialogBean.setDialogListener(new IDialogListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onConfirm() {
                playRewardVideo(param, strategyBean, false);
            }

            @Override
            public void onCancel() {
                finishWithError(new ErrorBean(
                        "AdRewardVideoActivity.showNetWarnDialog()" +
                                " -> 不同意使用流量播放激励视频",
                        new DefaultContextInfo(null)));
            }

            @Override
            public void onDialogDismiss() {

            }
        });
        AdDialog.showDialog(this, dialogBean);

    }

    private void playRewardVideo(AdRequestParam param, AdSelectStrategyBean strategyBean,
                                 boolean canPlayRewardVideoFromCache) {
        AdLogUtils.logSelectedStrategy("YWAD.AdRewardVideoActivity", "开始播放激励视频", strategyBean);
        // Each play chain gets its own StringBuilder, so the error text only builds up within one
        // run. The outer listener turns the final failure of that chain into finishWithError.
        goVideoAd(new StringBuilder(), param, strategyBean,
                new IAbsRewardVideoPlayListener() {
                    @Override
                    public void onError(ErrorBean errorBean) {
                        finishWithError(errorBean);
                    }
                }, canPlayRewardVideoFromCache);
    }

    /**
     * The checks run in this order: network, selection, strategy, page alive, adapter. Network
     * loss, an invalid selection and a closing page end the chain through videoPlayListener. An
     * unusable strategy, a missing adapter or an adapter error moves on to fetchNextStrategy. Each
     * recursive call passes false for the cache flag.
     */
    private void goVideoAd(final StringBuilder sb, AdRequestParam requestParam,
                           final AdSelectStrategyBean selectedStrategyBean,
                           final IAbsRewardVideoPlayListener videoPlayListener, final boolean canPlayRewardVideoFromCache) {
        Activity activity = this;
        // Without a network, a toast is shown and the chain stops with no further strategies
        // tried.
        if (!NetWorkUtil.isNetworkAvailable(AdApplication.getContext())) {
            //表明网络错误 提示
            AdLog.info("YWAD.AdRewardVideoActivity", "AdRewardVideoActivity--goVideoAd--neterror---网络错误");
            AdToast.showToast(activity, activity.getString(R.string.ywad_reward_video_net_error));
            if (videoPlayListener != null) {
                sb.append("\n");
                sb.append("AdRewardVideoActivity.checkRewardVideoData() -> 网络不可用");
                videoPlayListener.onError(new ErrorBean(sb.toString(), new DefaultContextInfo(null)));
            }
            return;
        }

        // An invalid selection means the strategy list has been used up, and this is where the
        // recursion stops.
        if (!AdStrategyUtil.isValidSelectStrategyBean(selectedStrategyBean)) {
            //当前策略无数据 返回当前所有策略都失败
            AdLog.info("YWAD.AdRewardVideoActivity", "AdRewardVideoActivity--goVideoAd--dataerror---当前策略不可用或已遍历完");
            if (videoPlayListener != null) {
                sb.append("\n");
                sb.append("AdRewardVideoActivity.checkRewardVideoData() -> 当前策略不合法或策略列表已遍历完");
                videoPlayListener.onError(new ErrorBean(sb.toString(), new DefaultContextInfo(null)));
            }
            return;
        }

        // An unusable strategy is reported with event type "2" and failure reason 12 along with
        // its index, and then the next strategy is tried.
        if (!AdStrategyUtil.isValidStrategy(selectedStrategyBean.getSelectedStrategy())) {
            //当前策略无数据 上报 且同样的请求参数请求下一条策略数据
            AdLog.info("YWAD.AdRewardVideoActivity", "AdRewardVideoActivity--goVideoAd--dataerror---广告配置策略不可用");
            sb.append("\n");
            sb.append("AdRewardVideoActivity.checkRewardVideoData() -> 当前策略不可用");

            Map<String, String> additionParam = new HashMap<>();
            additionParam.put("ywad_failed_reason",
                    String.valueOf(12));

            reportAdEvent(requestParam, selectedStrategyBean, selectedStrategyBean.getSelectedStrategy(),
                    "2", false,
                    selectedStrategyBean.getCurrentIndex(), additionParam);
            // The cache flag applies only to the first fallback. For example, if a cached play
            // fails, fetchNextStrategy rebuilds the selection from the first strategy. Later
            // failures carry false and advance with selectNextStrategy.
            goVideoAd(sb, requestParam, fetchNextStrategy(selectedStrategyBean, canPlayRewardVideoFromCache), videoPlayListener, false);

            return;
        }
        // Once the page is finishing or destroyed, no more strategies are tried and the collected
        // errors are handed to the listener.
        if (isFinishing() || isDestroyed()) {
            //界面关闭 返回当前所有策略都失败
            AdLog.info("YWAD.AdRewardVideoActivity", "AdRewardVideoActivity--goVideoAd--dataerror---AdRewardVideoActivity页面已经销毁");
            if (videoPlayListener != null) {
                sb.append("\n");
                sb.append("AdRewardVideoActivity.checkRewardVideoData() -> Activity已经销毁");
                videoPlayListener.onError(new ErrorBean(sb.toString(), new DefaultContextInfo(null)));
            }
            return;
        }
        AbsAdAdapter rewardVideoManager =
                AdManager.getInstance().getAdAdapter(selectedStrategyBean.getSelectedStrategy().getPlatform());
        // A platform with no registered adapter adds its platform value to the error text and is
        // skipped.
        if (rewardVideoManager == null) {
            AdLog.info("YWAD.AdRewardVideoActivity", "AdRewardVideoActivity--goVideoAd--manager为空，请求其他策略");
            sb.append("platform = ");
            sb.append(selectedStrategyBean.getSelectedStrategy().getPlatform());
            sb.append(", adManager is null");
            goVideoAd(sb, requestParam, fetchNextStrategy(selectedStrategyBean, canPlayRewardVideoFromCache), videoPlayListener, false);
            return;
        }

        AdLogUtils.logSelectedStrategy("YWAD.AdRewardVideoActivity", "AdRewardVideoActivity"
                + ".absShowRewardVideo() -> start", selectedStrategyBean);

        // Only onError is overridden here. An adapter failure logs its message, adds it to the
        // shared text and retries with the next strategy.
        IAbsRewardVideoPlayListener iAbsRewardVideoPlayListener = new IAbsRewardVideoPlayListener() {
            @Override
            public void onError(ErrorBean errorBean) {
                String message = errorBean.getErrorMsg();
                AdLogUtils.logFailure("YWAD.AdRewardVideoActivity", message);
                sb.append("\n").append(message);
                goVideoAd(sb, requestParam, fetchNextStrategy(selectedStrategyBean, canPlayRewardVideoFromCache),
                        videoPlayListener, false);
            }
        };
        // The adapter plays with this activity as its host and calls the listener back on failure.
        rewardVideoManager.playRewardVideo(this, requestParam, selectedStrategyBean,
                iAbsRewardVideoPlayListener);
    }

    /**
     * 缓存播放失败时从第一个策略重新开始，否则取下一个策略
     */
    private AdSelectStrategyBean fetchNextStrategy(AdSelectStrategyBean strategyBean, boolean fromCache) {
        // With fromCache true, the selection restarts from the position's full strategy list.
        // Otherwise it advances from the current index.
        return fromCache ? AdStrategyUtil.createSelectStrategyBean(strategyBean.getAdPositionBean())
                : AdStrategyUtil.selectNextStrategy(strategyBean);
    }

    private void reportAdEvent(AdRequestParam param,
                               AdSelectStrategyBean strategyOverviewBean,
                               StrategyBean strategyBean, String eventType, boolean isPreRequest,
                               int currentIndex, @Nullable Map<String, String> additionParam) {
        // A null map is replaced with a new one. A map passed in by the caller gets these keys
        // written straight into it.
        if (additionParam == null) {
            additionParam = new HashMap<>();
        }
        // The strategy index is sent as decimal text. For example, index 2 becomes "2".
        additionParam.put("ywad_pos", currentIndex + "");
        if (strategyOverviewBean != null) {
            AdPositionBean adPositionBean = strategyOverviewBean.getAdPositionBean();
            if (adPositionBean != null) {
                // 记录广告组id
                additionParam.put(" ywad_group_id", adPositionBean.getGroupId(2000L));
            }
        }
        // The extra parameters are handed to AdReportUtil together with the request, the selection
        // and the strategy.
        AdReportUtil.reportInternalAnswer(param, strategyOverviewBean,
                strategyBean, eventType, isPreRequest, additionParam);
    }

    /**
     * 关闭页面，并返回错误信息
     *
     * @param errorBean 错误信息
     */
    private void finishWithError(ErrorBean errorBean) {
        // The error's message, code and context are copied into fields before finish, because
        // finish builds its broadcast from those fields and not from the ErrorBean.
        this.finishType = 4;
        this.errorMessage = errorBean.getErrorMsg();
        this.errorCode = errorBean.getErrorCode();
        this.contextInfo = errorBean.getAdContextInfo();
        finish();
    }

    @Override
    public void finish() {
        // The position's video file is released on every finish where a request exists, before any
        // broadcast goes out.
        if (requestParam != null) {
            AdManager.getInstance().releaseVideoFile(requestParam.getAdPosition());
        }
        // Types 1 to 3 share one state broadcast with value -1. Type 4 sends the error broadcast,
        // types 5 and 6 send a state broadcast with their own number, and any other value sends
        // nothing.
        switch (finishType) {
            case 1:
            case 2:
            case 3:
                AdRewardVideoUtils.sendStateBroadcast(this, -1, requestParam, contextInfo);
                break;
            case 4:
                // The ErrorBean is rebuilt from message and context, and the code is restored
                // through its setter.
                ErrorBean errorBean = new ErrorBean(errorMessage, contextInfo);
                errorBean.setErrorCode(errorCode);
                AdRewardVideoUtils.sendErrorBroadcast(this, 4, requestParam, errorBean);
                break;
            case 5:
                AdRewardVideoUtils.sendStateBroadcast(this, 5, requestParam, contextInfo);
                break;
            case 6:
                AdRewardVideoUtils.sendStateBroadcast(this, 6, requestParam, contextInfo);
                break;
            default:
                break;
        }
        // The activity closes only after the broadcast has been sent.
        super.finish();
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The black screen mode is applied again on each resume, after the initial setup done in
        // the base onCreate.
        ScreenModeUtils.refreshScreenMode(this, Color.BLACK);
    }
}
