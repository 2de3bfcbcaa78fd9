/*
 * Exposes the login module as an ARouter provider at "/loginServer/api". Nearly every call is
 * forwarded to the LoginServerManger singleton. init6 and getLoginConfig go to LoginServerConfig
 * instead. Callers run init6 to migrate stored login data, and must register a phone-bind render
 * provider before calling bindPhone.
 */
package com.ixlefen.reader.login.server.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.reader.login.server.api.ILoginListener;
import com.ixlefen.reader.login.server.api.ILoginServerApi;
import com.ixlefen.reader.login.server.api.IPhoneBindCallback;
import com.ixlefen.reader.login.server.api.IPhoneBindController;
import com.ixlefen.reader.login.server.api.IPhoneBindRenderProvider;
import com.ixlefen.reader.login.server.api.ITokenRefreshListener;
import com.ixlefen.reader.login.server.api.IVerifyNumCallback;
import com.ixlefen.reader.login.server.api.InitConfig;

import java.util.Objects;

@Route(path = "/loginServer/api")
public class LoginServerImpl implements ILoginServerApi {

    /**
     * Left empty; all setup work happens in init6.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Migrates the Bundle found under KEY_MIGRATE_INFO, then sets that entry to null so passing
     * the same extras again migrates nothing. config.extras must be non-null, since it is
     * dereferenced directly.
     */
    @Override
    public void init6(@NonNull InitConfig config) {
        Bundle b = config.extras;
        LoginServerConfig.migrateLoginData(b.getBundle("KEY_MIGRATE_INFO"));
        b.putBundle("KEY_MIGRATE_INFO", null);
    }

    @Override
    public IPhoneBindController getPhoneBindController() {
        return LoginServerManger.getInstance().getPhoneBindController();
    }

    @Override
    public void bindPhone(Activity activity, String loginKey, String loginUin, IPhoneBindCallback callback) {
        //绑定手机号
        Bundle bundle = new Bundle();
        // The render provider receives the credentials under the keys "loginKey" and "loginUin".
        bundle.putString("loginKey", loginKey);
        bundle.putString("loginUin", loginUin);
        // Throws NullPointerException when getPhoneBindRenderProvider returns null, so
        // setPhoneBindRenderProvider has to run first.
        Objects.requireNonNull(LoginServerManger.getInstance().getPhoneBindRenderProvider())
                .startPhoneBind(activity, bundle, callback);
    }

    @Override
    public void onExtraEvent(Bundle bundle) {
        LoginServerManger.getInstance().onExtraEvent(bundle);
    }

    @Override
    public void verifyPhoneNumber(Activity activity, @NonNull Bundle bundle, @Nullable IVerifyNumCallback callback) {
        // The manager method takes the callback before the bundle, the reverse of this method's
        // order.
        LoginServerManger.getInstance().requestPhoneVerifyNum(activity, callback, bundle);
    }

    @Override
    public String getLoginConfig(String key) {
        return LoginServerConfig.getValue(key);
    }

    @Override
    public void addLoginListener(ILoginListener loginListener) {
        LoginServerManger.getInstance().setLoginListener(loginListener);
    }

    @Override
    public boolean isLoggedIn() {
        return LoginServerManger.getInstance().isLoginAvailable();
    }

    @Override
    public void setPhoneBindRenderProvider(IPhoneBindRenderProvider provider) {
        LoginServerManger.getInstance().setPhoneBindRenderProvider(provider);
    }

    @Override
    public void startLogin(@NonNull Activity activity, @Nullable Bundle bundle) {
        // A null bundle is rejected with a RuntimeException before it reaches the manager's login.
        if (bundle == null) {
            throw new RuntimeException("LoginServerImpl bundle 不可为空 !!");
        }
        LoginServerManger.getInstance().login(activity, bundle);
    }

    @Override
    public void release() {
        LoginServerManger.getInstance().release();
    }

    @Override
    public void startLoginWithBundle(@NonNull Activity mContext, Bundle bundle) {
        // Forwards the activity and bundle to the manager's handleActivityResult; the bundle may
        // be null here.
        LoginServerManger.getInstance().handleActivityResult(mContext, bundle);
    }

    @Override
    public void refreshToken(@Nullable Bundle bundle, @Nullable ITokenRefreshListener listener) {
        LoginServerManger.getInstance().refreshToken(bundle, listener);
    }

}
