package com.qq.reader.common.push.pushAction;

import android.content.Context;

import com.qq.reader.cservice.cloud.CloudActionManager;
import com.qq.reader.cservice.cloud.action.CloudUpdateListAction;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

/**
 * The push's sync message (type 1000 of the older socket push): the cloud shelf changed, so the
 * shelf list is asked for from the cloud again (CloudActionManager's list update, which merges it
 * into the local shelf).
 */
public class SyncAction extends MsgAction {

    public SyncAction(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(JSONObject jSONObject) {
        CloudActionManager.getInstance(ReaderApplication.getApplicationImp())
                .addCloudSyncTask(new CloudUpdateListAction(System.currentTimeMillis()), true, null);
    }
}
