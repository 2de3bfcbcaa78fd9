/*
 * Runs the app's push SDK through a lazily built singleton. start() uses the attached context and,
 * through startPush, does nothing when push is disabled or the app is in trial mode; otherwise it
 * registers with the SDK unless sdkInitialized is already set, then starts push. The SDK reports
 * the registration result to this object. On success the token is stored in the shared
 * PushConstant.certificate and the user-id alias and device tags are bound, and a failed bind
 * passes the matching retry task to ReaderTaskFailedManager, which calls back into the singleton.
 */
package com.qq.reader.common.push.platform.ywpush;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.push.PushConstant;
import com.qq.reader.common.push.PushPlatform;
import com.qq.reader.common.push.common.YWPushLogger;
import com.qq.reader.common.push.platform.IPusher;
import com.qq.reader.common.utils.RDMUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.component.businesstask.ReaderTaskFailedManager;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.push.YWPushSDK;
import com.ixlefen.push.callback.YWPushBindAliasCallback;
import com.ixlefen.push.callback.YWPushRegisterCallback;
import com.ixlefen.push.callback.YWPushSetTagsCallback;
import com.ixlefen.push.net.ServerUrl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class YWPushImpl implements YWPushRegisterCallback, IPusher {

    private static volatile YWPushImpl instance;
    /**
     * Set once initSdk has called registerPush; later starts skip that setup.
     */
    private volatile boolean sdkInitialized;
    /**
     * Kept as fields so that each failed bind queues the same retry task object again.
     */
    private final YWPushTaskOfAlias aliasTask = new YWPushTaskOfAlias();
    private final YWPushTaskOfTags tagsTask = new YWPushTaskOfTags();
    private YWPushMsgCallback msgCallback = new YWPushMsgCallback();
    /** The context PushDirector attached; the application's when none was. */
    private Context context;

    private YWPushImpl() {
        this.sdkInitialized = false;
    }

    public static YWPushImpl getInstance() {
        if (instance == null) {
            synchronized (YWPushImpl.class) {
                if (instance == null){
                    instance = new YWPushImpl();
                }
            }
        }
        return instance;
    }

    private void startPushInternal(Context context) {
        // When push is disabled or the app is in trial mode, the start ends before the SDK is
        // touched, so init() alone never sets up the SDK.
        if (!Config.isPushEnabled()) {
            return;
        }
        if (CommonConfig.isTrialMode()) { //是否为试用模式
            Logger.i("YWPushImpl","initPushSDK \u8bd5\u7528\u6a21\u5f0f\uff0c\u8fd4\u56de", true);
            return;
        }

        if (!sdkInitialized){
            initSdk(context);
        }

        YWPushLogger.logDebug("YWPushImpl", "--------- start register YW Push ---------");
        // Runs on every start that passes the checks; repeated starts call startPush again but
        // skip initSdk's registration.
        YWPushSDK.startPush(context);
        YWPushLogger.logDebug("YWPushImpl", "startPushReal complete");
    }

    public void bindAlias(Context context) {
        // The logged-in user's id is the alias; with no id the bind is skipped and no retry is
        // queued.
        final String alias = LoginManager.getLoginUser().getUserId();
        if (TextUtils.isEmpty(alias)) {
            //异常
            YWPushLogger.logError("bindAlias", "alias is null or empty!");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("alias",alias);
        map.put("qimei",YWPushSDK.getQimei());
        RDM.stat("ywpush_bind_alias",map,context);
        YWPushSDK.bindAlias(context, alias, new YWPushBindAliasCallback() {
            @Override
            public void onFailure(int type, String msg) {
                YWPushLogger.logDebug("YWPushImpl", "bind alias failed");
                // Queues the alias retry task, which calls bindAlias again with the application
                // context.
                ReaderTaskFailedManager.getInstance().addFailedTask(aliasTask);
            }

            @Override
            public void onSuccess() {
                YWPushLogger.logDebug("YWPushImpl", "bind alias success: " + alias);
            }
        });
    }

    public void setTags(Context context) {
        final Set<String> tags = new HashSet<>();
        String qimei = YWPushSDK.getQimei();
        if (!TextUtils.isEmpty(qimei)) {
            tags.add(qimei);
        }
        // This fixed tag is always added, so the set is never empty, even without a qimei.
        tags.add("xxreader_2.3.15.888_android");

        YWPushSDK.setTags(context, tags, new YWPushSetTagsCallback() {
            @Override
            public void onFailure(int type, String msg) {
                YWPushLogger.logDebug("YWPushImpl", "bind tags failed");
                // A failure queues the tags retry task, which rebuilds the set and calls setTags
                // again.
                ReaderTaskFailedManager.getInstance().addFailedTask(tagsTask);
            }

            @Override
            public void onSuccess() {
                YWPushLogger.logDebug("YWPushImpl", "bind tags success: " + tags);
            }
        });
    }

    public void initSdk(Context context) {
        if (sdkInitialized){
            YWPushLogger.logDebug("YWPushImpl","already initSDK .");
            return;
        }
        // The test environment switches the SDK to debug mode and its test server before
        // registering.
        if (Debug.isTestEnvironment()){
            YWPushSDK.setDebugMode(true,true);
            ServerUrl.useTestServer();
        }
        String ostarId = RDMUtil.getOstarId();
        String userId = LoginManager.getLoginUser().getUserId();

        YWPushSDK.setPushCallback(msgCallback);
        // Passes the ostar id, the login user id and fixed version values; the result comes back
        // to this object's onSuccess or onFailure.
        YWPushSDK.registerPush(context, ostarId, null, userId, "2.3.15.930", 131, false, YWPushImpl.this);
        sdkInitialized = true;
        YWPushLogger.logDebug("YWPushImpl","initSDK complete");
   }

    public void startPush(final Context context) {
        // On the main thread the start is handed to ReaderTaskHandler as a short task instead of
        // running inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 主线程上改为在任务线程中启动
            ReaderTask task = new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();
                    startPushInternal(context);
                }
            };
            task.setFailedType(1);
            task.setPriority(3);
            ReaderTaskHandler.getInstance().addTask(task);
         } else {
            startPushInternal(context);
        }
    }

    @Override
    public void attachContext(Context context) {
        // Keeps only the application context, so an attached Activity is not held; null clears it.
        this.context = context == null ? null : context.getApplicationContext();
    }

    private Context pushContext() {
        return context != null ? context : ReaderApplication.getApplicationImp();
    }

    /**
     * PushDirector's init: this pusher is the app's own push platform; the SDK itself is set up on
     * the first start (startPushInternal), after its push and trial-mode checks.
     */
    @Override
    public void init() {
        // Marks the shared certificate with this platform; the token stays empty until onSuccess.
        PushConstant.certificate.platform = PushPlatform.IXLEFEN;
    }

    @Override
    public void start() {
        startPush(pushContext());
    }

    @Override
    public void onFailure(int type, String msg) {
        // A failed registration is only logged; no retry is queued here and the token stays unset.
        YWPushLogger.logDebug("YWPushImpl", "YWPush register failed, code: " + type + ", message: " + msg);
    }

    @Override
    public void onSuccess(String ywToken) {
        YWPushLogger.logDebug("YWPushImpl", "YWPush register suc, token: " + ywToken);
        // Stores the token where AssistInvokeStat.getWakeUpResult reads it to judge whether a
        // wake-up worked.
        PushConstant.certificate.token = ywToken;
        Map<String, String> map = new HashMap<>();
        map.put("token",ywToken);
        RDM.stat("ywpush_before_bind_alias",map,ReaderApplication.getApplicationImp());
        // Alias and tags are bound only after a token exists, each with the application context
        // rather than the attached one.
        bindAlias(ReaderApplication.getApplicationImp());
        setTags(ReaderApplication.getApplicationImp());
    }

}
