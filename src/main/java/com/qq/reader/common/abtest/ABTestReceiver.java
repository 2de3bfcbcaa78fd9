/*
 * Reacts to a broadcast by requesting A/B test configuration from the ABTest SDK, unless A/B
 * testing is switched off in Config. The request carries the logged-in user id when there is one,
 * plus user property, device ids, app credentials, version and channel. On success, the SDK's
 * report string is added under "abtest" to the application's shared extra parameters. That map is
 * then handed to Beacon reporting, so later reports carry the assigned variants.
 */
package com.qq.reader.common.abtest;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.abtest_sdk.ABTest;
import com.qq.reader.abtest_sdk.task.BaseTask;
import com.qq.reader.abtest_sdk.task.BaseTaskListener;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.receiver.BaseBroadcastReceiver;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.tencent.beacon.event.open.BeaconReport;
import com.xx.reader.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * abTest的广播接收器
 */
public class ABTestReceiver extends BaseBroadcastReceiver
{
    @Override
    public void handleReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        if(!Config.isAbTestEnabled()){
            //关闭了abtest直接返回
            return;
        }
        HashMap<String, String> map = new HashMap<>(7);
        // guid is empty for a logged-out user, and the "guid" key is then left out of the request.
        String guid = LoginManager.isLogin() ? LoginManager.getLoginUser().getUin() : "";
        String property = String.valueOf(Config.UserConfig.getUserProperty(ReaderApplication.getApplicationImp()));
        String qimei = CommonConfig.SysConfig.getQimei(ReaderApplication.getApplicationImp());
        String qimeinew = CommonConfig.SysConfig.getQimeiNew(ReaderApplication.getApplicationImp());
        if (!TextUtils.isEmpty(guid)) {
            map.put("guid", LoginManager.getLoginUser().getUin());
        }
        map.put("property",property);
        map.put("qimei",qimei);
        map.put("qrsn_new",qimeinew);
        map.put("appId", "YOUR_APP_ID");
        map.put("appKey", "YOUR_APP_KEY");
        map.put("version", "xxreader_2.3.15.888_android");
        map.put("channel", ChannelUtil.getChannel(ReaderApplication.getApplicationImp()));
        // The request is asynchronous; the listener runs when the SDK finishes.
        ABTest.getInstance().requestConfig(map,new BaseTaskListener<JSONObject>() {
            @Override
            public void onSuccess(BaseTask task, JSONObject data) {
                //获取数据成功
                //设置abtest到beacon上报中
                Map<String, String> mDtAdditionalInfo = ReaderApplication.getInstance().mDtAdditionalInfo;
                if (mDtAdditionalInfo != null) {
                    mDtAdditionalInfo.put("abtest", ABTest.getInstance().getReportString());
                    BeaconReport.getInstance().setAdditionalParams(mDtAdditionalInfo);
                }
            }

            // A failed request leaves the Beacon parameters as they were.
            @Override
            public void onFailure(BaseTask task, Exception e) {

            }
        });
    }
}
