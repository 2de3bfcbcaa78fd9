/*
 * Request task that fetches one book's card state and reports the response's cardCornerSign value,
 * as an int, to a KapaiStateCallback.
 */
package com.qq.reader.module.kapai.task;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryThisBookKapaiStateTask extends ReaderProtocolJSONTask {

    private KapaiStateCallback mCallBack;

    public QueryThisBookKapaiStateTask(String bookId, KapaiStateCallback callback) {
        mCallBack = callback;
        mUrl = AppUrlConfig.queryThisBookKapaiStateUrl + bookId;
        // The listener reads mCallBack when the response arrives, not at construction, so a
        // callback set later through setCallBack replaces the one passed here.
        registerNetTaskListener(new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String data, long l) {
                try {
                    JSONObject jo = new JSONObject(data);
                    // optInt yields 0 when the key is absent or not a number, so callers receive 0
                    // for such responses; JSON that fails to parse reaches no callback.
                    int cardCornerSign = jo.optInt("cardCornerSign");
                    if (mCallBack != null) {
                        mCallBack.onStateReceived(cardCornerSign);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exp) {

            }
        });
    }

    public void setCallBack(KapaiStateCallback callBack) {
        mCallBack = callBack;
    }

    public interface KapaiStateCallback {
        void onStateReceived(int state);
    }

}
