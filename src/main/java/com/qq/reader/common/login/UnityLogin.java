/*
 * Detects a server-side login expiry in a JSON response and logs the user out with the server's
 * message while the local state still says logged in.
 */
package com.qq.reader.common.login;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;

import org.json.JSONObject;

public class UnityLogin {
    /**
     * 检查返回数据中的 isLogin，若服务端判定登录态失效而本地仍为登录状态，
     * 则带提示信息登出并返回 true
     */
    public static boolean handleLoginExpired(JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                // optInt returns 0 for a missing key, so a response without isLogin counts as
                // logged out. It triggers logout whenever the user is locally logged in.
                int isLogin = jSONObject.optInt("isLogin");
                if (isLogin == 0 && LoginManager.isLogin()) {
                    Logger.d("BlackList", " isLogin: " + isLogin);
                    LoginManager.logoutWithMessage(jSONObject.optString("msgX",
                            "登录态失效，请重新登录"));
                    return true;
                }
            } catch (Exception exception) {
                Logger.d("BlackList", exception.toString());
            }
        }
        return false;
    }
}
