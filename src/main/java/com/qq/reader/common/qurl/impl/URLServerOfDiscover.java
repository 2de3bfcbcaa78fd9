/*
 * Opens the comment zone for the single "commentzone" action, with no arguments taken from the
 * query. parserURL reports whatever goCommentZone returns.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

/**
 * "discover/commentzone": the discovery page's comment zone (the book comment square).
 */
public class URLServerOfDiscover extends URLServer {

    private final String commentZoneType = "commentzone";

    public URLServerOfDiscover(Activity activity, String serverAction, String query) {
        super(activity, serverAction, query);
    }

    @Override
    public void initValidActions(List<String> actions) {
        actions.add(commentZoneType);
    }

    @Override
    public boolean parserURL() throws Exception {
        // Only the action is checked; every query parameter is ignored.
        if (commentZoneType.equalsIgnoreCase(getServerAction())) {
            return JumpActivityUtil.goCommentZone(getActivity(), null, getJumpParameter());
        }
        return false;
    }
}
