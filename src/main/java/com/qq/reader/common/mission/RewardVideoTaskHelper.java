/*
 * Runs rewarded-video ads: cacheRewardVideo downloads a video ahead of play, and a
 * RewardVideoListener follows playback. When the ad reports onAdShow, the listener asks
 * deliverAdReward to request coins from the server, and the reply stores a result code and coin
 * count back on that listener. onRewardVerify later reads those two values to report success or
 * failure to the IDeliverReward callback, so its answer depends on the server reply having arrived
 * first. Most steps also send a statistics event carrying the cl and bid values plus the ad's
 * position info.
 */
package com.qq.reader.common.mission;

import android.app.Activity;
import android.widget.Toast;

import com.qq.reader.ad.listener.ICacheRewardVideo;

import com.qq.reader.ad.listener.IDeliverReward;
import com.qq.reader.ad.utils.AdRewardVideoLogger;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoShowListener;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoTaskHelper {

    /**
     * Prefix for every log message written here.
     */
    private String tag = "RewardVideoTaskHelper";

    /**
     * Inner class; taskHelper must be set before onAdShow runs, since the reward request goes
     * through it.
     */
    public class RewardVideoListener implements IRewardVideoShowListener {

        RewardVideoTaskHelper taskHelper;

        private long videoPosId;

        private String positionId;

        private IDeliverReward deliverReward;

        /**
         * Stays -1 until the server answers; onRewardVerify pays out only when it is 0, so no
         * answer yet, or a failed one, reads as failure.
         */
        private int errorCode = -1;

        /**
         * Filled from watchVideoTask.watchVideoCoin in a code-0 reply; stays 0 if that object is
         * absent.
         */
        private int rewardCoin;

        @Override
        public void onAdShow(AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoPlayToReward(tag+".RewardVideoListener, videoPosId="+videoPosId, adContextInfo);
            // Showing the ad is what starts the reward request; the result lands on this listener
            // asynchronously.
            taskHelper.deliverAdReward(this, videoPosId, positionId, adContextInfo);
            Map<String, String> map = new HashMap<>();
            map.put("cl", String.valueOf(videoPosId));
            map.put("bid", positionId);
            if (adContextInfo != null) {
                // Ad position fields are merged over cl and bid, so a key of the same name
                // replaces them.
                map.putAll(adContextInfo.getAdStatPositionInfo());
            }
            RDM.stat("event_p46", map, ReaderApplication.getApplicationImp()); //视频播完-给奖励 view
        }

        @Override
        public void onAdClose(AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoShow(tag+".RewardVideoListener, videoPosId="+videoPosId, adContextInfo);
            Map<String, String> map = new HashMap<>();
            map.put("cl", String.valueOf(videoPosId));
            map.put("bid", positionId);
            if (adContextInfo != null) {
                map.putAll(adContextInfo.getAdStatPositionInfo());
            }
            RDM.stat("event_B440", map, ReaderApplication.getApplicationImp()); //视频页跳出
        }

        @Override
        public void onRewardVerify(boolean rewardValid, AdContextInfo adContextInfo) {
            // Logged as the close of the video, since this check follows the end of play.
            AdRewardVideoLogger.logVideoClose(tag+".RewardVideoListener, videoPosId="+videoPosId, rewardValid, adContextInfo);
            // Nothing is sent when the reward is invalid or no callback is set; otherwise the
            // answer depends on errorCode as set by deliverAdReward.
            if (rewardValid && deliverReward != null ) {
                if (getErrorCode() == 0) {
                    // Concatenation turns the coin count into text, e.g. 30 becomes "30".
                    deliverReward.onSuccess("" + getRewardCoin());
                } else {
                    deliverReward.onFail("出错啦，请稍后重试");
                }
            }
        }

        @Override
        public void onError(ErrorBean errorBean) {
            AdRewardVideoLogger.logVideoPlayFail(tag+".RewardVideoListener, videoPosId="+videoPosId, errorBean);
            // Configuration errors pass silently; any other error shows a short toast.
            if (!errorBean.isConfigError()) {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "出错啦，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onVideoComplete(AdContextInfo adContextInfo) {
            AdRewardVideoLogger.logVideoPlayComplete(tag+".RewardVideoListener, videoPosId="+videoPosId, adContextInfo);
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getRewardCoin() {
            return rewardCoin;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setRewardCoin(int rewardCoin) {
            this.rewardCoin = rewardCoin;
        }

    }

    /**
     * 观看激励视频成功后，请求服务端发放金币
     */
    private void deliverAdReward(RewardVideoListener listener, final long cl, final String bid, AdContextInfo adInfo) {
        AdRewardVideoLogger.logGiveRewardStart(tag+".deliverAdReward()");
        // The listener callbacks run when the queued task finishes, after this method has
        // returned.
        ReaderNetTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                AdRewardVideoLogger.logGiveRewardError(tag+".deliverAdReward()", exception.getMessage());
                // A connection failure marks the listener as failed, so onRewardVerify reports
                // failure.
                listener.setErrorCode(-1);
                statAdEvent(adInfo, "event_p45", cl, bid); // 激励视频发放失败
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String responseJson, long dataLen) {
                AdRewardVideoLogger.logGiveRewardJson(tag+".deliverAdReward()", responseJson);
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    int code = jsonObject.optInt("code");
                    // The server code is stored as is; only 0 counts as success later.
                    listener.setErrorCode(code);
                    if (code == 0) {
                        JSONObject obj = jsonObject.optJSONObject("watchVideoTask");
                        if (obj != null) {
                            listener.setRewardCoin(obj.optInt("watchVideoCoin"));
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("cl", String.valueOf(cl));
                        map.put("bid", bid);
                        if (adInfo != null) {
                            map.putAll(adInfo.getAdStatPositionInfo());
                        }
                        RDM.stat("event_B456", map, ReaderApplication.getApplicationImp()); //看完视频发金币
                    } else {
                        statAdEvent(adInfo, "event_p45", cl, bid); //激励视频发放失败
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is handled like a connection failure.
                    e.printStackTrace();
                    listener.setErrorCode(-1);
                    statAdEvent(adInfo, "event_p45", cl, bid); //激励视频发放失败
                }
            }
        });

        // Coin reward endpoint for a watched video.
        task.setUrl(OldServerUrl.baseUrl + "reading/watchVideo");
        // Queued on the shared task handler rather than run here.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 广告上报
     */
    private void statAdEvent(AdContextInfo adContextInfo, String eventStr, long cl, String bid) {
        // Builds the same cl, bid and position map as the inline statistics calls, then sends it
        // under the given event name.
        HashMap<String, String> oldMap = new HashMap<String, String>();
        oldMap.put("cl", String.valueOf(cl));
        oldMap.put("bid", bid);
        if (adContextInfo != null) {
            oldMap.putAll(adContextInfo.getAdStatPositionInfo());
        }
        RDM.stat(eventStr, oldMap, ReaderApplication.getApplicationImp());
    }

    public long lastDeliverTime = 0;

    public boolean rewardDelivered = false;

    /**
     * Downloads the reward video of the position ahead of play; a failure goes to the callback.
     */
    public void cacheRewardVideo(Activity activity, long videoPosId, ICacheRewardVideo callback) {
        // Fields are filled before the listener goes to the ad manager, so a failure reported at
        // once still sees them.
        RewardVideoCacheListener listener = new RewardVideoCacheListener();
        listener.videoPosId = videoPosId;
        listener.callback = callback;
        AdManager.getInstance().downloadRewardVideo(activity, new RewardVideoAdRequestParam(videoPosId), listener);
    }
}
