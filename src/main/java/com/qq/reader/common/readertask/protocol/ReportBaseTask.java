/*
 * Sends a report as a JSON POST body built from a Bundle. Bundle keys are renamed to the server's
 * field names. Optional keys are copied only when present, so absent fields are left out of the
 * body instead of being sent with default values.
 */
package com.qq.reader.common.readertask.protocol;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

public class ReportBaseTask extends ReaderProtocolJSONTask {
    private Bundle mBundle;

    public ReportBaseTask(Bundle bundle, ReaderJSONNetTaskListener listener) {
        super(listener);
        // A null bundle becomes an empty one, so the body then carries only reportType 0 and an
        // empty reason.
        mBundle = bundle == null ? new Bundle() : bundle;
        // The URL ends in ? with no parameters because all data travels in the body.
        mUrl = OldServerUrl.COMMON_BASE_URL + "report/add?";
        setFailedType(1, 1);
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getRequestContent() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mBundle != null) {
                // reportType is always sent and falls back to 0 when rtype is missing.
                jsonObject.put("reportType", mBundle.getInt("rtype", 0));

                if (mBundle.containsKey("booktype")) {
                    jsonObject.put("bookType", mBundle.getInt("booktype", 0));
                }

                if (mBundle.containsKey("bid")) {
                    jsonObject.put("bid", mBundle.getLong("bid", -1));
                }

                if (mBundle.containsKey("cid")) {
                    jsonObject.put("cid", mBundle.getLong("cid", -1));
                }

                if (mBundle.containsKey("ruin")) {
                    jsonObject.put("reportUin", mBundle.getLong("ruin", -1));
                }

                if (mBundle.containsKey("desc")) {
                    jsonObject.put("desc", mBundle.getString("desc", ""));
                }

                if (mBundle.containsKey("reason_type")) {
                    jsonObject.put("reasonType", mBundle.getInt("reason_type", 0));
                }

                if (mBundle.containsKey("comment_id")) {
                    String commentId = mBundle.getString("comment_id", "");
                    // An empty comment_id is dropped instead of being sent as an empty string.
                    if (!TextUtils.isEmpty(commentId)) {
                        jsonObject.put("commentId", commentId);
                    }
                }
                // reason is always sent, as an empty string when it is absent.
                jsonObject.put("reason", mBundle.getString("reason", ""));
            }
        } catch (Exception e) {
            // A JSON error stops adding fields, but the fields built so far are still returned.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
