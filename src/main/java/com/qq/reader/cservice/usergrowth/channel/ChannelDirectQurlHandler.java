/*
 * Fetches the channel landing link for ad position 204144 from the common server and stores it in
 * Config. requestChannelDirectUrl queues a JSON task through ReaderTaskHandler and sets
 * isRequesting. The listener clears that flag, finds the data entry whose positionId matches,
 * takes the first ad's destUrl and optional openJumpType, saves them and notifies receivers. The
 * task adds user-agent headers to its request and, when collection is allowed, device identifiers.
 */
package com.qq.reader.cservice.usergrowth.channel;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.msa.AndroidIdHandler;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.utils.SysUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.tracker.AndroidTracker;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelDirectQurlHandler {

    private static ChannelDirectQurlHandler instance;
    /**
     * Set true after the task is queued, and false again when either listener callback runs,
     * whether on success or on error.
     */
    public static volatile boolean isRequesting;

    private ChannelDirectQurlHandler() {
    }

    public static ChannelDirectQurlHandler getInstance() {
        if (instance == null) {
            instance = new ChannelDirectQurlHandler();
        }
        return instance;
    }

    /**
     * Receivers get event 1 with null on a connection error, and event 0 with the URL on success.
     * A non-zero code, no matching entry, empty ads, an empty URL or a parse exception sends no
     * event.
     */
    private final EventReceiver.ReceiverHelper<String> receiverHelper = new EventReceiver.ReceiverHelper<>();

    public void requestChannelDirectUrl() {
        ReaderTask task = new GetChannelDirtectQurlTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask rpt, Exception e) {
                isRequesting = false;
                receiverHelper.sendEvent(1, null);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask rpt, String result, long breakpoint) {
                try {
                    isRequesting = false;
                    Logger.i("GetChannelDirtectQurlTask", "result is " + result, true);
                    JSONObject outJson = new JSONObject(result);
                    // optInt returns 0 when code is absent, so a response without a code is
                    // treated as success.
                    int code = outJson.optInt("code");
                    if (code != 0) {
                        return;
                    }
                    // A missing data array makes length() throw NullPointerException, which the
                    // catch below logs without sending an event.
                    JSONArray dataJsonArray = outJson.optJSONArray("data");
                    int length = dataJsonArray.length();
                    if (length <= 0) {
                        return;
                    }
                    // length marks "not found"; the check below returns when no entry's positionId
                    // equals ADV_ID.
                    int targetJsonObjectIndex = length;
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = dataJsonArray.optJSONObject(i);
                        if (GetChannelDirtectQurlTask.ADV_ID.equals(jsonObject.optString("positionId"))) {
                            targetJsonObjectIndex = i;
                            break;
                        }
                    }
                    if (targetJsonObjectIndex >= length) {
                        return;
                    }
                    JSONArray adsJsonArray = dataJsonArray.optJSONObject(targetJsonObjectIndex).optJSONArray("ads");
                    if (adsJsonArray.length() <= 0) {
                        return;
                    }
                    // Only the first ad of the matching position is used.
                    JSONObject targetAdsJsonObject = adsJsonArray.optJSONObject(0);
                    String destUrl = targetAdsJsonObject.optString("destUrl");
                    if (TextUtils.isEmpty(destUrl)){
                        return;
                    }
                    // The URL is saved before controlParams is read, so it is kept even when no
                    // jump type is given. In that case setOpenJumpType is not called; inside
                    // controlParams a missing openJumpType reads as 0.
                    Config.ChannelDirectQurlConfig.setDestUrl(destUrl);
                    JSONObject controlParamsObject = targetAdsJsonObject.optJSONObject("controlParams");
                    if(controlParamsObject != null){
                        int openJumpType = controlParamsObject.optInt("openJumpType");
                        Config.ChannelDirectQurlConfig.setOpenJumpType(openJumpType);
                    }
                    receiverHelper.sendEvent(0, destUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        task.setPriority(4);
        ReaderTaskHandler.getInstance().addTask(task);
        isRequesting = true;
    }

    // 请求渠道直达链接
    private static class GetChannelDirtectQurlTask extends ReaderProtocolJSONTask {

        /**
         * Used both as the positionIds query value and to pick the matching entry in the response,
         * so the two stay in step.
         */
        public static final String ADV_ID = "204144";

        GetChannelDirtectQurlTask(ReaderJSONNetTaskListener readerJSONNetTaskListener) {
            super(readerJSONNetTaskListener);
            mUrl = OldServerUrl.COMMON_SERVER_URL + "common/firstOpenApp/ad?positionIds=" + ADV_ID;
        }

        /**
         * Each user-agent header is URL-encoded. Any Throwable while reading or encoding sets that
         * header to an empty string instead of failing the request.
         */
        @Override
        public HashMap<String, String> getBasicHeader() {
            HashMap<String, String> map = super.getBasicHeader();
            try {
                String webUA = AndroidTracker
                        .getWebUserAgent(ReaderApplication.getApplicationImp());
                map.put("WebViewUA", URLEncoder.encode(webUA, "utf-8"));
            } catch (Throwable ex) {
                Logger.w("GetChannelDirtectQurlTask", ex.getMessage());
                map.put("WebViewUA", "");
            }

            try {
                String UA = AndroidTracker.getSystemUserAgent();
                map.put("sysua", URLEncoder.encode(UA, "utf-8"));
            } catch (Throwable ex) {
                Logger.w("GetChannelDirtectQurlTask", ex.getMessage());
                map.put("sysua", "");
            }

            // Device identifiers are added only when Config allows collection. A null oaid is sent
            // as an empty string.
            if (Config.canCollectDeviceInfo()) {
                map.put("androidId", AndroidIdHandler.getCachedAndroidId());
                String oaid = Config.SysConfig.getOaid(ReaderApplication.getApplicationImp());
                map.put("oaid", oaid != null ? oaid : "");

                String simSerial = SysUtil.getSimSerial(ReaderApplication.getApplicationImp());
                map.put("simSerial", simSerial);

                String cpuSerial = SysUtil.getCpuSerial();
                map.put("cpuSerial", cpuSerial);

                String systemInfo = SysUtil.getSystemInfo();
                map.put("systemInfo", systemInfo);
            }
            return map;
        }

    }


}
