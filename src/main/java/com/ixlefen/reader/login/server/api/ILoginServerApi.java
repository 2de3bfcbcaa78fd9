package com.ixlefen.reader.login.server.api;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Login service exposed as an ARouter provider; LoginServerImpl registers it under the route
 * "/loginServer/api".
 */
public interface ILoginServerApi extends IProvider {

    /**
     * 初始化，迁移外部传入的登录数据
     *
     * @param config 初始化参数
     */
    void init6(@NonNull InitConfig config);

    /**
     * @return 绑定手机的控制器
     */
    IPhoneBindController getPhoneBindController();

    /**
     * The shown implementation needs a render provider set through setPhoneBindRenderProvider
     * first, or this throws NullPointerException.
     */
    void bindPhone(Activity activity, String loginKey, String loginUin, IPhoneBindCallback callback);

    /**
     * 处理外部传入的附加信息
     *
     * @param bundle 附加信息
     */
    void onExtraEvent(@Nullable Bundle bundle);

    /**
     * 请求手机号验证
     *
     * @param mContext 当前 Activity
     * @param bundle   启动信息
     * @param callback 验证结果回调
     */
    void verifyPhoneNumber(Activity mContext, @NonNull Bundle bundle, @Nullable IVerifyNumCallback callback);

    /**
     * 获取保存的登录参数
     *
     * @param key 参数名
     * @return 参数值，不存在时为空串
     */
    String getLoginConfig(@NonNull String key);

    /**
     * @param loginListener 接收登录结果的接口
     */
    void addLoginListener(@Nullable ILoginListener loginListener);

    boolean isLoggedIn();

    /**
     * 设置手机绑定渲染器
     *
     * @param provider 手机绑定渲染器
     */
    void setPhoneBindRenderProvider(IPhoneBindRenderProvider provider);

    void startLogin(@NonNull Activity activity, @Nullable Bundle bundle);

    void release();

    /**
     * Forwarded to the manager's activity-result handling, not to login().
     */
    void startLoginWithBundle(@NonNull Activity mContext, @Nullable Bundle bundle);

    /**
     * 刷新登录 Token
     *
     * @param bundle   刷新参数
     * @param listener 刷新结果回调
     */
    void refreshToken(@Nullable Bundle bundle, @Nullable ITokenRefreshListener listener);
}
