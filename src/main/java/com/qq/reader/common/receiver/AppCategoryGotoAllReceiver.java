/*
 * Handles a broadcast by storing the category name 全部 ("all") in user config, then sending a
 * follow-up broadcast with categoryGotoAllAction.
 */
package com.qq.reader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.appconfig.Config;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.common.Constant;

public class AppCategoryGotoAllReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Config.UserConfig.setCategoryName(context.getApplicationContext(),
                "全部");
        // The name is stored first, so it is already saved when the follow-up broadcast goes out.
        RelationBootMonitor.sendBroadcast(context, new Intent(Constant.categoryGotoAllAction));

    }
}
