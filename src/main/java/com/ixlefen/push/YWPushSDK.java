/*
 * Static entry point of a push SDK that wraps JPush and device-vendor push. registerPush stores
 * the caller's identifiers in the shared YWPushParam fields, keeps an application Context, loads
 * the app key, initialises the report API and, unless told not to, calls startPush. startPush
 * initialises JPush, turns off its wake feature, enables Huawei auto-init on Huawei devices,
 * starts vendor push where the device has it, then schedules a delayed vendor-token fetch and the
 * reporting job. Alias and tag calls first store their callback in YWPushCallbackManager, then
 * send MD5-hashed values to JPush and the raw values to the SDK's server through YWNetHelper.
 */
package com.ixlefen.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.push.HmsMessaging;
import com.ixlefen.push.callback.YWPushBindAliasCallback;
import com.ixlefen.push.callback.YWPushCallback;
import com.ixlefen.push.callback.YWPushCallbackManager;
import com.ixlefen.push.callback.YWPushDeleteTagsCallback;
import com.ixlefen.push.callback.YWPushRegisterCallback;
import com.ixlefen.push.callback.YWPushSetTagsCallback;
import com.ixlefen.push.callback.YWPushUnBindAliasCallback;
import com.ixlefen.push.event.YWPushEventType;
import com.ixlefen.push.event.YWPushReportAPI;
import com.ixlefen.push.event.report.ReportManager;
import com.ixlefen.push.event.report.YWPushParam;
import com.ixlefen.push.event.report.YWReportAPI;
import com.ixlefen.push.event.report.YWReportConfig;
import com.ixlefen.push.message.YWPushMessage;
import com.ixlefen.push.net.ServerUrl;
import com.ixlefen.push.net.YWNetHelper;
import com.ixlefen.push.util.DeviceBrandUtil;
import com.ixlefen.push.util.MD5Util;
import com.ixlefen.push.util.PreferenceHelper;
import com.ixlefen.push.util.YWPushLog;

import java.util.HashSet;
import java.util.Set;

/**
 * 阅文推送sdk服务类
 */
public class YWPushSDK {
    /**
     * Cache filled by getYWPushKey from manifest meta-data; once non-null it is returned without
     * rereading, and being public it can also be assigned directly.
     */
    public static String YW_PUSH_APPKEY;

    private static final String SDK_VERSION = "2.6.7";

    private static boolean sIsLogDebug;
    private static boolean sIsAPIDebug;
    /**
     * Set by registerPush and read by the token runnable and the token callback, so both rely on
     * registerPush having run first.
     */
    private static Context context;

    /**
     * One shared instance lets pullToken cancel a pending fetch by identity before posting again;
     * it reads the static context when it runs, not when it is posted.
     */
    private static Runnable sGetFactoryTokenRunnable = new Runnable() {
        @Override
        public void run() {
            TokenHelper.fetchPushToken(context);
        }
    };

    /**
     * 绑定账号(设置别名)
     * @param context
     * @param alias
     */
    public static void bindAlias(Context context, String alias, YWPushBindAliasCallback callback) {
        // The callback is stored before the request goes out, so a second bindAlias replaces it
        // even for a reply still pending.
        YWPushCallbackManager.getInstance().setBindAliasCallback(callback);

        // JPush only ever receives the MD5 of the alias, while the server request below carries
        // the plain alias.
        JPushInterface.setAlias(
                context,
                1, // 无意义，JPushInterface不作处理
                MD5Util.md5(alias));

        // Uses the qimei held in YWPushParam, so registerPush or setQimei must have set it before
        // binding.
        YWNetHelper.bindAlias(getYWPushKey(context), YWPushParam.qimei, alias, "");
    }

    /**
     * 删除标签
     * @param context
     * @param tags
     */
    public static void deleteTags(Context context, Set<String> tags, YWPushDeleteTagsCallback callback) {
        YWPushCallbackManager.getInstance().setDeleteTagsCallback(callback);

        // Tags are hashed here the same way setTags hashes them, so the deleted values match what
        // was set; the server gets the raw tags.
        JPushInterface.deleteTags(context, 0, encodeTags(tags));

        YWNetHelper.unbindTags(getYWPushKey(context), YWPushParam.qimei, tags, "");
    }

    /**
     * MD5编码
     * @param tags
     * @return
     */
    private static Set<String> encodeTags(Set<String> tags) {
        // Builds a new set holding the MD5 of each tag, leaving the caller's set unchanged; a null
        // set throws in the loop.
        Set<String> encodeTags = new HashSet<>();
        for (String s : tags) {
            encodeTags.add(MD5Util.md5(s));
        }

        return encodeTags;
    }

    public static String getAccountId() {
        return YWPushParam.accountId;
    }

    /**
     * 获取上下文
     * @return
     */
    public static Context getContext() { return context; }

    public static String getIPStrategy() {
        // Returns whatever registerPush or setIPStrategy last wrote into the shared strategy
        // holder.
        return YWPushParam.ipStrategy.getValue();
    }

    /**
     * 获取imei
     * @return
     */
    public static String getImei() {
        return YWPushParam.imei;
    }

    /**
     * 获取推送token
     * @param context
     * @return
     */
    public static String getPushToken(Context context) {
        // This is the JPush registration ID, not the vendor token handled by TokenHelper.
        return JPushInterface.getRegistrationID(context);
    }

    public static String getQimei() {
        return YWPushParam.qimei;
    }

    /**
     * 阅文推送唯一标识，从应用的 meta-data 中读取
     * @param context
     * @return
     */
    public static String getYWPushKey(Context context) {
        // Meta-data is read only while the cache is null; the int entry becomes a string, so an
        // entry of 12345 gives "12345", and a missing key gives "0" because Bundle.getInt defaults
        // to 0.
        if (null == YW_PUSH_APPKEY) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo =
                        pm.getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                YW_PUSH_APPKEY = String.valueOf(appInfo.metaData.getInt("YW_PUSH_APPKEY"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // On lookup failure the cache stays null, so the next call tries the lookup again.
                return "";
            }
        }

        return YW_PUSH_APPKEY;
    }

    /**
     * 对外接口测试模式
     * @return
     */
    public static boolean isAPIDebug() {
        return sIsAPIDebug;
    }

    /**
     * 判断连接状态
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        return JPushInterface.getConnectionState(context);
    }

    /**
     * 日志模式（true 输出日志）
     * @return
     */
    public static boolean isLogDebug() {
        return sIsLogDebug;
    }

    /**
     * 透传消息 - 点击事件的响应
     * @param context
     * @param messages
     */
    public static void onPassThroughNotificationClicked(
            Context context,
            YWPushMessage messages) {
        // Pass-through messages are displayed by the host app itself, so it must call these two
        // methods for click and show events to be reported.
        YWPushReportAPI.reportEvent(messages, YWPushEventType.CLICK);
    }

    /**
     * 透传消息 - 下发消息的响应
     * @param context
     * @param messages
     */
    public static void onPassThroughNotificationShowed(
            Context context,
            YWPushMessage messages) {
        YWPushReportAPI.reportEvent(messages, YWPushEventType.SHOW);
    }

    /**
     * 拉取token
     */
    private static void pullToken() {
        // 取消已经提交上还没有执行的
        ReportManager.getInstance().removeCallbacks(sGetFactoryTokenRunnable);
        // 3 秒以后执行
        ReportManager.getInstance().postDelayed(sGetFactoryTokenRunnable, 3 * 1000);
    }

    /**
     * SDK注册(入口)
     * @param context
     * @param qimei
     * @param imei
     * @param callback
     */
    public static void registerPush(Context context,
                                    String qimei,
                                    String imei,
                                    String accountId,
                                    String appVersionName,
                                    int appVersionCode,
                                    YWPushRegisterCallback callback) {
        // Same as the full overload with push started immediately.
        registerPush(context, qimei, imei, accountId, appVersionName, appVersionCode, true, callback);
    }

    /**
     * 设置账号ID
     * @param accountId
     */
    public static void setAccountId(String accountId) {
        // Only updates the shared field; unlike setQimei it starts no token fetch.
        YWPushParam.accountId = accountId;
    }

    /**
     * 设置当前App版本号
     * @param appVersionCode
     */
    public static void setAppVersionCode(int appVersionCode) {
        YWPushParam.appVersionCode = appVersionCode;
    }

    /**
     * 设置当前App版本名称
     * @param appVersionName
     */
    public static void setAppVersionName(String appVersionName) {
        YWPushParam.appVersionName = appVersionName;
    }

    /**
     * SDK统计渠道信息
     * @param context
     * @param channel
     */
    public static void setChannel(Context context, String channel) {
        JPushInterface.setChannel(context, channel);
    }

    /**
     * 设置日志模式（true 输出日志）
     * @param isLogDebug
     */
    public static void setDebugMode(boolean isLogDebug) {
        // This form also forces API debug mode off; the two-argument overload sets it
        // independently.
        sIsLogDebug = isLogDebug;
        sIsAPIDebug = false;
        JPushInterface.setDebugMode(isLogDebug);
    }

    /**
     * 设置IP 策略
     * @param ipStrategy
     */
    public static void setIPStrategy(String ipStrategy) {
        YWPushParam.ipStrategy.setValue(ipStrategy);
    }

    /**
     * 设置Imei参数
     * @param imei
     */
    public static void setImei(String imei) {
        YWPushParam.imei = imei;
    }

    /**
     * 设置推送回调
     * @param callback
     */
    public static void setPushCallback(YWPushCallback callback) {
        // Each call replaces both the stored push callback and TokenHelper's token callback.
        YWPushCallbackManager.getInstance().setPushCallback(callback);

        // 拉取厂商token
        TokenHelper.setTokenCallBack(new TokenHelper.GetTokenCallBack() {
            @Override
            public void onResult(final String token) {
                YWPushLog.log("factory token: "+token);
                // 通过事件线程执行
                ReportManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty token is ignored, leaving the stored token and the
                        // report schedule unchanged.
                        if (!TextUtils.isEmpty(token)) {
                            String oldToken = PreferenceHelper.getString(YWPushSDK.getContext(), "factory_token", null);
                            // A change is reported only when an earlier token was stored and
                            // differs from the new one, with old and new joined by a space; the
                            // very first token is saved without a report.
                            if (oldToken != null && !token.equals(oldToken)) {
                                YWNetHelper.reportTokenLog(103, "", Integer.MIN_VALUE, oldToken + " " + token, "");
                            }
                            // Token, its save time in milliseconds and TokenHelper's cached copy
                            // are all updated before reporting is rescheduled.
                            PreferenceHelper.putString(YWPushSDK.getContext(), "factory_token", token);
                            PreferenceHelper.putLong(YWPushSDK.getContext(), "factory_token_tiemstamp", System.currentTimeMillis());
                            TokenHelper.setCachedToken(token);
                            // 启动上报
                            YWNetHelper.scheduleReport();
                        }
                    }
                });
            }
        });

    }

    /**
     * 设置推送时间
     * @param context
     * @param days
     * @param startHour
     * @param endHour
     */
    public static void setPushTime(Context context,
                                   Set<Integer> days,
                                   int startHour, int endHour) {
        // Passed straight to JPush; the hashing and server calls used for tags do not apply here.
        JPushInterface.setPushTime(context, days, startHour, endHour);
    }

    /**
     * 设置 QI-ME 参数
     * @param qimei
     */
    public static void setQimei(String qimei) {
        YWPushParam.qimei = qimei;
        // A new qimei schedules a fresh vendor-token fetch three seconds later, replacing any
        // fetch still pending.
        pullToken();
    }

    /**
     * 新增标签
     * @param context
     * @param tags
     */
    public static void setTags(Context context, Set<String> tags, YWPushSetTagsCallback callback) {
        YWPushCallbackManager.getInstance().setSetTagsCallback(callback);

        JPushInterface.setTags(
                context,
                1, // 无意义，JPushInterface不作处理
                encodeTags(tags));

        // The server receives the plain tags and the qimei current at call time.
        YWNetHelper.bindTags(getYWPushKey(context), YWPushParam.qimei, tags, "");
    }

    /**
     * 开启推送
     * @param context
     */
    public static void startPush(Context context) {
        // The delayed token fetch started below reads the static context, which registerPush sets
        // before calling this.
        JPushInterface.init(context);

        // 关闭JPush 唤醒
        JCoreInterface.setWakeEnable(context, false);

        // 华为平台开启自动初始化
        if(DeviceBrandUtil.isHuawei(context)){
            HmsMessaging.getInstance(context).setAutoInitEnabled(true);
        }


        // Vendor push is initialised only on devices that support it, but the token fetch below is
        // scheduled either way.
        if (DeviceBrandUtil.hasFactoryPush(context)) {
            TokenHelper.initFactoryPush();
        }

        // 拉取厂商token
        pullToken();

        // 启动上报
        YWNetHelper.scheduleReport();
    }

    /**
     * 取消绑定（取消别名）
     * @param context
     * @param alias
     */
    public static void unBindAlias(Context context, String alias, YWPushUnBindAliasCallback callback) {
        MD5Util.md5(alias);

        YWPushCallbackManager.getInstance().setUnBindAliasCallback(callback);

        // The JPush delete takes no alias value, so the alias only reaches the server request.
        JPushInterface.deleteAlias(
                context,
                0 // 无意义，JPushInterface不作处理
        );
        YWNetHelper.unbindAlias(getYWPushKey(context), YWPushParam.qimei, alias, "");
    }

    /**
     * SDK注册(入口)
     * @param context
     * @param qimei
     * @param imei
     * @param isStartPush  是否现在开启推送
     * @param callback
     */
    public static void registerPush(Context context,
                                    String qimei,
                                    String imei,
                                    String accountId,
                                    String appVersionName,
                                    int appVersionCode,
                                    boolean isStartPush,
                                    YWPushRegisterCallback callback) {
        // Supplies the fixed default IP strategy "1".
        registerPush(context, qimei, imei, accountId, appVersionName, appVersionCode, isStartPush, "1", callback);
    }

    /**
     * SDK注册(入口)
     * @param context
     * @param qimei
     * @param imei
     * @param callback
     */
    public static void registerPush(Context context,
                                    String qimei,
                                    String imei,
                                    String accountId,
                                    String appVersionName,
                                    int appVersionCode,
                                    String ipStrategy,
                                    YWPushRegisterCallback callback) {
        // Same as the full overload with push started immediately.
        registerPush(context, qimei, imei, accountId, appVersionName, appVersionCode, true, ipStrategy, callback);
    }

    /**
     * 注册推送参数
     *
     * @param context
     * @param qimei
     * @param imei
     * @param accountId
     * @param appVersionName
     * @param appVersionCode
     * @param ipStrategy
     * @param isStartPush  是否现在开启推送
     * @param callback
     */
    public static void registerPush(Context context,
                                    String qimei,
                                    String imei,
                                    String accountId,
                                    String appVersionName,
                                    int appVersionCode,
                                    boolean isStartPush,
                                    String ipStrategy,
                                    YWPushRegisterCallback callback) {
        // Order matters: the context is stored before getYWPushKey, YWReportAPI.init and
        // startPush, which all read it through getContext().
        YWPushCallbackManager.getInstance().setRegisterCallback(callback);

        // The application context is kept rather than the caller's, which may be an Activity; it
        // falls back to the given context only when that returns null.
        YWPushSDK.context = context.getApplicationContext();

        // 特殊情况
        if (YWPushSDK.context == null) {
            YWPushSDK.context = context;
        }

        // These overwrite any values set earlier through the individual setters.
        YWPushParam.qimei = qimei;
        YWPushParam.imei = imei;
        YWPushParam.appVersionName = appVersionName;
        YWPushParam.appVersionCode = appVersionCode;
        YWPushParam.accountId = accountId;
        YWPushParam.ipStrategy.setValue(ipStrategy);

        // 读取 appkey
        getYWPushKey(getContext());

        String ywPushServerUrl = ServerUrl.getReportUrl();

        YWReportConfig config = new YWReportConfig.Builder(ywPushServerUrl).build();
        YWReportAPI.init(getContext(), config);

        // 启动时就开启推送
        if (isStartPush) {
            // With isStartPush false nothing is initialised for JPush, and the host must call
            // startPush itself later.
            startPush(getContext());
        }
    }

    /**
     * 设置日志模式
     * @param isLogDebug
     * @param isAPIDebug
     */
    public static void setDebugMode(boolean isLogDebug, boolean isAPIDebug) {
        YWPushSDK.sIsLogDebug = isLogDebug;
        YWPushSDK.sIsAPIDebug = isAPIDebug;
        // JPush logging follows only the log flag; the API flag stays inside this SDK.
        JPushInterface.setDebugMode(isLogDebug);
    }

    /**
     * 获取版本号
     * @return
     */
    public static String getVersion(Context context) {
        // The context is ignored; the value is the constant above.
        return SDK_VERSION;
    }
}
