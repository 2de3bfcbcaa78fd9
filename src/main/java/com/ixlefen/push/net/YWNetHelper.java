/*
 * Runs push-backend requests off the caller's thread. The alias, tag, event and token-log methods
 * each submit a task to a three-thread pool. That task builds the call through RestApiClient and
 * enqueues it on OkHttp, logging only the outcome. Device-token upload is debounced:
 * scheduleReport removes any pending copy of one shared Runnable from ReportManager and posts it
 * again with a 100 ms delay. The upload task then runs its call synchronously with execute. Upload
 * failures are reported through reportTokenLog, and a missing qimei through LogReport.reportError.
 */
package com.ixlefen.push.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.ixlefen.push.TokenHelper;
import com.ixlefen.push.YWPushSDK;
import com.ixlefen.push.event.report.ReportManager;
import com.ixlefen.push.event.report.YWPushParam;
import com.ixlefen.push.logreport.LogReport;
import com.ixlefen.push.util.DeviceBrandUtil;
import com.ixlefen.push.util.PreferenceHelper;
import com.ixlefen.push.util.YWPushLog;
import com.ixlefen.push.util.YWUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YWNetHelper {

    /**
     * Three core and three maximum threads with an unbounded queue, so extra tasks wait instead of
     * being rejected. The 60 ms keep-alive plus core timeout lets idle threads exit almost at
     * once; they are recreated on the next task.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            3, 3, 60, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * A single instance is needed so removeCallbacks in scheduleReport can find and cancel the
     * pending post; a new Runnable each time would not match.
     */
    private static Runnable uploadTask;

    static {
        executor.allowCoreThreadTimeOut(true);
        uploadTask = new Runnable() {
            @Override
            public void run() {
                runUploadTask();
            }
        };

    }

    static void runUploadTask() {
        uploadDeviceToken();
    }

    /**
     * The pool task only builds and enqueues the call, so the network work runs on OkHttp's
     * dispatcher threads. The result is only logged, with no retry.
     */
    public static void bindAlias(final String sAccount, final String qimei, final String alias, final String extMap) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                RestApiClient.bindAlias(sAccount, qimei, alias, extMap).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        YWPushLog.log("bindAlias fail: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        YWPushLog.log("bindAlias success: " + response.body().string());
                    }
                });
            }
        });

    }

    public static void bindTags(final String sAccount, final String qimei, final Set<String> tags, final String extMap) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RestApiClient.setTags(sAccount, qimei, tags, extMap).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        YWPushLog.log("bindTags fail: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        YWPushLog.log("bindTags success: " + response.body().string());
                    }
                });
            }
        });
    }


    /**
     * Three calls within 100 ms leave one pending upload, which runs 100 ms after the last call.
     */
    public static void scheduleReport() {
        ReportManager.getInstance().removeCallbacks(uploadTask);
        ReportManager.getInstance().postDelayed(uploadTask, 100);
    }

    /**
     * With no qimei, the method reports error 5002 and returns before any token is read or sent.
     */
    private static void uploadDeviceToken() {
        String qimei = YWPushSDK.getQimei();
        if (TextUtils.isEmpty(qimei)) {
            YWPushLog.printLog(YWPushSDK.getContext(), "qimei空,取消上报");
            LogReport.reportError("report_token", 5002L, "qimei is empty", new HashMap<String, String>());
            return;
        }

        // Holds at most two entries: type 2 for the cached device token or JPush registration ID,
        // and type 1 for the vendor token.
        JSONArray tokenInfos = new JSONArray();
        try {
            String token = TokenHelper.getCachedDeviceToken();

            // If both the cache and the JPush registration ID are empty, a type-102 token log is
            // sent. The method still goes on to the preference fallback.
            if (TextUtils.isEmpty(token)) {
                token = JPushInterface.getRegistrationID(YWPushSDK.getContext());
                if (TextUtils.isEmpty(token)) {
                    reportTokenLog(102, "Jiguang", Integer.MIN_VALUE, null, "");
                }
            }
            if (LogReport.isDisabled()) {
                token = "";
            }
            // A live token is stamped with the current time; the stored timestamp is used only on
            // the preference fallback, and defaults to now if none was saved.
            long timestamp = System.currentTimeMillis();
            if (TextUtils.isEmpty(token)) {
                token = PreferenceHelper.getString(YWPushSDK.getContext(), "jiguang_token", "");
                timestamp = PreferenceHelper.getLong(YWPushSDK.getContext(), "jiguang_token_tiemstamp", System.currentTimeMillis());
            }

            if (!TextUtils.isEmpty(token)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", 2);
                jsonObject.put("value", token);
                jsonObject.put("time", timestamp);
                tokenInfos.put(jsonObject);
            }

            // The vendor token follows the same order: cache, then the disabled check, then the
            // stored copy and its timestamp.
            token = TokenHelper.getCachedToken();
            timestamp = System.currentTimeMillis();
            if (LogReport.isDisabled()) {
                token = "";
            }
            if (TextUtils.isEmpty(token)) {
                token = PreferenceHelper.getString(YWPushSDK.getContext(), "factory_token", "");
                timestamp = PreferenceHelper.getLong(YWPushSDK.getContext(), "factory_token_tiemstamp", System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(token)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", 1);
                jsonObject.put("value", token);
                jsonObject.put("time", timestamp);
                tokenInfos.put(jsonObject);
                // Each time a vendor token is included, a get_token success event carrying it is
                // also sent.
                HashMap<String, String> resultMap = new HashMap<>();
                resultMap.put("token", token);
                LogReport.reportSuccess("get_token", null, resultMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Context context = YWPushSDK.getContext();
        boolean supportPush = DeviceBrandUtil.isSupportPush(context);
        // An empty extMap leaves extraMap out of the request.
        Call call = RestApiClient.uploadDeviceToken(YWPushSDK.YW_PUSH_APPKEY,
                Build.BRAND,
                qimei,
                YWPushSDK.getVersion(context),
                261,
                YWPushParam.appVersionName,
                YWPushParam.appVersionCode,
                DeviceInfoMonitor.getModel(),
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                supportPush,
                tokenInfos,
                "");

        Response response = null;
        try {
            // execute blocks the task's thread until the server answers or the client times out.
            // The finally block closes the response on every path.
            response = call.execute();
            if (response.isSuccessful()) {
                String body = response.body().string();
                JSONObject root = new JSONObject(body);
                // optInt returns 0 when code is missing or not a number, so such a body counts as
                // success. A body that is not JSON throws and is reported by the catch below.
                int code = root.optInt("code");
                if (code == 0) {
                    if (YWPushSDK.isLogDebug()) {
                        // A length of 2 means the vendor token was sent along with the type-2
                        // token.
                        String contains = tokenInfos.length() == 2 ? "包含" : "不包含";
                        YWPushLog.printLog(YWPushSDK.getContext(), "上报token 成功，" + contains + " 厂商token: " + TokenHelper.getCachedToken());
                    }
                } else {
                    // Type 101 carries the server's code and raw body here, the HTTP status and
                    // message for a non-2xx reply, and Integer.MIN_VALUE with the exception text
                    // when an exception is thrown.
                    reportTokenLog(101, "", code, body, tokenInfos.toString());
                }

                YWPushLog.log(response.toString());
            } else {
                reportTokenLog(101, "", response.code(), response.message(), tokenInfos.toString());
            }
        } catch (Exception e) {
            reportTokenLog(101, "", Integer.MIN_VALUE, e.toString(), "");
            e.printStackTrace();
            YWPushLog.logException(e);
        } finally {
            YWUtil.closeQuietly(response);
        }


    }

    /**
     * Sends LogReport events as a form through RestApiClient.register. This callback closes the
     * response after reading its body.
     */
    public static void reportData(final Map<String, String> params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RestApiClient.register(params).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        YWPushLog.log("reportData fail: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        YWPushLog.log("reportData success: " + response.body().string());
                        YWUtil.closeQuietly(response);
                    }
                });
            }
        });
    }

    /**
     * Runs on the pool, so uploadDeviceToken does not wait for this log request. uploadTokenLog
     * reads the device fields itself, and the result is only logged.
     */
    public static void reportTokenLog(final int type, final String extra, final int code, final String errorMsg, final String extMap) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String qimei = YWPushSDK.getQimei();
                Context context = YWPushSDK.getContext();
                RestApiClient.uploadTokenLog(type, extra, code, errorMsg, extMap).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        YWPushLog.log("tokenLog fail: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        YWPushLog.log("tokenLog success: " + response.body().string());
                    }
                });
            }
        });
    }

    /**
     * Mirrors bindAlias, using the alias-removal request.
     */
    public static void unbindAlias(final String sAccount, final String qimei, final String alias, final String extMap) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RestApiClient.removeAlias(sAccount, qimei, alias, extMap).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        YWPushLog.log("unBindAlias fail: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        YWPushLog.log("unBindAlias success: " + response.body().string());

                    }
                });
            }
        });
    }

    /**
     * Mirrors bindTags, using the tag-removal request.
     */
    public static void unbindTags(final String sAccount, final String qimei, final Set<String> tags, final String extMap) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RestApiClient.removeTags(sAccount, qimei, tags, extMap).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        YWPushLog.log("unBindTags fail: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        YWPushLog.log("unBindTags success: " + response.body().string());

                    }
                });
            }
        });
    }
}
