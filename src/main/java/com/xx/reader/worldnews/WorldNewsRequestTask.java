/*
 * Fetches world news from the server for an optional book and a query time, and reports the parsed
 * result or an error code to the callback. The request is queued on the shared task handler, so
 * results arrive through the listener and not through a return value.
 */
package com.xx.reader.worldnews;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;
import com.ixlefen.reader.zebra.utils.GSONUtil;

import java.lang.reflect.Type;

public class WorldNewsRequestTask implements CloudService<CloudDataCompose<WorldNewsCloudEntity>> {

    @Override
    public void request(String cbid, String queryTime, final TaskCallback<CloudDataCompose<WorldNewsCloudEntity>> callback) {
        ReaderNetTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // Connection errors and a null body both report empty code and message, which sets
                // them apart from server errors.
                callback.onError("", "");
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String responseData, long netDataLength) {
                if (responseData == null) {
                    Log.d("WorldNewsRequestTask","onConnectionRecieveData failed");
                    callback.onError("", "");
                    return;
                }
                // TypeToken keeps the nested generic type, which Gson needs to build the wrapper's
                // data as WorldNewsCloudEntity items.
                Type type = new TypeToken<CloudResultWrapper<CloudDataCompose<WorldNewsCloudEntity>>>() {
                }.getType();
                CloudResultWrapper<CloudDataCompose<WorldNewsCloudEntity>> wrapper =
                        (CloudResultWrapper<CloudDataCompose<WorldNewsCloudEntity>>) GSONUtil.fromJson(responseData, type);
                // Only the code "0" means success; any other code goes to onError with the
                // server's message.
                if ("0".equals(wrapper.getCode())) {
                    callback.onSuccess(wrapper.getData());
                } else {
                    callback.onError(wrapper.getCode(), wrapper.getMsg());
                }
            }
        });
        // queryTime is always sent, and cbid only when non-null, e.g. "?queryTime=t&cbid=123", or
        // just "?queryTime=t".
        String queryStr = "?queryTime=" + queryTime;
        if (cbid != null){
            queryStr += "&cbid="+cbid;
        }
        task.setUrl(ServerUrl.WorldNews.worldMsgUrl+queryStr);
        ReaderTaskHandler.getInstance().addTask(task);

    }
}
