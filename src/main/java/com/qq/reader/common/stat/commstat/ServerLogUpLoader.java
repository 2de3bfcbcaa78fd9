/*
 * Sends the action log that ServerLog appends to, together with the params set through setParams,
 * to the server as one JSON POST. The log is trimmed only after the server answers with code 0.
 * Each upload reads the whole log file at that moment, so lines appended while the request is in
 * flight stay for the next upload. A failed request or any other reply code removes nothing, so
 * the same lines go again next time.
 */
package com.qq.reader.common.stat.commstat;

import android.content.Context;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the action log of ServerLog, with any extra params, to the server, and drops the sent
 * lines once the server took them.
 */
public class ServerLogUpLoader {
    public static final String LOG_UPLOAD_URL = OldServerUrl.SERVER_URL + "log/upload?";

    private final Context context;
    /**
     * Extra top-level fields of the upload body; setParams replaces them all at once.
     */
    private final Map<String, String> params = new HashMap<>();

    public ServerLogUpLoader(Context context) {
        this.context = context;
    }

    public void setParams(Map<String, String> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void upload() {
        upload(true);
    }

    public void uploadLog(boolean enabled) {
        upload(enabled);
    }

    /** Does nothing when reporting is not enabled (the user's privacy choice). */
    public void upload(boolean enabled) {
        if (!enabled) {
            return;
        }
        final String log = ServerLog.readAll();
        // With an empty log but some params, the upload still goes out, with "log" as "".
        if (log.isEmpty() && params.isEmpty()) {
            return;
        }
        final String body;
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            // Put after the params, so a param named "log" is overwritten by the log text.
            json.put("log", log);
            body = json.toString();
        } catch (Exception e) {
            // If the body can't be built, the log stays as it is and is tried again on the next
            // call.
            return;
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                try {
                    if (new JSONObject(data).optInt("code", -1) == 0) {
                        // Drops exactly the characters that were read, e.g. a 120-char log cleared
                        // as 120 leaves any line appended meanwhile in the file.
                        ServerLog.clear(log.length());
                    }
                } catch (Exception ignored) {
                }
            }

            // On a network error nothing is cleared, so the lines stay for the next upload.
            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
            }
        }) {
            @Override
            protected String getRequestContent() {
                return body;
            }

            @Override
            public String getRequestMethod() {
                return "POST";
            }

            @Override
            protected String getContentType() {
                return "application/json";
            }
        };
        task.setUrl(LOG_UPLOAD_URL);
        ReaderTaskHandler.getInstance().addTask(task);
    }
}
