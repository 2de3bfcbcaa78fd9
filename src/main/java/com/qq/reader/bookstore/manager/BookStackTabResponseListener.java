/*
 * Handles the tab request's network result. A non-empty body with code 0 is parsed into handler
 * via parseTabs and then reported with onSuccess. Any other code, an empty body, bad JSON or a
 * connection error is reported with onFail.
 */
package com.qq.reader.bookstore.manager;

import android.text.TextUtils;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

//实现网络响应回调监听
class BookStackTabResponseListener implements ReaderJSONNetTaskListener {
    /**
     * May be null, in which case results are not reported.
     */
    BookStackTabHandler.OnBookStackLoadCallback callback;
    /**
     * Must be set before a code-0 response arrives, since it is used without a check.
     */
    BookStackTabHandler handler;

    @Override
    public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
        if (this.callback != null) {
            this.callback.onFail();
        }
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long dataLength) {
        // An empty response is reported through onFail.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                //收到响应码为0的时候，解析数据并回调成功
                if (jsonObject.optInt("code") == 0) {
                    // Parsing comes before onSuccess, so the callback already sees the new tabs
                    // through getTabLv1List.
                    this.handler.parseTabs(jsonObject);
                    if (this.callback != null) {
                        this.callback.onSuccess();
                        return;
                    }
                } else if (this.callback != null) {
                    this.callback.onFail();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (this.callback != null) {
                    this.callback.onFail();
                }
            }
        } else if (this.callback != null) {
            this.callback.onFail();
        }
    }
}
