package com.ixlefen.pay.core.network;

import org.json.JSONObject;

/** The answer of a pay server request: HTTP status (or -1 without one), body, and the body as JSON. */
public class HttpResp {

    private final int code;
    private final String body;
    private final String errorMessage;
    private JSONObject json;

    public HttpResp(int code, String body, String errorMessage) {
        this.code = code;
        this.body = body;
        this.errorMessage = errorMessage;
        if (body != null) {
            try {
                json = new JSONObject(body);
            } catch (Exception ignored) {
                json = null;
            }
        }
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** 2: from the network (there is no cache). */
    public int getLoadType() {
        return 2;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public boolean isJson() {
        return json != null;
    }

    /** The body as JSON; empty when it was not JSON. */
    public JSONObject getJson() {
        return json != null ? json : new JSONObject();
    }

    public String getBody() {
        return body;
    }
}
