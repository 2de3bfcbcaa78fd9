/*
 * Wraps the pay SDK for the reader. The constructor takes the account, server-URL and younger-mode
 * providers from the runtime and initializes YWPayCore. The instance methods then build request
 * items from that account and hand them to YWPayCore or to a background task. Apart from
 * updateAccountState and getServerUrl, every instance method uses those provider fields without a
 * null check, so it needs a constructor that got past both early returns. The static helpers
 * register and unregister the result receiver and bind statistics without needing an instance.
 */
package com.xx.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.Init;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.ReaderToast;
import com.xx.pay.debug.YWPayLogger;
import com.xx.pay.payinject.IAccount;
import com.xx.pay.payinject.IServerUrl;
import com.xx.pay.payinject.IYoungerMode;
import com.xx.pay.runtime.YWPayRunTime;
import com.xx.pay.task.GetUserBalanceTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.xx.pay.youngermode.IReturnYoungerModeCallback;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.pay.core.PayCallback;
import com.ixlefen.pay.core.YWPayCore;
import com.ixlefen.pay.core.entity.ActivityConfigItem;
import com.ixlefen.pay.core.entity.ChargeType;
import com.ixlefen.pay.core.entity.PayParamItem;
import com.ixlefen.pay.core.entity.ProductType;

import org.json.JSONObject;

/**
 * 支付引擎啓动入口工具类
 */
public class YWPayBridge {
    private Application application;
    private IAccount account;
    private IServerUrl serverUrl;
    private IYoungerMode youngerMode;

    /**
     * 初始化越读支付插件
     */
    public YWPayBridge(String payToken) {
        // If Init.application or the runtime is missing, the constructor returns early. That
        // leaves account, serverUrl and youngerMode null and the SDK not initialized.
        application = Init.application;
        if (application == null) {
            // Application 为空，不进行初始化
            YWPayLogger.logWarning("YWPayInit", "init readerApplication is null");
            return;
        }

        YWPayRunTime runTime = YWPayRunTime.getInstance();
        if (runTime == null) {
            // runTime为空
            YWPayLogger.logWarning("YWPayInit", "init runTime is null");
            return;
        }

        // 获取账号和服务器回调
        account = runTime.getAccount();
        // Both account and serverUrl must be set before initPaySdk runs, because it reads the
        // account and then calls applyUrlType, which reads serverUrl.
        serverUrl = runTime.getServerUrl();
        youngerMode = runTime.getYoungerMode();

        //初始化支付sdk
        initPaySdk(payToken);
    }

    public static void attachStatistical(View view, IStatistical statistical) {
        YWPayRunTime runTime = YWPayRunTime.getInstance();
        if (runTime == null) {
            // runTime为空
            YWPayLogger.logWarning("YWPayInit", "init runTime is null");
            return;
        }
        // Binding goes through the runtime's RDM object. With no runtime the view stays unbound
        // and only a warning is logged.
        runTime.getRDM().bindStatistical(view, statistical);
    }

    /**
     * This runs after YWPayCore.init, so a matching server check replaces the urlType given to
     * init. Release selects 2 and pre-release selects 1 here. If no check matches, init's value stays.
     */
    private void applyUrlType() {
        if (serverUrl.isPtEnvironment()) {
            YWPayCore.setUrlType(0);
        } else if (serverUrl.isRelease()) {
            YWPayCore.setUrlType(2);
        } else if (serverUrl.isPreRelease()) {
            YWPayCore.setUrlType(1);
        }
    }

    /**
     * 注册支付结果广播
     *
     * @param resultReceiver 支付结果广播
     */
    public static void registerReceiver(Context context, PayResultReceiverImpl resultReceiver) {
        // 出现 Error 时捕获
        try {
            // Only java.lang.Error is caught and logged here, so an exception thrown by
            // registerPayReceiver still propagates to the caller.
            YWPayCore.registerPayReceiver(context, resultReceiver);
        } catch (Error error) {
            YWPayLogger.logWarning("YWPayInit", "YWPayBridge.registerPayReceiver error: " + error.getMessage());
        }
    }

    /**
     * 反注册支付结果广播
     *
     * @param resultReceiver 支付结果广播
     */
    public static void unregisterReceiver(Context context, PayResultReceiverImpl resultReceiver) {
        // 出现 Error 时捕获
        try {
            YWPayCore.unregisterReceiver(context, resultReceiver);
        } catch (Error error) {
            YWPayLogger.logWarning("YWPayInit", "YWPayBridge.unregisterReceiver error: " + error.getMessage());
        }
    }

    /**
     * 调用支付前，会先判断登录
     * 如果用户未登录，会主动调用注入的登录，然后返回false
     *
     * @param activity 当前的activity
     * @return true：已登录 false：未登录
     */
    public boolean ensureLoggedIn(Activity activity) {
        // When the user is not logged in, the toast and the injected login flow both start. The
        // method then returns false at once, without waiting for the login result.
        if (account.isLogin(activity)) {
            return true;
        }
        // 提示用户登录
        ReaderToast.makeTextWithMessage(activity, "请先登录", 300);
        //跳转登陆界面
        account.login(activity);
        return false;
    }

    /**
     * 获取越读支付sdk活动配置信息
     *
     * @param context  activity上下文
     * @param callback 活动配置信息回调
     */
    public void fetchActivityConfig(Context context, final PayCallback<JSONObject> callback) {
        int versionCode = account.getVersionCode();
        // The user name is concatenated with an empty string, so a null name is sent as the text
        // "null".
        ActivityConfigItem activityConfigItem = new ActivityConfigItem(account.getUserId(), account.getUserName() + "",
                ChargeType.Common, ProductType.Common, versionCode);
        //扩展参数，可以传递参数给后台
        activityConfigItem.putExtMap("qimei", account.getAvatarUrl());
        YWPayCore.getActivityConfig(context, activityConfigItem, callback);
    }

    /**
     * 拉取用户余额，结果交给 callback
     */
    public void requestUserBalance(IBalanceCallback callback) {
        // Each request gets a new listener that carries the callback. The task runs on
        // ReaderTaskHandler against the server URL keyed "balance", and the callback later gets
        // either the raw response string or onFailed.
        BalanceRequestListener listener = new BalanceRequestListener();
        listener.callback = callback;
        ReaderTaskHandler.getInstance().addTask(new GetUserBalanceTask(listener, serverUrl.getServerUrl("balance")));
    }

    public IServerUrl getServerUrl(){
        return serverUrl;
    }

    /**
     * 初始化支付sdk
     */
    public void initPaySdk(String payToken) {
        int appId = account.getAppId();
        int loginType = account.getLoginType();
        String userName = account.getNickName();
        // 传入的token为空时使用账号的token
        String token = TextUtils.isEmpty(payToken) ? account.getToken() : payToken;
        int urlType;
        // This urlType comes from Debug flags and is only a starting value, because applyUrlType
        // may replace it from the server-URL checks. Here pre-release wins when no PT environment
        // is set, whereas applyUrlType checks release before pre-release.
        if (Debug.isPtEnvironment()) {
            urlType = 0;
        } else if (Debug.isPreRelease()) {
            urlType = 1;
        } else {
            urlType = 2;
        }
        YWPayCore.init(application, urlType, appId, loginType, userName, token);
        applyUrlType();
    }

    /**
     * 获取当前是否为青少年模式 true:青少年模式 false:非青少年模式
     * @return 是否为青少年模式
     */
    public boolean isYoungerMode() {
        return youngerMode.isYoungerMode();
    }

    public void updateAccountState(int state) {
        // This is the only instance method that tolerates a null account; it does nothing when the
        // constructor returned early.
        if (account != null)
            account.setLoginType(state);
    }

    /**
     * 请求验证青少年模式
     * @param pin 密码
     * @param callback 请求验证回调
     */
    public void requestYoungerModeVerify(String pin, IReturnYoungerModeCallback callback){
        // bizId is fixed at 1 for every verification, and the result reaches callback through the
        // younger-mode provider.
        int bizId = 1;
        youngerMode.verifyYoungerMode(bizId, pin, callback);
    }
    /**
     * 开通自动续费
     *
     * @param context    activity上下文
     * @param channelId  支付方式
     * @param ywAmount   月票
     * @param amount     支付金额
     * @param productId  产品id
     */
    public void startMonthContract(Context context, int channelId, long ywAmount, float amount, String productId) {
        int versionCode = account.getVersionCode();
        PayParamItem payParamItem = new PayParamItem(account.getUserId(), account.getUserName(), channelId,
                2, ywAmount, amount, versionCode);
        // The contract path always sets the month-pay flag with ChargeType.MonthContract. It
        // reuses ywAmount as the day count, narrowed to int, so ywAmount 30 gives 30 days.
        payParamItem.setMonthPay(true, ChargeType.MonthContract);
        //设置默认商品id
        payParamItem.setProductId(productId);
        payParamItem.setMonthPayDays((int) ywAmount);
        YWPayCore.startMonthContractPay(context, payParamItem);
    }
    
    /**
     * 开启普通支付
     *
     * @param context    activity上下文
     * @param channelId  支付方式
     * @param ywAmount   月票
     * @param amount     支付金额
     * @param chargeType 支付类型
     * @param productId  产品id
     */
    public void startPay(Context context, int channelId, long ywAmount, float amount, int chargeType, String productId) {
        int versionCode = account.getVersionCode();
        PayParamItem payParamItem = new PayParamItem(account.getUserId(), account.getUserName(), channelId,
                2, ywAmount, amount, versionCode);
        // Only chargeType 2 marks a plain month purchase, with the first flag false unlike the
        // contract path, and takes its days from ywAmount. Any other value, such as 1, leaves the
        // item as the constructor built it.
        if (chargeType == 2) {
            payParamItem.setMonthPay(false, ChargeType.MonthPay);
            payParamItem.setMonthPayDays((int) ywAmount);
        }
        //设置默认商品id
        payParamItem.setProductId(productId);
        YWPayCore.startPay(context, payParamItem);
    }

}
