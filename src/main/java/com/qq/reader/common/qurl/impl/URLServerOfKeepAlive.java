/*
 * Opens the keep-alive request page for any action. No action names are registered and
 * isAnyActionAccepted returns true; parserURL jumps with the jump parameters and returns true
 * without reading the action or the URL parameters.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

/**
 * <pre>
 *
 *     desc   :保活页跳转
 * </pre>
 */
public class URLServerOfKeepAlive extends URLServer {

    public URLServerOfKeepAlive(Activity context, String url, String title) {
        super(context, url, title);
    }

    @Override
    public boolean isAnyActionAccepted() {
        return true;
    }

    @Override
    public void initValidActions(List<String> pageNameList) {

    }

    @Override
    public boolean parserURL() throws Exception {
        //跳转保活申请页
        JumpActivityUtil.goKeepAlive(getActivity(), getJumpParameter());
        return true;
    }

}
