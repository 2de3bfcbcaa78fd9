/*
 * Static facade over the ILoginClientApi provider, plus process-wide bookkeeping for login
 * refreshes. Calls that need the provider (login, logout, user lookup, phone binding) are
 * forwarded to it. A set of static fields tracks a refresh counter, a pending-login flag and one
 * auto-refresh run at a time. A run is opened by startAutoRefresh, judged by shouldAutoRefresh
 * against 60-second and 30-second windows, and closed by onAutoRefreshResult or resetAutoRefresh;
 * needsLoginRefresh combines the counter with the pending flag.
 */
package com.qq.reader.login.client.api.define;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.qq.reader.common.Init;
import com.qq.reader.common.login.model.NoLoginUser;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.ILoginClientApi;
import com.qq.reader.login.client.api.model.LoginUser;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.reader.login.server.api.IPhoneBindCallback;

public class LoginManager {

    /**
     * Cached provider, looked up lazily by getLoginApi; while no provider is registered it stays
     * null and the lookup is tried again on each call.
     */
    private static ILoginClientApi sLoginApi;
    /**
     * Counts refresh requests; it is cleared on refresh success, when the need-login dialog shows,
     * and on app exit.
     */
    private static int mRefreshCount;
    private static boolean mAutoRefreshing;
    /**
     * Start time of the current auto-refresh run in epoch milliseconds; 0 means no run, which
     * makes shouldAutoRefresh skip its time checks.
     */
    private static long mAutoRefreshStart;
    /**
     * Time of the last successful auto refresh; 0 until the first success.
     */
    private static long mLastRefreshSuccess;
    /**
     * Failures are counted only while a run is active; any value above 0 makes shouldAutoRefresh
     * return true until resetAutoRefresh clears it.
     */
    private static int mAutoRefreshFailCount;

    private static boolean mLoginPending;

    /**
     * 增加刷新登录信息计数
     */
    public static void increaseRefreshCount() {
        mRefreshCount++;
    }

    // 类型 50 与 51 统一为 50
    public static String normalizeType(int type) {
        // Example: 51 becomes "50", while 7 becomes "7".
        if (type == 50 || type == 51) {
            return String.valueOf(50);
        } else {
            return String.valueOf(type);
        }
    }

    public static ILoginClientApi getLoginApi() {
        if (sLoginApi == null) {
            sLoginApi = YWRouter.getProvider(ILoginClientApi.class);
        }
        return sLoginApi;
    }

    //获取登录类型
    public static int getLoginType() {
        return LoginConfig.getLoginType();
    }

    /**
     * Never returns null: it falls back to a NoLoginUser when the provider is missing or reports
     * no user, so callers can read fields without checks.
     */
    @NonNull
    public static synchronized LoginUser getLoginUser() {
        ILoginClientApi api = getLoginApi();
        LoginUser user = api == null ? null : api.getUser();
        return user != null ? user : new NoLoginUser();
    }

    /**
     * @return 返回当前是否处于需要开始登录的状态。
     */
    public static boolean isLoginPending() {
        return mLoginPending;
    }

    public interface PhoneBindFun {

        void onStartBind();

        void onSuccess();

        void onError(int errorCode, String msg);
    }

    public static void checkPhoneBind(Context activity, Activity context, PhoneBindFun function) {
        checkPhoneBindWithCancel(activity, context, function,null);
    }

    public interface ICancel{
    }

    public static void checkPhoneBindWithCancel(Context activity, Activity context, PhoneBindFun
            function, ICancel cancel) {
        // A missing activity or callback ends the call silently, with no callback fired.
        if(context==null || function==null){
            return;
        }
        // Looks the provider up directly rather than through the cached getLoginApi.
        ILoginClientApi loginApi = YWRouter.getProvider(ILoginClientApi.class);
        if (loginApi==null){
            return;
        }
        if (!loginApi.isLogin()){
            // A logged-out user is sent to login with type 7 and no PhoneBindFun callback fires;
            // the bind check is not resumed here afterwards.
            loginApi.startLogin(context, 7,0,false);
            return;
        }

        loginApi.checkPhoneBind(isBound -> {
            if (isBound) {
                function.onSuccess();
            } else {
                // onStartBind fires before bindPhone is called, so the caller sees the start and
                // then success or error.
                function.onStartBind();
                loginApi.bindPhone(context, new IPhoneBindCallback() {
                    @Override
                    public void onCancel(int code, @NonNull String msg) {
                        function.onError(code, msg);
                    }

                    @Override
                    public void onSuccess() {
                        function.onSuccess();
                    }

                    @Override
                    public void onError(int code, @NonNull String msg) {
                        function.onError(code, msg);
                    }
                });
            }
        });

    }

    /**
     * @return 是否处于登录状态
     */
    public static synchronized boolean isLogin() {
        ILoginClientApi api = getLoginApi();
        return api != null && api.isLogin();
    }

    /**
     * 自动刷新超过60秒，或距上次刷新成功不足30秒时，判定本次自动刷新失败。
     *
     * @return 自动刷新失败次数是否大于0
     */
    public static boolean shouldAutoRefresh() {
        long now = System.currentTimeMillis();

        // The run is judged only while no failure is recorded and a run has started. Example: with
        // a run started at t=0 and the last success long ago, a call at t=70s exceeds 60s and
        // records a failure; a call at t=20s with a success at t=-5s falls inside 30s and also
        // fails.
        if (mAutoRefreshFailCount == 0 && mAutoRefreshStart > 0 ) {
            if ((now - mAutoRefreshStart) > 60 * 1000) {
                onAutoRefreshResult(false);
            } else if (now - mLastRefreshSuccess < 30 * 1000) {
                onAutoRefreshResult(false);
            }
        }

        return mAutoRefreshFailCount > 0;
    }

    public static boolean isAutoRefreshing() {
        return mAutoRefreshing;
    }

    /**
     * 发起登录
     */
    public static synchronized void startLogin(Activity ctx, int type) {
        // Passes code -1 and false for the trailing flag.
        startLoginDetailed(ctx, type, -1, false);
    }

    public static synchronized void startLoginDetailed(Activity ctx, int type, int code, boolean needTrailing) {
        getLoginApi().startLogin(ctx,type,code,needTrailing);
    }

    /**
     * 退出登录
     */
    public static synchronized void logout(int resourceID) {
        logoutWithResource(false, resourceID);
    }

    /**
     * 退出登录
     */
    public static synchronized void logoutWithMessage(String message) {
        doLogoutWithMessage(false, message);
    }

    /**
     * 执行退出
     *
     * @param resourceID 资源id
     */
    public static synchronized void logoutWithResource(boolean isAuthError, int resourceID) {
        String message = null;
        try {
            // -1 means no message; a lookup failure is only logged, the message stays null, and
            // logout still goes ahead.
            if (resourceID != -1)
                message = Init.getContext().getResources().getString(resourceID);
        } catch (Exception e) {
            Logger.e("logout ResourcesID", e.toString());
        }
        doLogoutWithMessage(isAuthError, message);
    }

    /**
     * 执行退出
     *
     * @param isAuthError 是否授权失败
     * @param msg         退出信息
     */
    public static synchronized void doLogoutWithMessage(boolean isAuthError, String msg) {
        getLoginApi().doLogout(isAuthError,msg);
    }

    /**
     * 自动刷新结果
     *
     * @param success 是否刷新成功
     */
    public static void onAutoRefreshResult(boolean success) {
        if (success) {
            // Recorded before the reset, so the 30-second window in shouldAutoRefresh measures
            // from this success.
            mLastRefreshSuccess = System.currentTimeMillis();
            resetAutoRefresh("autorefresh success");
            resetRefreshCount();
        } else {
            // The failure counter grows only while a run is active, so failure reports after a run
            // has ended add nothing; the run is closed either way.
            if (mAutoRefreshing) {
                mAutoRefreshFailCount++;
            }
            mAutoRefreshing = false;
            logAction("autorefresh", "autorefresh faild");
        }
    }

    //重置自动刷新登录信息
    public static void resetAutoRefresh(String type) {
        logAction("autorefresh", type + ", reset autorefresh");
        // Clears the run start, active flag and failures, but keeps mLastRefreshSuccess and the
        // refresh count.
        mAutoRefreshStart = 0;
        mAutoRefreshing = false;
        mAutoRefreshFailCount = 0;
    }

    //开始自动刷新登录信息
    public static void startAutoRefresh() {
        logAction("autorefresh", "autorefresh start");
        // Does not clear mAutoRefreshFailCount, so a failure from an earlier run still makes
        // shouldAutoRefresh true until resetAutoRefresh.
        mAutoRefreshing = true;
        mAutoRefreshStart = System.currentTimeMillis();
    }

    /** The app is exiting: the auto refresh run, the refresh count and a pending login end with it. */
    public static void onAppExit() {
        resetAutoRefresh("app exit");
        resetLoginState();
    }

    /**
     * 重置刷新计数和登录待定状态
     */
    public static void resetLoginState(){
        resetRefreshCount();
        mLoginPending = false;
    }

    /**
     * 重置自动刷新登录计数
     */
    public static void resetRefreshCount() {
        mRefreshCount = 0;
    }

    protected static void logAction(String tag, String result) {
        StringBuilder sb = new StringBuilder();
        sb.append("action:").append(tag).append(", ");
        sb.append("result:").append(result);
        // In test environments the log line also carries the caller's stack trace.
        if (Debug.isTestEnvironment()) {
            sb.append("\n").append(Logger.getStackTrace());
        }
        Logger.i("LoginManager", sb.toString(), true);
    }

    /**
     * The need-login dialog is on screen: the refresh it answers is used up, so it shows once.
     */
    public static void onNeedLoginDialogShow() {
        // Zeroing the counter makes needsLoginRefresh false until increaseRefreshCount runs again.
        resetRefreshCount();
    }

    /**
     * 标记需要开始登录
     */
    public static void setLoginPending() {
        mLoginPending = true;
    }

    /**
     * @return 未处于登录待定状态且刷新计数大于0时返回true
     */
    public static boolean needsLoginRefresh() {
        // Example: two increaseRefreshCount calls give a count of 2 and true; after
        // setLoginPending it is false until resetLoginState.
        return !isLoginPending() && mRefreshCount > 0;
    }

}
