/*
 * Helpers for the login client: one detects a server-reported login invalidation in a JSON
 * response and logs out, the other is an unchecked generic cast.
 */
package com.qq.reader.login.client.impl;

import com.qq.reader.component.logger.Logger;

import org.json.JSONObject;

public class LoginClientUtil {

  public static boolean handleLoginInvalid(JSONObject jsonObject) {
    try {
      if (jsonObject != null) {
        int codeX = jsonObject.optInt("codeX", 0);
        // 登录无效
        if (codeX != 0 && LoginClientManager.getInstance().isLoggedIn()) {
          Logger.d("BlackList", "codeX = " + codeX, true);
          String msgX = jsonObject.optString("msgX", "登录态失效，请重新登录");
          LoginClientManager.getInstance().logout(false, msgX);
          return true;
        }
      }
    } catch (Exception e) {
      Logger.e("BlackList", e.toString());
    }
    return false;
  }

  public static <T> T castTo(Object obj) {
    if (obj == null) {
      return null;
    }
    // A wrong type fails with ClassCastException only where the caller uses the result.
    @SuppressWarnings("unchecked")
    T ret = (T) obj;
    return ret;
  }

}
