/*
 * Opens the VIP screen for the "open" action and reports true once goOpenVip has been called.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

/**
 * "vip/open?paySource=X": the VIP purchase screen; the pay source names the entry.
 */
public class URLServerOfVip extends URLServer {

    private final String openType = "open";

    public URLServerOfVip(Activity activity, String serverAction, String query) {
        super(activity, serverAction, query);
    }

    @Override
    public void initValidActions(List<String> actions) {
        actions.add(openType);
    }

    @Override
    public boolean parserURL() throws Exception {
        if (openType.equalsIgnoreCase(getServerAction())) {
            // paySource is passed raw and is null when the query lacks it.
            JumpActivityUtil.goOpenVip(getActivity(), getParameterMap().get("paySource"));
            return true;
        }
        return false;
    }
}
