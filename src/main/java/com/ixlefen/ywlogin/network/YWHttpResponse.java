/*
 * Parses the body once, in the constructor, into the server's business code, message and data;
 * callers test the business code, not the HTTP status. The two setters only attach extra facts to
 * a response that has already been parsed.
 */
package com.ixlefen.ywlogin.network;

import org.json.JSONObject;

/**
 * The answer of a sign-in request: the HTTP status and body, and the server's {"code", "msg",
 * "data"} in it. A failed request has code -1 (network) or -2 (not JSON).
 */
public class YWHttpResponse {

    public static final int CODE_NETWORK_ERROR = -1;
    public static final int CODE_PARSE_ERROR = -2;

    private final int httpCode;
    private final String body;
    private int businessCode;
    private String businessMsg;
    private JSONObject businessData;
    private String lastActionUrl;
    private boolean sliderVerLogin;

    public YWHttpResponse(int httpCode, String body) {
        this.httpCode = httpCode;
        this.body = body;
        // A null body, which YWHttp passes when the call threw, counts as a network error whatever
        // httpCode holds.
        if (body == null) {
            businessCode = CODE_NETWORK_ERROR;
            businessMsg = "network error";
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // Valid JSON without a "code" field also counts as a parse error: for example,
            // {"msg":"x"} gives -2 with the message "x".
            businessCode = json.optInt("code", CODE_PARSE_ERROR);
            businessMsg = json.optString("msg");
            businessData = json.optJSONObject("data");
        } catch (Exception e) {
            businessCode = CODE_PARSE_ERROR;
            businessMsg = "bad response";
        }
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBody() {
        return body;
    }

    /**
     * Only business code 0 counts as success, and the HTTP status is not checked, so a 500
     * response with {"code":0} still counts as success.
     */
    public boolean isSuccess() {
        return businessCode == 0;
    }

    public int getBusinessCode() {
        return businessCode;
    }

    public String getBusinessMsg() {
        return businessMsg;
    }

    /** The "data" object; empty when the answer had none. */
    public JSONObject getBusinessData() {
        // When there is no "data", each call returns a fresh empty object, so anything written
        // into it is lost.
        return businessData != null ? businessData : new JSONObject();
    }

    public String getLastActionUrl() {
        return lastActionUrl;
    }

    public void setLastActionUrl(String lastActionUrl) {
        this.lastActionUrl = lastActionUrl;
    }

    public boolean isSliderVerLogin() {
        return sliderVerLogin;
    }

    public void setSliderVerLogin(boolean sliderVerLogin) {
        this.sliderVerLogin = sliderVerLogin;
    }
}
