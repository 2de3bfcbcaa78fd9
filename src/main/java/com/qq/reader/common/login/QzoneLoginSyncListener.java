/*
 * Network listener that parses a response body as JSON and reads a usid string and an is_vip
 * integer from it. Connection errors are ignored.
 */
package com.qq.reader.common.login;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

class QzoneLoginSyncListener implements ReaderJSONNetTaskListener {
    QzoneLoginSyncListener() {
    }

    public void onConnectionError(ReaderProtocolTask task, Exception ex) {
    }

    public void onConnectionRecieveData(ReaderProtocolTask task, String result, long rspSize) {
        try {
            JSONObject root = new JSONObject(result);
            // A missing key, a wrong type or a malformed body throws here. The exception is caught
            // and its stack trace printed, so nothing propagates.
            root.getString("usid");
            root.getInt("is_vip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
