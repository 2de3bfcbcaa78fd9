/*
 * Gathers push tokens from the phone makers' push services (Honor, Huawei, Xiaomi, OPPO, vivo) and
 * hands each non-empty one to a single static callback, reporting failures as get_token or
 * receive_token_callback events. Vendor receivers call the handle and dispatch methods, which
 * check a channel flag or the device brand before forwarding to notifyToken, while fetchPushToken
 * pulls the token by brand. The callback must be set through setTokenCallBack before tokens
 * arrive, because notifyToken drops a token when no callback is set. When LogReport.isForceFail is
 * true, successful results are treated as failures so the reporting path runs.
 */
package com.ixlefen.push;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.ixlefen.push.event.report.ReportManager;
import com.ixlefen.push.logreport.LogReport;
import com.ixlefen.push.net.YWNetHelper;
import com.ixlefen.push.util.DeviceBrandUtil;
import com.ixlefen.push.util.YWPushLog;
import com.ixlefen.push.util.YWUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Token 获取、缓存、回调分发辅助类。
 */
public class TokenHelper {

    /**
     * Token 回调接口。
     */
    public interface GetTokenCallBack {
        /**
         * Receives only non-empty tokens, because notifyToken filters out empty ones first.
         */
        void onResult(String token);
    }

    /**
     * Volatile because vendor callbacks may read and write it from threads other than the
     * caller's; fetchPushToken falls back to it when no fresh token is available.
     */
    private static volatile String cachedToken;
    private static volatile String cachedDeviceToken;
    private static GetTokenCallBack tokenCallBack;

    public static String getCachedToken() {
        return cachedToken;
    }

    public static String getCachedDeviceToken() {
        return cachedDeviceToken;
    }

    /**
     * This is the single place tokens reach the callback. Empty or null tokens, and tokens that
     * arrive while no callback is set, are dropped and not queued.
     */
    public static void notifyToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Copies the field into a local so the null check and the call use the same callback even
        // if setTokenCallBack runs in between.
        GetTokenCallBack cb = tokenCallBack;
        if (cb != null) {
            cb.onResult(token);
        }
    }

    /**
     * 分发华为通道回调的 token，荣耀设备不在此处分发。
     */
    public static void dispatchTokenIfSupported(Context context, String token) {
        // Goes on when channel 1 or 6 is enabled, or the device is Huawei; it returns only if all
        // three are false.
        if (!DeviceBrandUtil.isChannelEnabled(1) && !DeviceBrandUtil.isChannelEnabled(6)
                && !DeviceBrandUtil.isHuawei(context)) {
            return;
        }
        // Honor devices stop here even when the check above passed. For example, a Honor phone
        // with channel 6 enabled returns, and its token comes from the HonorPushClient request in
        // fetchPushToken instead.
        if (DeviceBrandUtil.isHonor(context)) {
            return;
        }
        TokenHelper.notifyToken(token);
    }

    /**
     * 处理 OPPO 注册回调的 token 结果。
     */
    public static void handleOppoTokenResult(int responseCode, String registerID) {
        if (!DeviceBrandUtil.isChannelEnabled(3)
                && !DeviceBrandUtil.isOppo(YWPushSDK.getContext())) {
            return;
        }
        // For example, response 0 under forced failure becomes -1, so the next branch reports
        // channel 3 with code -1 and the registerID as the message, and no token is notified.
        if (LogReport.isForceFail() && responseCode == 0) {
            responseCode = -1;
        }
        if (responseCode != 0) {
            reportReceiveToken(3, responseCode, registerID, new HashMap());
            return;
        }
        notifyToken(registerID);
    }

    /**
     * 处理 Vivo 回调的 token。
     */
    public static void handleVivoToken(Context context, String token) {
        if (!DeviceBrandUtil.isChannelEnabled(4)
                && !DeviceBrandUtil.isVivo(context)) {
            return;
        }
        notifyToken(token);
    }

    /**
     * 处理小米推送命令回传的 regId。
     */
    public static void handleMiPushCommand(Context context, MiPushCommandMessage message) {
        // Same gate as the other vendors: channel 2 enabled or a Xiaomi device.
        if (!DeviceBrandUtil.isChannelEnabled(2)
                && !DeviceBrandUtil.isXiaomi(context)) {
            return;
        }
        if (message == null) {
            return;
        }
        try {
            // Only the register command carries a regId; other command results are ignored.
            if (!"register".equals(message.getCommand())) {
                return;
            }
            // Overwrites the message's result code, so the two checks below see -1 and take the
            // reporting branch.
            if (LogReport.isForceFail() && message.getResultCode() == 0) {
                message.setResultCode(-1L);
            }
            if (message.getResultCode() == 0) {
                // Reads the regId from MiPushClient rather than from the message arguments.
                String regId = MiPushClient.getRegId(context);
                notifyToken(regId);
            }
            if (message.getResultCode() != 0) {
                reportReceiveToken(2, message.getResultCode(), message.getReason(), new HashMap<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 5005 marks an exception during handling rather than a vendor error code.
            reportReceiveToken(2, 5005, e.getMessage(), new HashMap<>());
        }
    }

    /**
     * 初始化本机品牌的厂商推送：vivo 需先打开推送通道，其余厂商的 token 由 fetchPushToken 拉取。
     */
    public static void initFactoryPush() {
        // Only vivo needs an explicit turnOnPush here; other brands are handled in fetchPushToken.
        if (DeviceBrandUtil.isVivo(YWPushSDK.getContext())) {
            registerVivoPush();
        }
    }

    /**
     * 注册 Vivo 推送并注册其 IPushActionListener。
     */
    public static void registerVivoPush() {
        if (YWPushSDK.getContext() == null) {
            return;
        }
        try {
            PushClient.getInstance(YWPushSDK.getContext()).turnOnPush(new IPushActionListener() {
                // The listener reports only non-zero states; a zero state is just logged, and the
                // token itself is delivered later through handleVivoToken.
                public void onStateChanged(int state) {
                    if (LogReport.isForceFail() && state
                            == 0) {
                        state = -1;
                    }
                    if (state != 0) {
                        reportReceiveToken(4, state, "Vivo register state:" + state, new HashMap<>());
                    }
                    YWPushLog.log("VivoPushHelper register state:" + state);
                }
            });
        } catch (Throwable e) {
            // Catches Throwable so that a missing or failing vivo SDK is reported with code 5005
            // instead of escaping.
            YWPushLog.log("VivoPushHelper register state:" + e.getMessage());
            reportReceiveToken(4, 5005, e.getMessage(), new HashMap<>());
        }
    }

    /**
     * 尝试获取各厂商 token。
     */
    public static void fetchPushToken(final Context context) {
        if (context == null) {
            return;
        }
        // Stays null for Honor, Huawei and vivo, whose results come back asynchronously; only the
        // Xiaomi and OPPO branches fill it synchronously.
        String token = null;
        if (DeviceBrandUtil.isHonor(context)) {
            // Success with an empty token is logged as event 102 (no token), while onFailure
            // reports get_token 5001 and event 100 with the vendor error code.
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String token) {
                    if (!TextUtils.isEmpty(token) && !LogReport.isForceFail()) {
                        notifyToken(token);
                        YWPushLog.showLog(context, "获取荣耀厂商token: " + token);
                    } else {
                        YWPushLog.showLog(context, "拉取没有获到荣耀厂商token");
                        YWNetHelper.reportTokenLog(102, "Honor", Integer.MIN_VALUE, null, "");
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    YWPushLog.showLog(context, "获取荣耀厂商token失败: " + errorCode + " " + errorString);
                    reportGetToken(6, 5001, errorString, new HashMap<>());
                    YWNetHelper.reportTokenLog(100, "Honor", errorCode, errorString, "");
                }
            });
        } else if (DeviceBrandUtil.isHuawei(context)) {
            // HmsInstanceId.getToken is a synchronous call, so it is passed as a Runnable to
            // ReportManager's execute instead of being called inline.
            ReportManager.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        // The app id is read from the AGConnect config under client/app_id and
                        // passed to getToken with the HCM scope.
                        String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                        String pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                        if (!TextUtils.isEmpty(pushToken) && !LogReport.isForceFail()) {
                            notifyToken(pushToken);
                            YWPushLog.showLog(context, "主动获取到华为厂商token: " + pushToken);
                        } else {
                            YWPushLog.showLog(context, "主动拉取没有获到华为厂商token");
                            YWNetHelper.reportTokenLog(102, "Huawei", Integer.MIN_VALUE, null, "");
                        }
                    } catch (Exception e) {
                        YWPushLog.logException(e);
                        YWPushLog.showLog(context, "获取华为厂商token失败: " + e.getMessage());
                        Map<String, String> exts = new HashMap<>();
                        // Adds the version name of the com.huawei.hwid package, URL-encoded, to
                        // the report; if encoding fails, the report is still sent without that
                        // key.
                        String version = YWUtil.getAppVersionName(YWPushSDK.getContext(), "com.huawei.hwid");
                        try {
                            exts.put("hmsCoreApkVersion", URLEncoder.encode(version, "UTF-8"));
                        } catch (Exception e1) {
                            YWPushLog.logException(e1);
                        }
                        reportGetToken(1, 5001, e.getMessage(), exts);
                        YWNetHelper.reportTokenLog(100, "Huawei", Integer.MIN_VALUE, e.getMessage(), "");
                    }
                }
            });
        } else if (DeviceBrandUtil.isXiaomi(context)) {
            token = MiPushClient.getRegId(context);
            YWPushLog.showLog(context, "获取到小米厂商token: " + token);
            if (TextUtils.isEmpty(token)) {
                YWNetHelper.reportTokenLog(102, "Xiaomi", Integer.MIN_VALUE, null, "");
            }
        } else if (DeviceBrandUtil.isOppo(context)) {
            token = HeytapPushManager.getRegisterID();
            YWPushLog.showLog(context, "获取到OPPO厂商token: " + token);
            if (TextUtils.isEmpty(token)) {
                YWNetHelper.reportTokenLog(102, "Oppo", Integer.MIN_VALUE, null, "");
            }
        } else if (DeviceBrandUtil.isVivo(context)) {
            // The regId query is asynchronous; its success path calls notifyToken itself, so the
            // local token below stays null for vivo.
            PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                @Override
                public void onFail(Integer integer) {
                    if (YWPushSDK.isLogDebug()) {
                        Looper.prepare();
                        YWPushLog.showLog(context, "获取Vivo厂商token失败: " + integer);
                        Looper.loop();
                    }
                    reportGetToken(4, 5001, "", new HashMap<>());
                    YWNetHelper.reportTokenLog(100, "Vivo", Integer.MIN_VALUE, integer.toString(), "");
                }

                @Override
                public void onSuccess(String s) {
                    if (!TextUtils.isEmpty(s) && !LogReport.isForceFail()) {
                        notifyToken(s);
                        if (YWPushSDK.isLogDebug()) {
                            Looper.prepare();
                            YWPushLog.showLog(context, "获取Vivo厂商token: " + s);
                            Looper.loop();
                        }
                    } else {
                        if (YWPushSDK.isLogDebug()) {
                            Looper.prepare();
                            YWPushLog.showLog(context, "拉取没有获到Vivo厂商token");
                            Looper.loop();
                        }
                        YWNetHelper.reportTokenLog(102, "Vivo", Integer.MIN_VALUE, null, "");
                    }
                }
            });
            YWPushLog.showLog(context, "获取到Vivo厂商token: " + token);
        }
        // A fresh synchronous token wins; otherwise the cached token is sent. The callback can
        // therefore fire twice, first with the cached token and later with the result from an
        // asynchronous branch.
        if (!TextUtils.isEmpty(token)) {
            notifyToken(token);
        } else if (!TextUtils.isEmpty(getCachedToken())) {
            TokenHelper.notifyToken(getCachedToken());
        }
        if (LogReport.isForceFail() && TextUtils.isEmpty(token)) {
        }
    }

    /**
     * 上报 get_token 事件。
     */
    public static void reportGetToken(int channel, long errorCode, String msg, Map<String, String> existExts) {
        // supportPush is added only when the SDK context exists, and channel is always added. Both
        // writes go into the caller's map, so the caller must pass a mutable map.
        if (YWPushSDK.getContext() != null) {
            String push = DeviceBrandUtil.isSupportPush(YWPushSDK.getContext()) ? "1" : "0";
            existExts.put("supportPush", push);
        }
        existExts.put("channel", String.valueOf(channel));
        // Under event get_token, the error code and message go to LogReport together with the
        // extra fields.
        LogReport.reportError("get_token", errorCode, msg, existExts);
    }

    /**
     * 上报 receive_token_callback 事件。
     */
    public static void reportReceiveToken(int channel, long errorCode, String msg, Map<String, String> existExts) {
        // Same extra fields as reportGetToken, reported under the receive_token_callback event.
        if (YWPushSDK.getContext() != null) {
            String push = DeviceBrandUtil.isSupportPush(YWPushSDK.getContext()) ? "1" : "0";
            existExts.put("supportPush", push);
        }
        existExts.put("channel", String.valueOf(channel));
        LogReport.reportError("receive_token_callback", errorCode, msg, existExts);
    }

    /**
     * 设置获取 token 的回调。
     */
    public static void setTokenCallBack(GetTokenCallBack cb) {
        // Replaces any earlier callback; passing null makes notifyToken drop tokens from then on.
        tokenCallBack = cb;
    }

    /**
     * 缓存获取到的 token。
     */
    public static void setCachedToken(String token) {
        // Not read by notifyToken; it is used only as the fallback in fetchPushToken and through
        // getCachedToken.
        cachedToken = token;
    }

    /**
     * 缓存第二个 token。
     */
    public static void setCachedDeviceToken(String token) {
        // Stored and returned through getCachedDeviceToken only; nothing in this class reads it
        // otherwise.
        cachedDeviceToken = token;
    }
}
