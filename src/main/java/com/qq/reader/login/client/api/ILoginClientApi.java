/*
 * Contract for the login service, registered as an ARouter provider and looked up by LoginManager
 * through YWRouter. It covers login state and the current user, starting login and logout,
 * key-value login info, and phone binding, whose results arrive through callbacks.
 */
package com.qq.reader.login.client.api;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.qq.reader.login.client.api.model.LoginUser;
import com.ixlefen.reader.login.server.api.IPhoneBindCallback;

public interface ILoginClientApi extends IProvider {

    /**
     * 是否登录
     */
    boolean isLogin();

    /**
     * 启动登录页面
     */
    void startLogin(Activity activity, int type, int code, boolean isLogoutOrTokenExpired);

    String getValue(String key);

    String getUserId();

    void saveLoginInfo(String key, String value);

    /**
     * @return 当前登录用户，可能为空
     */
     @Nullable
    LoginUser getUser();

    /**
     * 确保用户已经绑定了手机号
     */
    void ensurePhoneBound(Activity activity, IEnsurePhoneBoundCallback action);

    /**
     * 判断当前用户的手机绑定状态
     */
    void checkPhoneBind(IPhoneIsBindCallback action);

    /**
     * Installs the trial-mode hook described by ExternalApi.
     */
    void setExternalApi(ExternalApi externalApi);

    /**
     * 清理登录状态
     */
    void clearLoginState();

    /**
     * 执行退出
     */
    void doLogout(boolean isAuthError, String msg);

    /**
     * 绑定手机号
     */
    void bindPhone(Activity activity, IPhoneBindCallback callback);
}
