/*
 * Implements the client login API registered under a router path. It hands login state to the
 * LoginClientManager singleton and server-side work to the ILoginServerApi provider, which it
 * looks up through YWRouter. init has to run first: it gives the server provider the phone-bind
 * renderer and an init config. startLogin opens the login screen behind a two-second throttle that
 * every instance shares. The phone-binding flow chains checkPhoneBind into bindPhone. getUser
 * substitutes a NoLoginUser, so callers get a user object even when nobody is logged in.
 */
package com.qq.reader.login.client.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.login.model.NoLoginUser;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.ExternalApi;
import com.qq.reader.login.client.api.IEnsurePhoneBoundCallback;
import com.qq.reader.login.client.api.ILoginClientApi;
import com.qq.reader.login.client.api.IPhoneIsBindCallback;
import com.qq.reader.login.client.api.model.AbsLoginUser;
import com.qq.reader.login.client.api.model.LoginUser;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.reader.login.server.api.ILoginServerApi;
import com.ixlefen.reader.login.server.api.IPhoneBindCallback;
import com.ixlefen.reader.login.server.api.InitConfig;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;

@Route(path = "/loginClient/api")
public class LoginClientImpl implements ILoginClientApi {

    /**
     * Static, so the value passed to setExternalApi is shared by every instance and can be read
     * without one.
     */
    public static ExternalApi externalApi;

    @Override
    public void init(Context context) {
        // Locking on the interface class makes concurrent init calls run one after another across
        // all instances in the process.
        synchronized (ILoginClientApi.class) {
            Logger.d("LoginMigrate", "执行 init: " + android.os.Process.myPid() + " " + Thread.currentThread(), true);
            // The bundle is passed empty as the extras of the init config.
            Bundle bundle = new Bundle();
            ILoginServerApi kt = YWRouter.getProvider(ILoginServerApi.class);
            // With no server provider registered, init only logs and returns, so the bind renderer
            // and config are never set.
            if (kt == null) {
                Logger.e("LoginMigrate", "执行 init: navigation is null", true);
                return;
            }
            kt.setPhoneBindRenderProvider(new PhoneBindProviderImpl());
            kt.init6(new InitConfig.Builder(context).setExtras(bundle).build());
        }
    }

    @Override
    public void setExternalApi(ExternalApi api) {
        externalApi = api;
    }

    @Override
    public boolean isLogin() {
        return LoginClientManager.getInstance().isLoggedIn();
    }

    @Override
    public void saveLoginInfo(String key, String value) {
        LoginClientManager.getInstance().setLoginParameter(key, value);
    }

    @Override
    public void clearLoginState() {
        // initYWLoginSDK returns at once after its first full run in the process, so only the
        // first call here does any work.
        LoginClientManager.getInstance().initYWLoginSDK();
    }

    @Override
    public String getUserId() {
        AbsLoginUser user = getUser();
        if (user == null) {
            user = new NoLoginUser();
        }
        return user.getUserId();
    }

    @Override
    public void startLogin(Activity activity, int loginType, int loginFrom, boolean autoLogin) {
        // A call within two seconds of the last accepted call returns here without opening the
        // screen.
        if (isRapidRepeat()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, XXLoginActivity.class);
        intent.putExtra("login_from", loginFrom);
        intent.putExtra("display_login_type", loginType);
        // The extra is added only when autoLogin is true; otherwise the intent simply lacks it.
        if (autoLogin) {
            intent.putExtra("is_no_display", true);
        }

        // The result comes back to the caller's onActivityResult with request code 4098.
        activity.startActivityForResult(intent, 4098);
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息（未登录：没有登录用户）
     */
    @Override
    public LoginUser getUser() {
        // castTo performs an unchecked cast and passes null through, so an unknown login type
        // (null user) falls back to NoLoginUser below.
        LoginUser user = LoginClientUtil.castTo(LoginClientManager.getInstance().getCurrentUser());
        if (user == null) {
            user = new NoLoginUser();
        }
        return user;
    }

    /**
     * Time in milliseconds of the last call that isRapidRepeat let through; it starts at 0, so the
     * first call always passes.
     */
    public static long lastCallTime;

    /**
     * 两秒内的重复调用返回 true，不刷新上次调用时间
     */
    public synchronized static boolean isRapidRepeat() {
        long currentTime = System.currentTimeMillis();
        // Example: a call is accepted at 10000 ms; a call at 11500 gives 1500 < 2000, returns true
        // and leaves 10000 in place; a call at 12100 gives 2100, returns false and stores 12100.
        if (currentTime - lastCallTime < 2000) {
            return true;
        }
        lastCallTime = currentTime;
        return false;
    }

    @Override
    public void doLogout(boolean isTriggerByOutOfDate, String logoutMsg) {
        LoginClientManager.getInstance().logout(isTriggerByOutOfDate, logoutMsg);
    }

    @Override
    public void bindPhone(Activity activity, IPhoneBindCallback callback) {
        ILoginServerApi serverApi = YWRouter.getProvider(ILoginServerApi.class);
        // A missing server provider is reported to the callback as code -99.
        if (serverApi == null) {
            callback.onError(-99, "内部错误");
            return;
        }
        AbsLoginUser loginUser = LoginClientImpl.this.getUser();
        if (loginUser == null) {
            callback.onError(-99, "内部错误");
            return;
        }
        // The user id and nickname are passed as the identity of the account to bind.
        serverApi.bindPhone(activity, loginUser.getUserId(), loginUser.getNickname(), callback);
    }

    @Override
    public void checkPhoneBind(final IPhoneIsBindCallback callback) {
        AbsLoginUser loginUser = getUser();
        if (loginUser == null) {
            return;
        }
        String openId = loginUser.getUserId();
        String ptLogin = loginUser.getNickname();
        // The nickname is passed as the first argument and the user id as the second.
        YWLogin.phoneIsBind(ptLogin, openId, new DefaultYWCallback() {
            @Override
            public void onPhoneIsBind(boolean isBind) {
                super.onPhoneIsBind(isBind);
                callback.onResult(isBind);
            }
        });
    }

    @Override
    public void ensurePhoneBound(final Activity activity, final IEnsurePhoneBoundCallback callback) {
        // For a null or finishing activity the callback is never invoked.
        if (activity == null || activity.isFinishing()) {
            Logger.e("LoginClientImpl", "[ensureBindPhone] failed.", true);
            return;
        }

        Logger.i("LoginClientImpl", "[ensureBindPhone] invoked.", true);

        // An already bound account reports onCancel. An unbound one reports onSuccess and then
        // opens bindPhone. A successful bind reports onCancel, and a cancelled or failed bind
        // reports onError with the same code and message.
        checkPhoneBind(new IPhoneIsBindCallback() {
            @Override
            public void onResult(boolean isPhoneBind) {
                if (isPhoneBind) {
                    callback.onCancel();
                } else {
                    callback.onSuccess();

                    //手机绑定
                    LoginClientImpl.this.bindPhone(activity, new IPhoneBindCallback() {
                        @Override
                        public void onCancel(int code, @NonNull String message) {
                            Logger.i("LoginClientImpl", "[ensureBindPhone] onPhoneBindCancel code = " + code + "message = " + message, true);
                            callback.onError(code, message);
                        }

                        @Override
                        public void onSuccess() {
                            Logger.i("LoginClientImpl", "[ensureBindPhone] onPhoneBindSuccess invoked.", true);
                            callback.onCancel();
                        }

                        @Override
                        public void onError(int code, @NonNull String message) {
                            Logger.i("LoginClientImpl", "[ensureBindPhone] onError code = " + code + "message = " + message, true);
                            callback.onError(code, message);
                        }
                    });
                }

            }
        });
    }

    @Override
    public String getValue(String key) {
        // Reads the value from the server provider's login config.
        return LoginClientManager.getInstance().getConfigValue(key);
    }
}
