/*
 * Turns a login server JSON reply into a code, a message and the ywGuid, ywKey and ywOpenId
 * values. refreshToken calls YWLogin.autoCheckLoginStatus with the stored uin and login key and
 * parses the returned data with parse. On success it saves the new uin and key to
 * LoginServerConfig. It then reports the outcome to an optional listener through LoginUtil.post.
 */
package com.ixlefen.reader.login.server.impl.phone;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.reader.login.server.api.ITokenRefreshListener;
import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginUtil;
import com.qq.reader.common.login.view.SimpleYWLoginCallback;
import com.ixlefen.ywlogin.YWLogin;

import org.json.JSONObject;

public class YWLoginResponse {
    /**
     * Stays -1 when parse gets null JSON, and is also -1 when the reply has no code field.
     */
    private int code = -1;
    private String message;
    private String ywGuid;
    private String ywKey;
    private String ywOpenId;
    /**
     * Set only by parse, and only when code is 0 and a data object is present.
     */
    private boolean success;

    /**
     * For example, {"code":0,"data":{...}} yields success true with the three ids copied (empty
     * strings if missing). {"code":0} with no data keeps code 0 but success false and null ids. A
     * null object returns all defaults.
     */
    public static YWLoginResponse parse(JSONObject jsonObject) {

        YWLoginResponse ywLoginResponse = new YWLoginResponse();

        if (jsonObject != null) {
            int code = jsonObject.optInt("code", -1);
            ywLoginResponse.setMessage(jsonObject.optString("message"));
            ywLoginResponse.setCode(code);

            if (code == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    ywLoginResponse.success = true;
                    ywLoginResponse.setYwGuid(data.optString("ywGuid"));
                    ywLoginResponse.setYwKey(data.optString("ywKey"));
                    ywLoginResponse.setYwOpenId(data.optString("ywOpenId"));
                }
            }
        }
        return ywLoginResponse;
    }

    /**
     * 用已保存的 uin 和 loginKey 刷新登录态，成功后保存新的登录信息并回调结果
     *
     * @param bundle          刷新参数
     * @param refreshListener 刷新结果回调
     * @param tag             日志标识
     */
    public static void refreshToken(@Nullable Bundle bundle,
                                    @Nullable ITokenRefreshListener refreshListener, String tag) {
        Logger.i("TokenRefresh", tag + " Token 开始刷新", true);
        SimpleYWLoginCallback callback = new SimpleYWLoginCallback() {
            @Override
            public void onAutoCheckLoginStatus(int code, String message, JSONObject data) {
                // Only the data argument is parsed; the callback's own code and message are not
                // consulted.
                YWLoginResponse ywLoginResponse = YWLoginResponse.parse(data);
                boolean isLoginSuccess = false;
                if (ywLoginResponse.code == 0 && ywLoginResponse.success) {
                    // On success the new ywGuid and ywKey replace the stored uin and login key,
                    // and the login type is set to 50; ywOpenId is not saved.
                    LoginServerConfig.setLoginType(50);
                    LoginServerConfig.setLoginUin(ywLoginResponse.ywGuid);
                    LoginServerConfig.setLoginKey(ywLoginResponse.ywKey);
                    isLoginSuccess = true;
                }
                if (refreshListener != null) {
                    // Copied to an effectively final local so the lambda can capture it.
                    boolean finalIsLoginSuccess = isLoginSuccess;
                    // The listener is called from the task handed to LoginUtil.post, not directly
                    // in this callback. Success passes null, and failure passes an Exception whose
                    // message starts with tag.
                    LoginUtil.post(() -> {
                        if (finalIsLoginSuccess) {
                            refreshListener.onSuccess(null);
                        } else {
                            refreshListener.onError(new Exception(tag + " Token 刷新失败"), null);
                        }
                    });
                }
                Logger.i("TokenRefresh", tag + " Token 刷新完成,是否刷新成功: " + isLoginSuccess, true);
            }
        };
        String uin = LoginServerConfig.getLoginUin();
        String loginKey = LoginServerConfig.getLoginKey();
        // getLoginUin returns an empty string when nothing is stored, and Long.parseLong throws
        // NumberFormatException on it. A saved numeric uin is therefore a precondition for
        // refreshing.
        YWLogin.autoCheckLoginStatus(Long.parseLong(uin), loginKey, callback);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getYwGuid() {
        return ywGuid;
    }

    public String getYwKey() {
        return ywKey;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setYwGuid(String ywGuid) {
        this.ywGuid = ywGuid;
    }

    public void setYwKey(String ywKey) {
        this.ywKey = ywKey;
    }

    public void setYwOpenId(String ywOpenId) {
        this.ywOpenId = ywOpenId;
    }

}
