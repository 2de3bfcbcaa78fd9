/*
 * Builds and sends analytics events to the log server. reportSuccess and reportError write a
 * status and payload into the caller's map, then report adds device, account, version and network
 * fields plus the event id. It hands the map to YWNetHelper.reportData, which posts it as a form
 * from a background pool. The caller's map is changed in place, so reusing one map carries earlier
 * keys into the next event. Two static flags are read by other code, such as the token uploader.
 */
package com.ixlefen.push.logreport;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.ixlefen.push.YWPushSDK;
import com.ixlefen.push.event.report.YWPushParam;
import com.ixlefen.push.message.YWPushMessage;
import com.ixlefen.push.net.YWNetHelper;
import com.ixlefen.push.util.YWPushLog;
import com.ixlefen.push.util.YWUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class LogReport {

    /**
     * One shared Gson, used only in reportSuccess for payloads that are neither strings nor push
     * messages.
     */
    private static Gson gson = new Gson();

    /**
     * When true, YWNetHelper.uploadDeviceToken drops freshly fetched tokens and sends only the
     * copies stored in preferences.
     */
    private static boolean disabled;

    public static boolean isDisabled() {
        return disabled;
    }

    /** 调试开关：打开时厂商 token 的成功结果按失败处理，默认关闭。 */
    private static boolean forceFail;

    public static boolean isForceFail() {
        return forceFail;
    }

    /**
     * Common params are added before eventId, so eventId always holds this argument even if the
     * map already had that key. Any exception, including a null map, is swallowed here without
     * being logged.
     */
    public static void report(String eventId, Map<String, String> params) {
        try {
            addCommonParams(params);
            params.put("eventId", eventId);
            YWNetHelper.reportData(params);
        } catch (Exception e) {
        }

    }

    public static void reportError(String eventId, long errorCode, String msg, Map<String, String> params) {
        // These three error codes are dropped before anything is written to params or sent.
        if (errorCode == 6002 || errorCode == 6021 || errorCode == 6022) {
            return;
        }
        try {
            // errorCode, errorMsg and status overwrite any values the caller already placed under
            // those keys.
            params.put("errorCode", String.valueOf(errorCode));
            params.put("errorMsg", msg);
            params.put("status", "failed");
            LogReport.report(eventId, params);
        } catch (Exception e) {
            YWPushLog.logException(e);
        }
    }

    public static void reportSuccess(String eventId, Object msg, HashMap<String, String> params) {
        try {
            // A null msg leaves no msg key, and the event is still sent with status success.
            if (msg != null) {
                // A push message is first turned into its JSON text, so the next line stores that
                // text directly instead of running the object through Gson.
                if (msg instanceof YWPushMessage) {
                    msg = YWPushMessage.convert2JSONObject((YWPushMessage) msg).toString();
                }
                params.put("msg", msg instanceof String ? (String) msg : gson.toJson(msg));
            }

            params.put("status", "success");
            LogReport.report(eventId, params);
        } catch (Exception e) {
            YWPushLog.logException(e);
        }
    }

    /**
     * 添加公共参数：设备信息、账号、版本与网络类型
     */
    private static void addCommonParams(Map<String, String> params) {
        try {
            // Pipe characters in brand and model become underscores before URL-encoding, so "A|B"
            // is sent as "A_B"; os_ver is only encoded.
            params.put("brand", URLEncoder.encode(Build.BRAND.replaceAll("\\|", "_"), "utf-8"));
            params.put("model", URLEncoder.encode((DeviceInfoMonitor.getModel()).replaceAll("\\|", "_"), "utf-8"));
            params.put("os_ver", URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
            params.put("platform", "Android");

            // q, s and ver are added only when non-empty, so an unknown value is omitted rather
            // than sent as blank.
            String qimei = YWPushSDK.getQimei();
            if (!TextUtils.isEmpty(qimei)) {
                params.put("q", qimei);
            }

            String accId = YWPushSDK.getAccountId();
            if (!TextUtils.isEmpty(accId)) {
                params.put("s", accId);
            }

            if (!TextUtils.isEmpty(YWPushParam.appVersionName)) {
                params.put("ver", YWPushParam.appVersionName);
            }
            // net, appid and sdk_version need a Context and are omitted without one. An exception
            // stops the remaining fields, keeps those already added, and report still sends the
            // map.
            Context context = YWPushSDK.getContext();
            if (context != null) {
                params.put("net", YWUtil.getNetworkType(context));
            }

            if (context != null && !TextUtils.isEmpty(YWPushSDK.getYWPushKey(context))) {
                params.put("appid", YWPushSDK.getYWPushKey(context));
            }

            if (context != null && !TextUtils.isEmpty(YWPushSDK.getVersion(context))) {
                params.put("sdk_version", URLEncoder.encode(YWPushSDK.getVersion(context), "utf-8"));
            }

        } catch (Exception e) {
            YWPushLog.logException(e);
        }
    }

}
