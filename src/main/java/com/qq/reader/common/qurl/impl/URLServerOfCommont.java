/*
 * Opens one comment's detail page for the "detail" action. parserURL returns true as soon as the
 * action matches, even if jumpToDetail cannot parse the ids and only logs, so a bad bid still
 * counts as handled.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;

import java.util.List;
import java.util.Map;

/**
 * "comment/detail?ctype=0&bid=BID&commentid=ID": the detail page of one book comment.
 */
public class URLServerOfCommont extends URLServer {

    private final String detailType = "detail";

    public URLServerOfCommont(Activity activity, String serverAction, String query) {
        super(activity, serverAction, query);
    }

    @Override
    public void initValidActions(List<String> actions) {
        actions.add(detailType);
    }

    @Override
    public boolean parserURL() throws Exception {
        if (detailType.equalsIgnoreCase(getServerAction())) {
            jumpToDetail();
            return true;
        }
        return false;
    }

    private void jumpToDetail() {
        Map<String, String> params = getParameterMap();
        try {
            // bid must be a whole number. If it is missing or not numeric, parseLong throws, the
            // exception is caught below, and no page opens.
            long bookId = Long.parseLong(params.get("bid"));
            String commentId = params.get("commentid");
            int ctype = 0;
            // ctype defaults to 0 when absent. A ctype that is present but not numeric throws and
            // skips the jump, the same as a bad bid.
            if (params.get("ctype") != null) {
                ctype = Integer.parseInt(params.get("ctype"));
            }
            JumpActivityUtil.goCommentDetail(getActivity(), bookId, commentId, ctype, null, 2, 20, false, 0,
                    getJumpParameter());
        } catch (Exception e) {
            Logger.e("URLServerOfCommont", e.getMessage());
        }
    }
}
