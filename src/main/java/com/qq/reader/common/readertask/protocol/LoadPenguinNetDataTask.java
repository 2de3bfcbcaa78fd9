/*
 * Loads a Penguin page from the network and unwraps the response before the base class handles it:
 * onConnectionRecieveData keeps only the recBook object from a reply whose code is 0 and forwards
 * that. The private loadLocalData fills the page from bundled JSON, but loadData itself only calls
 * tryDownloadPage.
 */
package com.qq.reader.common.readertask.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadPenguinNetDataTask extends LoadNativePageDataTask {

    public LoadPenguinNetDataTask(Context context, NativeBasePage page) {
        super(context, page);
    }

    private void loadLocalData() {
        Bundle bundle = mPage.getArguments();
        if(bundle == null){
            return;
        }
        // No empty check is made here, so a missing key gives "" and new JSONObject("") throws;
        // the exception is caught and printed, and the page is not refreshed.
        String localJson = bundle.getString("LOCAL_STORE_IN_JSON", "");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(localJson);
            mPage.refreshJson(jsonObject);
            mPage.setPageLimit(1002);
            if (mActivityHandler != null) {
                Message msg = Message.obtain();
                msg.what = 500000;
                msg.obj = mPage;
                mActivityHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadData() {
        tryDownloadPage();
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String data, long oData) {
        String json;
        try{
            JSONObject jsonObject = new JSONObject(data);
            // A nonzero code returns early without calling super, so the base class never sees
            // that response; a missing code reads as 0 and passes.
            if (jsonObject.optInt("code") != 0) {
                return;
            }
            // For a reply of the form {"code":0,"recBook":{...}}, only the inner recBook object is
            // forwarded as the data string.
            json = jsonObject.optJSONObject("recBook").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // When data is not valid JSON it is forwarded unchanged, and the base class handles
            // it.
            json = data;
        }
        super.onConnectionRecieveData(task, json, oData);
    }
}
