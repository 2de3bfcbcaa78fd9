/*
 * Reacts to the login-success broadcast by resetting per-account state and starting follow-up
 * requests. When the intent flags an account change, it clears the cached gene list and requests a
 * new one. On every success it records the login state, fetches teenager status, resets the
 * auto-refresh state and refresh count, refreshes the image limit handlers, uploads server logs
 * and reports a stat. It then requests the new-user gift, querying the Ostar identifiers first
 * when both are empty, and finally resets the profile history handle.
 */
package com.qq.reader.common.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.ostar.OstarConfig;
import com.qq.reader.common.ostar.OstarSDKUtil;
import com.qq.reader.common.receiver.BaseBroadcastReceiver;
import com.qq.reader.common.stat.commstat.ServerLogUpLoader;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.feed.mypreference.GeneListHandler;
import com.qq.reader.module.feed.mypreference.ReadingGeneCache;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.utils.comment.ImageLimitHandlerManager;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.XXProfileHistoryHandle;
import com.xx.reader.newuser.manger.XXRequestNewUserGiftManger;
import com.ixlefen.component.rdm.RDM;

public class LoginBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    public void handleReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Any other action is ignored. A missing isAccountChanged extra counts as false, so the
        // gene cache is kept.
        if ("com.xx.reader.loginok".equals(action)) {
            boolean isAccountChanged = intent.getBooleanExtra("isAccountChanged", false);
            Logger.i("LoginBroadcastReceiver", "接收到登录成功广播 LoginBroadcastReceiver, isAccountChanged: " + isAccountChanged);
            // 仅在用户切换UIN以后清理缓存的个性标签
            if (isAccountChanged) {
                ReadingGeneCache.getInstance().setGeneList(null);

                GeneListHandler.getInstance().requestGeneList(null);
            }

            // 记录登录成功
            Config.UserConfig.setLoginState(context, 1);
            YoungerModeUtil.fetchTeenagerStatus(null);

            // 登录成功，逻辑监控限制类重置
            LoginManager.resetAutoRefresh("account login success");
            LoginManager.resetRefreshCount();
            ImageLimitHandlerManager.getInstance().refreshAll();
            new ServerLogUpLoader(ReaderApplication.getInstance()).upload();
            RDM.stat("event_login_success_handle_all", null, context);

            requestNewUserGift(context);

            XXProfileHistoryHandle.reset();
        }
    }

    /**
     * 领取新人礼包，若 Ostar 标识尚未获取则先查询再领取
     * @param context
     */
    private void requestNewUserGift(Context context) {
        // The query path runs only when both identifiers are empty. If either one is set, the gift
        // is requested at once.
        if (TextUtils.isEmpty(OstarConfig.INSTANCE.getQ16()) && TextUtils.isEmpty(OstarConfig.INSTANCE.getQ36())) {
            RDM.stat("event_request_qimei_then_gift", null, context);
            OstarSDKUtil.queryOstar16And36(new OstarSDKUtil.IQueryOstarCallBack() {
                @Override
                public void onSuccess(@Nullable String q16, @Nullable String q36) {
                    XXRequestNewUserGiftManger.Companion.getInstanceHolder().doRequest(true);
                }

                // If the query fails, this path makes no gift request.
                @Override
                public void onFail(int code, @NonNull String msg) {
                }
            });
        } else {
            RDM.stat("event_request_new_user_gift", null, context);
            XXRequestNewUserGiftManger.Companion.getInstanceHolder().doRequest(true);
        }
    }
}
