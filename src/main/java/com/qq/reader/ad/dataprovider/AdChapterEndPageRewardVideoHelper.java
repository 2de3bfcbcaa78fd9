/*
 * Drives rewarded-video ads on chapter-end pages. It caches a video for a position; then, through
 * EndPageRewardVideoListener, it asks the server to grant coins when the ad shows and reports the
 * outcome when the SDK verifies the reward. The grant runs as a network task whose response sets
 * the listener's result code and success message, and onRewardVerify later reads them. The user
 * therefore sees success only if code 0 arrived before verification. Show, close, grant-success
 * and grant-failure events are sent through RDM.
 */
package com.qq.reader.ad.dataprovider;

import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.qq.reader.ad.listener.ICacheRewardVideo;
import android.app.Activity;
import com.qq.reader.ad.listener.IDeliverReward;
import com.qq.reader.ad.utils.AdRewardVideoLogger;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.readertask.protocol.RewardVideoDeliverNewTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoShowListener;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdChapterEndPageRewardVideoHelper {
    private long lastDeliverTime = 0;
    private long lastShowTime = 0;
    private int pageLimit = 48;

    private int retryCount = 0;
    private int retryLimit = 0;
    private int failCount = 0;
    private boolean rewardEnabled = false;


    private String lastBookId = "";
    private String lastChapterId = "";
    private long lastRequestTime = 0;
    private String lastPosition = "";

    private int rewardCount = 0;

    private boolean videoLoaded = false;

    private boolean videoShowing = false;
    private boolean autoPlay = true;
    private boolean cancelled = false;

    /**
     * Builds the grant request from the ad's stat info and queues it; the response callbacks write
     * their outcome back into the given listener.
     */
    private void deliverReward(final EndPageRewardVideoListener listener, final long posId, final long rewardVideoPageId, final String bookId, final String chapterId, final AdContextInfo adContextInfo) {
        String actionId, trackInfo;
        // With no ad context both tracking strings are empty, and a context with no stat map gives
        // empty strings too. A map lacking either key yields null for that value.
        if (adContextInfo == null) {
            actionId = "";
            trackInfo = "";
        } else {
            Map<String, String> statInfo = adContextInfo.getAdStatPositionInfo();
            actionId = null == statInfo ? "" : statInfo.get("positionTargetingItem");
            trackInfo = null == statInfo ? "" : statInfo.get("returnid");
        }
        AdRewardVideoLogger.logGiveRewardStart("AdChapterEndPageRewardVideoHelper.deliverAdReward()");
        // bookId and chapterId are parsed as longs when the task is built, so a non-numeric or
        // empty id throws NumberFormatException and nothing is queued.
        RewardVideoDeliverNewTask rewardVideoDeliverTask = new RewardVideoDeliverNewTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String jsonString, long totalSize) {
                AdRewardVideoLogger.logGiveRewardJson("AdChapterEndPageRewardVideoHelper.deliverAdReward()", jsonString);
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    // A missing or non-integer code becomes -1, the same value the parse and
                    // network failure paths set.
                    int code = obj.optInt("code", -1);
                    listener.setResultCode(code);
                    if (code == 0) {
                        // Stores the remaining daily chapter-end reward count keyed by the
                        // logged-in user's nickname; getLoginUser() is dereferenced directly here.
                        Config.RewardVideoConfig.setChapterEndRewardDayLeft(LoginManager.getLoginUser().getNickname(), obj.optInt("chapterOverRewardDayLeft"));

                        // rewardNum is inserted as text into the success message, e.g. 50 gives
                        // "获得50书币，已下发至账户".
                        String rewardCount = obj.optString("rewardNum");
                        listener.setSuccessMessage("获得" + rewardCount + "书币，已下发至账户");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("cl", String.valueOf(posId));
                        map.put("bid", bookId);
                        map.put("chapterid", chapterId);
                        if (adContextInfo != null) {
                            // Ad stat entries are added after the base keys, so a stat key named
                            // cl, bid or chapterid replaces that base value.
                            map.putAll(adContextInfo.getAdStatPositionInfo());
                        }
                        RDM.stat("event_B456", map, ReaderApplication.getApplicationImp());
                    } else {
                        // Any nonzero code sends event_p45, the same grant-failure event used by
                        // the parse and network error paths.
                        reportAdEvent(adContextInfo, "event_p45", posId, bookId, chapterId);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object counts as a failed grant with code -1.
                    e.printStackTrace();
                    listener.setResultCode(-1);
                    reportAdEvent(adContextInfo, "event_p45", posId, bookId, chapterId);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception cause) {
                AdRewardVideoLogger.logGiveRewardError("AdChapterEndPageRewardVideoHelper.deliverAdReward()", cause.getMessage());
                listener.setResultCode(-1);
                reportAdEvent(adContextInfo, "event_p45", posId, bookId, chapterId);
            }
        }, posId, rewardVideoPageId, Long.parseLong(bookId), Long.parseLong(chapterId), actionId, trackInfo);
        // Queued on the shared ReaderTaskHandler; the listener's state changes only when a
        // response or error callback runs.
        ReaderTaskHandler.getInstance().addTask(rewardVideoDeliverTask);

    }

    /**
     * Sends the event with position, book and chapter keys plus any ad stat info; same-named stat
     * entries override the base keys.
     */
    private void reportAdEvent(AdContextInfo adContextInfo, String event, long posId, String bookId, String chapterId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cl", String.valueOf(posId));
        map.put("bid", bookId);
        map.put("chapterid", chapterId);
        if (adContextInfo != null) map.putAll(adContextInfo.getAdStatPositionInfo());

        RDM.stat(event, map, ReaderApplication.getApplicationImp());
    }

    /**
     * SDK callbacks for one reward video play. The outer helper fills the ids, callback and helper
     * reference before the video is shown, and the grant outcome is kept here until verification.
     * helper must be set, or onAdShow fails on the deliverReward call.
     */
    public class EndPageRewardVideoListener implements IRewardVideoShowListener {

        private long videoPosId;
        private long subPosId;
        private String bookId;
        private String chapterId;
        /**
         * Starts at -1, so a verification that arrives before any grant response is reported as a
         * failure.
         */
        private int resultCode = -1;
        private String successMessage;
        private IDeliverReward deliverCallback;

        AdChapterEndPageRewardVideoHelper helper;

        /**
         * The grant request goes out when the ad starts showing, not after the video completes.
         */
        @Override
        public void onAdShow(AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoPlayToReward("AdChapterEndPageRewardVideoHelper.PayPageRewardVideoListener, videoPosId=" + videoPosId, adContextInfo);
            // 给书币
            helper.deliverReward(this, videoPosId, subPosId, bookId, chapterId, adContextInfo);

            // Show statistics are sent right after the grant is queued, whatever its outcome turns
            // out to be.
            Map<String, String> map = new HashMap<>();
            map.put("cl", String.valueOf(videoPosId));
            map.put("bid", bookId);
            map.put("chapterid", chapterId);
            if (adContextInfo != null) {
                map.putAll(adContextInfo.getAdStatPositionInfo());
            }
            RDM.stat("event_p46", map, ReaderApplication.getApplicationImp());
        }

        @Override
        public void onAdClose(AdContextInfo adContextInfo) {
            // The close callback logs through logVideoShow and records event_B440 with the same
            // keys as the show event.
            AdRewardVideoLogger.logVideoShow("AdChapterEndPageRewardVideoHelper.PayPageRewardVideoListener, videoPosId=" + videoPosId, adContextInfo);
            Map<String, String> map = new HashMap<>();
            map.put("cl", String.valueOf(videoPosId));
            map.put("bid", bookId);
            map.put("chapterid", chapterId);
            if (adContextInfo != null) {
                map.putAll(adContextInfo.getAdStatPositionInfo());
            }
            RDM.stat("event_B440", map, ReaderApplication.getApplicationImp());
        }


        @Override
        public void onRewardVerify(boolean completed, AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoClose("AdChapterEndPageRewardVideoHelper.PayPageRewardVideoListener, videoPosId=" + videoPosId, completed, adContextInfo);
            // An uncompleted view triggers no callback at all. A completed view reports
            // successMessage only when resultCode is 0; otherwise it reports a generic retry
            // message.
            if (completed) {
                if (deliverCallback != null) {
                    if (resultCode == 0) {
                        deliverCallback.onSuccess(successMessage);
                    } else {
                        deliverCallback.onFail("出错了，请稍后重试");
                    }
                }
            }
        }


        @Override
        public void onError(ErrorBean errorBean) {
            AdRewardVideoLogger.logVideoPlayFail("AdChapterEndPageRewardVideoHelper.PayPageRewardVideoListener, videoPosId=" + videoPosId, errorBean);
            // Configuration errors stay silent; every other error shows a retry toast through the
            // application context.
            if (!errorBean.isConfigError()) {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "出错啦，请稍后重试", 0).show();
            }
        }

        @Override
        public void onVideoComplete(AdContextInfo adContextInfo) {
            // Only logs here; the reward result is reported from onRewardVerify.
            AdRewardVideoLogger.logVideoPlayComplete("AdChapterEndPageRewardVideoHelper.PayPageRewardVideoListener, videoPosId=" + videoPosId, adContextInfo);
        }

        public void setResultCode(int code) {
            this.resultCode = code;
        }

        public void setSuccessMessage(String message) {
            this.successMessage = message;
        }
    }


    /**
     * Downloads the reward video of the position ahead of play; a failure goes to the callback.
     */
    public void cacheRewardVideo(Activity activity, long videoPosId, ICacheRewardVideo callback) {
        // Only download failures reach the callback, because the listener overrides onError alone.
        CacheRewardVideoDownloadListener listener = new CacheRewardVideoDownloadListener();
        listener.videoPosId = videoPosId;
        // The callback may be null, in which case a failed download is only logged.
        listener.cacheCallback = callback;
        AdManager.getInstance().downloadRewardVideo(activity, new RewardVideoAdRequestParam(videoPosId), listener);
    }
}
