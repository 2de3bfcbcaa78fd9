/*
 * Accepts any action, or none, because both overrides return true; whether anything opens depends
 * only on the url parameter.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.net.URLDecoder;
import java.util.List;

/**
 * "webpage/ACTION?url=ENCODED": opens the (URL-encoded) address in the app's web screen.
 */
public class URLServerOfWebPage extends URLServer {

    public URLServerOfWebPage(Activity activity, String serverAction, String query) {
        super(activity, serverAction, query);
    }

    @Override
    public void initValidActions(List<String> actions) {
    }

    @Override
    public boolean isAnyActionAccepted() {
        return true;
    }

    @Override
    public boolean isEmptyPathAllowed() {
        return true;
    }

    @Override
    public boolean parserURL() throws Exception {
        String url = getParameterMap().get("url");
        // A missing url returns false. Otherwise the url is decoded once, so "x%2Fy" becomes
        // "x/y", and a malformed escape throws out of parserURL.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return JumpActivityUtil.openWebPage(getActivity(), URLDecoder.decode(url, "utf-8"), getJumpParameter());
    }
}
