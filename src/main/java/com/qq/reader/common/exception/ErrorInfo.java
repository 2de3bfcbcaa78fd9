package com.qq.reader.common.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One error the user met (for example a book that failed to open): what was shown, when, where
 * it came from and for which user. ErrorReporter uploads it as JSON.
 */
public class ErrorInfo {
    private String message = "";
    private long time;
    private String source = "";
    private String userId = "";
    private String detail = "";
    private String remark = "";

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
            json.put("time", time);
            json.put("source", source);
            json.put("userId", userId);
            json.put("detail", detail);
            json.put("remark", remark);
        } catch (JSONException e) {
            // the keys are plain strings; put fails only on NaN numbers, which none of these are
        }
        return json;
    }
}
