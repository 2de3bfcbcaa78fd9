/*
 * Runs a synchronous GET to a fixed Weixin login endpoint, sending credentials as headers rather
 * than in the URL or body.
 */
package com.qq.reader.common.readertask.protocol.sync;

import com.qq.reader.common.login.define.LoginConfig;
import com.ixlefen.component.businesstask.ordinal.ReaderSyncProtocolTask;

import java.util.HashMap;

public class WeixinUserInfoSyncTask extends ReaderSyncProtocolTask {

    public WeixinUserInfoSyncTask() {
        mUrl = "https://login.example/weixin/login";
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        // Credentials are read from LoginConfig each time the headers are built, so the request
        // carries the currently stored values.
        mHeaders.put("ACCESS_TOKEN", LoginConfig.getLoginKey(getContext()));
        mHeaders.put("OPENID", LoginConfig.getWxOpenId());
        mHeaders.put("REFRESH_TOKEN", LoginConfig.getRefreshToken());
        mHeaders.put("SCOPE", LoginConfig.getWxScope());
        return mHeaders;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
