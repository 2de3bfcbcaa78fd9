package com.ixlefen.ywlogin;

import org.json.JSONObject;

/** The account data of the last successful sign-in, in memory. */
public class YWLoginCache {

    private static final YWLoginCache instance = new YWLoginCache();
    private JSONObject lastLoginData;

    public static YWLoginCache getInstance() {
        return instance;
    }

    public synchronized void interceptData(JSONObject data) {
        lastLoginData = data;
    }

    public synchronized JSONObject getLastLoginData() {
        return lastLoginData;
    }
}
