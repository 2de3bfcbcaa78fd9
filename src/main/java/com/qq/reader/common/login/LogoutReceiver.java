/*
 * Handles the global logout broadcast. It clears the login flag, shows an optional toast, blanks
 * the stored user, id, token, key and ticket, and clears the login service state. It then
 * increases the refresh count when expiry caused the logout, resets auto refresh, refreshes the
 * image limit handlers, disables the feed free tab and resets the profile history handle.
 */
package com.qq.reader.common.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.common.receiver.BaseBroadcastReceiver;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.LoginCommonConstant;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.utils.comment.ImageLimitHandlerManager;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.XXProfileHistoryHandle;
import com.xx.reader.common.Constant;

public class LogoutReceiver extends BaseBroadcastReceiver {
    @Override
    public void handleReceive(Context context, Intent data) {
        String action = data.getAction();

        if (!TextUtils.equals(action, "com.xx.reader.login.out")) {
            return;
        }
        Config.UserConfig.setLoginFlag(false);
        String msg = data.getStringExtra(Constant.loginOutMsgAction);
        // No toast is shown when the message extra is null or empty.
        if (!TextUtils.isEmpty(msg)) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), msg,
                    0).show();
        }
        Logger.i("LogoutReceiver", "接收到全局的登出广播, 执行各种登出操作");

        // 执行各种登出操作
        LoginConfig.setLoginUser(null);
        LoginConfig.setUserId("");
        LoginConfig.setLoginToken("");
        LoginConfig.setLoginKey("");
        LoginConfig.setLoginTicket("");

        LoginService.clearLoginState(Init.applicationContext);
        boolean outOfDate = data.getBooleanExtra(LoginCommonConstant.outOfDateAction, false);
        // Only logouts caused by expiry count toward refresh attempts. A missing extra is treated
        // as false.
        if (outOfDate) {
            LoginManager.increaseRefreshCount();
        }

        LoginManager.resetAutoRefresh("account logout");

        ImageLimitHandlerManager.getInstance().refreshAll();

        Config.FeedFreeTabConfig.setEnabled(false);

        XXProfileHistoryHandle.reset();
    }
}
