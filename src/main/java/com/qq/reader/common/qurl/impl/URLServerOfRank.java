/*
 * Opens the rank page for any action. initValidActions stays empty because isValidAction returns
 * true from isAnyActionAccepted before it reads the list.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

/**
 * "rank/ACTION?actionTag=TAG&actionId=ID&title=NAME": the rank page of the given rank.
 */
public class URLServerOfRank extends URLServer {

    public URLServerOfRank(Activity activity, String serverAction, String query) {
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
    public boolean parserURL() throws Exception {
        Map<String, String> params = getParameterMap();
        // The action is not passed on; the rank is chosen by actionTag, actionId and title alone,
        // each of which is null when absent.
        return JumpActivityUtil.goRankPage(getActivity(), params.get("actionTag"), params.get("actionId"),
                params.get("title"), getJumpParameter());
    }
}
