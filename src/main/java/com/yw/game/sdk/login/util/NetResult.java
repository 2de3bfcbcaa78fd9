package com.yw.game.sdk.login.util;

import org.json.JSONObject;

/**
 * A login-server answer: its code, message and data.
 */
public class NetResult {
    public int code;
    public String message;
    public JSONObject data;

    public boolean isSuccess() {
        return code == 0;
    }
}
