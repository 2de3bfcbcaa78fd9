/*
 * Coordinates the app's sign-in state on top of a login client service that is fetched lazily from
 * YWRouter and cached in a static field. Callers use it to read the current user, falling back to
 * a NoLoginUser, and the login status. They also start login or logout through the service and run
 * a phone-binding check, which may open the binding screen and reports back through PhoneBindFun
 * and ICancel. Static counters and flags track pending login requests and one auto-refresh
 * attempt: startAutoRefresh records a start time, onAutoRefreshResult settles the attempt, and
 * checkAutoRefresh times out a stale one. All of this state is static and shared across the
 * process.
 */
package com.qq.reader.common.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Debug;
import com.qq.reader.common.login.define.LoginConfig;
import com.qq.reader.common.login.model.LoginInfo;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.login.model.NoLoginUser;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.ILoginClientApi;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.reader.login.server.api.IPhoneBindCallback;
import com.ixlefen.reader.login.server.api.IPhoneBindRenderProvider;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;

public class LoginManager {
    /**
     * Cached on first use by getLoginClientApi; every other method goes through that getter rather
     * than reading this field.
     */
    private static ILoginClientApi loginClientApi;
    /**
     * Overwritten on every getLoginUser call, so it only mirrors the last value returned there.
     */
    private static LoginUser currentUser;
    /**
     * Raised by addLoginRequest and cleared by resetLoginRequestCount, resetLoginState or a
     * successful auto refresh.
     */
    private static int loginRequestCount = 0; //登陆失效需要请求登陆 请求次数
    //用户是否正在登陆中
    private static boolean loginInProgress = false;

    //登陆request pending flag
    public static boolean isPendingLogin() {
        // A request counts as pending only when at least one was added and no login is running.
        // For example, a count of 2 with loginInProgress false gives true, while the same count
        // during a login gives false.
        return !isLoginInProgress() && loginRequestCount > 0;
    }

    public static void addLoginRequest() {
        loginRequestCount += 1;
    }

    public static void setLoginInProgress() {
        // Stays true until resetLoginState clears it; nothing else in this class sets it back to
        // false.
        loginInProgress = true;
    }

    public static String normalizeLoginType(int loginType) {
        // Folds 51 into 50 so both report the same string; any other value is returned as its
        // decimal text, e.g. 51 -> "50" and 7 -> "7".
        if (loginType == 50 || loginType == 51) {
            return String.valueOf(50);
        }
        return String.valueOf(loginType);
    }

    public static ILoginClientApi getLoginClientApi() {
        // Looked up once; if the router returns null, the lookup is repeated on the next call.
        if (loginClientApi == null) {
            loginClientApi = YWRouter.getService(ILoginClientApi.class);
        }
        return loginClientApi;
    }

    public static int getClientLoginType() {
        return LoginConfig.getClientLoginType();
    }

    /**
     * 获取当前登录的用户信息，如果没登录，会直接设为游客
     */
    @NonNull
    public static synchronized LoginUser getLoginUser() {
        // Re-reads the user from the client service on every call and casts it, so the service's
        // user object must be this package's LoginUser. A null user is replaced with a new
        // NoLoginUser, which keeps the @NonNull promise.
        currentUser = (LoginUser) getLoginClientApi().getUser();
        if (currentUser == null) {
            currentUser = new NoLoginUser();
        }
        return currentUser;

    }

    public static boolean isLoginInProgress() {
        return loginInProgress;
    }

    public interface PhoneBindFun {
        void onSuccess();

        void onPhoneNotBound();

        void onError(int errorCode, String error);
    }

    /**
     * 检查当前登录账号是否已经绑定手机号,需要在已登录的状态下使用
     *
     * @param context
     * @param activity
     * @param fun
     */
    public static void checkPhoneBind(Context context, Activity activity, final PhoneBindFun fun) {
        // Passes no cancel callback, so a cancelled binding screen is not reported to the caller.
        checkPhoneBindInternal(context, activity, fun, null);
    }

    /**
     * 获取账号是否绑定手机号，未绑定时跳转到绑定手机号的界面
     *
     * @param context
     * @param activity
     */
    public static void checkPhoneBindInternal(final Context context, final Activity activity, final PhoneBindFun fun,
                                              final ICancel cancelCallback) {
        // The key and uin are captured here and reused in the bundle handed to the binding screen.
        final String loginKey = getLoginUser().getLoginKey(activity);
        final String uin = getLoginUser().getUin();
        YWLogin.phoneIsBind(uin, loginKey, new DefaultYWCallback() {
            @Override
            public void onPhoneIsBind(boolean isBind) {
                super.onPhoneIsBind(isBind);
                // fun is dereferenced on every path, so it must be non-null.
                if (isBind) {
                    fun.onSuccess();
                } else {
                    // The caller gets onPhoneNotBound before the binding screen opens; if binding
                    // then succeeds, fun.onSuccess follows as a second callback.
                    fun.onPhoneNotBound();
                    Bundle bundle = new Bundle();
                    bundle.putString("loginKey", loginKey);
                    bundle.putString("loginUin", uin);
                    // Without a render provider the user only sees a toast; fun has already
                    // received onPhoneNotBound and gets nothing more.
                    if (LoginServerManger.getInstance().getPhoneBindRenderProvider() == null) {
                        ReaderToast.makeText(context, "绑定手机号失败，请重新绑定", Toast.LENGTH_SHORT).show();
                        Logger.i("LoginManager",
                                "isBindPhone, LoginServerManger.get().getPhoneBindRenderProvider() is null", true);
                    } else {
                        LoginServerManger.getInstance().getPhoneBindRenderProvider().startPhoneBind(activity, bundle, new IPhoneBindCallback() {
                            @Override
                            public void onCancel(int code, @NonNull String msg) {
                                if (cancelCallback != null) {
                                    cancelCallback.onCancel(code, msg);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                fun.onSuccess();
                            }

                            @Override
                            public void onError(int code, @NonNull String msg) {
                                // A binding failure is shown and logged but not passed to fun, so
                                // the caller's last callback stays onPhoneNotBound.
                                ReaderToast.makeText(context, "绑定手机号失败，请重新绑定", Toast.LENGTH_SHORT).show();
                                Logger.i("LoginManager",
                                        "IPhoneBindCallback has error,error code:" + code + "error msg:" + msg, true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
                // For error code 1000 the user is logged out with no message and, when the
                // activity is a ReaderBaseActivity, sent to login. fun.onError runs in every case
                // afterwards.
                if (errorCode == 1000) {
                    LoginManager.logout(-1);
                    if (activity instanceof ReaderBaseActivity) {
                        ((ReaderBaseActivity) activity).startLogin();
                    }
                }
                fun.onError(errorCode, error);
            }
        });
    }

    /**
     * 检查用户是否登陆
     *
     * @return 返回true表示用户已经登陆，为false则需要重新启动登陆流程
     */
    public static synchronized boolean isLoggedIn() {
        // Asks the client service each time; nothing is cached here.
        return getLoginClientApi().isLogin();
    }

    /** The signed-in user's login info (a user that is not signed in when nobody is). */
    @NonNull
    public static LoginInfo getLoginInfo() {
        return getLoginUser();
    }

    /**
     * 登录并绑定手机号
     * <p>
     * 1、如果是未登录，则跳转到登陆界面，登陆成功后检查绑定手机号
     * 2、如果是已登陆，则直接检查绑定手机号
     *
     * @param context
     * @param activity
     */
    public static void loginAndBindPhone(final Context context, final Activity activity, PhoneBindFun fun) {
        if (activity instanceof ReaderBaseActivity) {
            ReaderBaseActivity loginActivity = (ReaderBaseActivity) activity;
            // When not logged in, this call returns right after starting login. The registered
            // task re-enters this method only when the result is 1, and that call checks login
            // again before checking the phone.
            if (!LoginManager.isLoggedIn()) {
                //登录
                loginActivity.startLogin();
                //登陆成功后回调函数
                ((ReaderBaseActivity) activity).setLoginNextTask(t -> {
                    if (t == 1) {
                        //绑定手机
                        loginAndBindPhone(context, activity, fun);
                    }
                });
                return;
            }

            checkPhoneBind(context, activity, fun);
        } else {
            // Other activity types get no login or binding, and fun is never called.
            Logger.d("TAG", "isLoginAndBindPhone activity not instanceof ReaderBaseActivity", true);
        }
    }

    public interface ICancel {
        void onCancel(int code, @NonNull String msg);
    }

    /**
     * 检测自动刷新登录的状态
     */
    public static boolean checkAutoRefresh() {
        long curTime = System.currentTimeMillis();
        // Acts only while an attempt has started and no failure is recorded yet. For example, an
        // attempt started at T and checked at T+70s exceeds the 60 s window and counts a failure,
        // so this returns true. Within the window, a check less than 30 s after the last
        // successful refresh also counts a failure. onAutoRefreshResult(false) raises the count
        // only while autoRefreshing is true, so an attempt that already ended keeps returning
        // false.
        if (autoRefreshFailCount == 0 && autoRefreshStartTime > 0) {
            if (curTime - autoRefreshStartTime > 60000) {
                onAutoRefreshResult(false);
            } else if (curTime - lastAutoRefreshSuccessTime < 30000) {
                onAutoRefreshResult(false);
            }
        }
        return autoRefreshFailCount > 0;
    }

    /**
     * A start time of 0 means no attempt has started since the last reset; the fail count is
     * cleared only by resetAutoRefresh.
     */
    private static boolean autoRefreshing = false;
    private static long autoRefreshStartTime = 0;
    private static long lastAutoRefreshSuccessTime = 0;
    private static int autoRefreshFailCount = 0;

    public static boolean isAutoRefreshing() {
        return autoRefreshing;
    }

    /**
     * 开始登录流程
     *
     * @param activity 当前Activity
     */

    public static synchronized void startLogin2(Activity activity, int type) {
        // type is passed as the QR-code display state, with -1 for noOtherChoice and one-key login
        // left enabled.
        startLoginWithOptions(activity, type, -1, false);
    }

    /**
     * 以指定参数开始登录流程
     *
     * @param activity 当前Activity
     */
    public static synchronized void startLoginWithOptions(Activity activity, int qrcodeDispState,
                                                          int noOtherChoice, boolean disableOneKey) {
        getLoginClientApi().startLogin(activity, qrcodeDispState, noOtherChoice, disableOneKey);
    }

    public static synchronized void logout(int messageId) {
        // A non-forced logout; a messageId of -1 passes no message.
        logoutWithResource(false, messageId);
    }

    public static synchronized void logoutWithMessage(String showMessage) {
        performLogout(false, showMessage);
    }

    public static synchronized void logoutWithResource(boolean forceLogOut, int messageId) {
        String showMessage;
        // -1 skips the resource lookup. An id that fails to resolve is logged and also ends as a
        // null message, so the logout still proceeds.
        if (messageId == -1) {
            showMessage = null;
        } else {
            try {
                showMessage = ReaderApplication.getApplicationImp().getResources().getString(messageId);
            } catch (Exception e) {
                showMessage = null;
                Logger.e("logout ResourcesID", e.toString());
            }
        }
        performLogout(forceLogOut, showMessage);
    }

    public static synchronized void performLogout(boolean forceLogOut, String showMessage) {
        // Every logout entry point in this class ends here.
        getLoginClientApi().doLogout(forceLogOut, showMessage);
    }

    /**
     * 自动登陆结果
     */
    public static void onAutoRefreshResult(boolean success) {
        // Success stamps the time that checkAutoRefresh compares against, clears the attempt and
        // its fail count, and zeroes pending login requests. Failure raises the count only for a
        // running attempt and leaves the start time set.
        if (success) {
            //最新一次登录成功
            lastAutoRefreshSuccessTime = System.currentTimeMillis();

            resetAutoRefresh("autorefresh success");

            //重置登陆请求次数
            resetLoginRequestCount();
        } else {
            if (autoRefreshing) {
                autoRefreshFailCount++;
            }
            autoRefreshing = false;
            logAction("autorefresh", "autorefresh faild");
        }
    }

    public static void resetAutoRefresh(String action) {
        logAction("autorefresh", action + ", reset autorefresh");
        autoRefreshStartTime = 0;
        autoRefreshing = false;
        autoRefreshFailCount = 0;
    }

    public static void startAutoRefresh() {
        logAction("autorefresh", "autorefresh start");
        // The fail count is left as it is, so a count from an earlier attempt still makes
        // checkAutoRefresh return true.
        autoRefreshing = true;
        autoRefreshStartTime = System.currentTimeMillis();
    }

    public static void resetLoginState() {
        resetLoginRequestCount();
        loginInProgress = false;
    }

    public static void resetLoginRequestCount() {
        loginRequestCount = 0;
    }

    protected static void logAction(String action, String result) {
        StringBuilder strBld = new StringBuilder();
        strBld.append("action:");
        strBld.append(action);
        strBld.append(", ");
        strBld.append("result:");
        strBld.append(result);
        // In test mode, Logger's stack trace is appended to each logged line.
        if (Debug.isTestMode()) {
            strBld.append("\n");
            strBld.append(Logger.getStackTrace());
        }
        Logger.i("LoginManager", strBld.toString(), true);
    }
}
