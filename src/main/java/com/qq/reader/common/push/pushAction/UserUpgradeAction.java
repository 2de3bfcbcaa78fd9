/*
 * Handles a push that announces a user level upgrade. It reads a target URL and a level. It drops
 * the push when the URL is empty or the level is below the logged-in user's current level.
 * Otherwise it records a stat, saves the URL and level in user config, and broadcasts them under
 * the user-upgrade action.
 */
package com.qq.reader.common.push.pushAction;

import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class UserUpgradeAction extends MsgAction {
    @Override
    public void handleMessage(JSONObject jSONObject) {
        if (jSONObject != null) {
            String optString = jSONObject.optString("target");
            // A missing level reads as -1, so the push is dropped unless the user's level is -1 or
            // lower.
            int optInt = jSONObject.optInt("level", -1);
            Logger.d("push", "user upgrade level: " + optInt + "url :" + optString);
            if (TextUtils.isEmpty(optString)) {
                return;
            }
            // An equal level passes. A user at level 3 accepts a push at level 3 and drops one at
            // level 2.
            if (optInt < LoginManager.getLoginUser().getUserLevel()) {
                return;
            }
            RDM.stat("event_Z210", null, ReaderApplication.getApplicationImp());
            // The URL and level are saved before the broadcast, so receivers can also read them
            // back from config.
            Config.UserConfig.setUpgradeUrl(optString);
            Config.UserConfig.setUpgradeLevel(optInt);
            Intent intent = new Intent();
            intent.setAction(Constant.userUpgradeAction);
            intent.putExtra("url", optString);
            intent.putExtra("level", optInt);
            RelationBootMonitor.sendBroadcast(getContext(), intent);
        }
    }

    /**
     * The null context passed here is what getContext() hands to the broadcast call.
     */
    protected UserUpgradeAction() {
        super(null);
    }
}
