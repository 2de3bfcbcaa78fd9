/*
 * Asks a server whether an action of a given type and price is allowed. The constructor builds the
 * request URL by appending type and count query parameters to base. startCheck queues a
 * YoungerModeCheckTask on ReaderTaskHandler, and the JSON reply decides whether onPass,
 * onRestricted or onError fires on the stored callback.
 */
package com.xx.pay.youngermode;

import android.text.TextUtils;

import com.xx.pay.debug.YWPayLogger;
import com.xx.pay.task.YoungerModeCheckTask;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

public class YoungerModeCheckpoint {

    private final String newUrl;

    private final IYoungerModeCallBack mYoungerModeCallBack;

    public YoungerModeCheckpoint(IYoungerModeCallBack mYoungerModeCallBack, final String base, final int type, final long price) {
        this.mYoungerModeCallBack = mYoungerModeCallBack;
        // Base is used as given, so it must already end with "?" or "&". For example, a base
        // ending in "?" with type 2 and price 300 yields base + "type=2&count=300".
        newUrl = base + "type=" + type + "&count=" + price;
    }

    public void startCheck() {
        if (TextUtils.isEmpty(newUrl)) {
            YWPayLogger.logWarning("YoungerModeCheckpoint", "check is null");
            return;
        }

        // Without a callback there is nowhere to report, so no request is sent.
        if (mYoungerModeCallBack == null) {
            YWPayLogger.logWarning("YoungerModeCheckpoint", "mYoungerModeCallBack is null");
            return;
        }

        YoungerModeCheckTask checkTask = new YoungerModeCheckTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                // A connection failure is reported as onError.
                mYoungerModeCallBack.onError();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String data, long contentLength) {
                try {
                    JSONObject response = new JSONObject(data);
                    int code = response.optInt("code");
                    // Only this one code counts as restricted. Any other code, including a missing
                    // one that optInt reads as 0, is treated as a pass.
                    if (code == -99819) {
                        // optString gives an empty string when msg is absent.
                        String msg = response.optString("msg");
                        mYoungerModeCallBack.onRestricted(msg);
                    } else {
                        mYoungerModeCallBack.onPass();
                    }
                } catch (Exception e) {
                    // Reached when the data is not valid JSON. It is also reached when
                    // onRestricted or onPass throws, so onError can follow one of them.
                    mYoungerModeCallBack.onError();
                    YWPayLogger.logWarning("YoungerModeCheckpoint", "check error: " + e.getMessage());
                }
            }
        }, newUrl);

        // The result arrives later through the listener; startCheck itself returns nothing.
        ReaderTaskHandler.getInstance().addTask(checkTask);
    }
}
