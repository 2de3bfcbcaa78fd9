/*
 * Maps token-refresh broadcasts onto the login manager's auto-refresh calls. State 0 starts auto
 * refresh only when the refresh was triggered by expiry, and 1 and 2 report success and failure.
 * Any other value, including the default -1 for a missing extra, is only logged.
 */
package com.qq.reader.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;

public class LoginTokenRefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();
        // Other actions return before any extra is read or anything is logged.
        if (!TextUtils.equals(action, "com.qq.reader.tokenrefresh")) {
            return;
        }

        boolean isTriggerByOutOfDate = data.getBooleanExtra("isTriggerByOutOfDate", false);
        int state = data.getIntExtra("LOGIN_TOKEN_REFRESH_STATE", -1);
        switch (state) {
            case 0:
                // For state 0 without the expiry trigger, nothing starts and only the log line
                // runs.
                if (isTriggerByOutOfDate) {
                    // 启动登录态自动刷新
                    LoginManager.startAutoRefresh();
                }
                break;
            case 1:
                // 刷新成功
                LoginManager.onAutoRefreshResult(true);
                break;
            case 2:
                // 刷新失败
                LoginManager.onAutoRefreshResult(false);
                break;
            default:
                break;
        }
        Logger.i("LoginTokenRefresh", "LoginTokenRefreshReceiver 刷新状态: " + state + "是否过期触发: " + isTriggerByOutOfDate);
    }
}
