/*
 * Routes topic links by action, matched ignoring case. "detail" opens the topic detail page and
 * "replylist" opens a reply list, both fed from query parameters. Any other action makes parserURL
 * return false without navigating.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

public class URLServerOfTopic extends URLServer {

    //详情页或者回复列表页
    private final String detailType = "detail";
    private final String replyListType = "replylist";


    public URLServerOfTopic(Activity activity, String from, String from2) {
        super(activity, from, from2);
    }

    @Override
    public void initValidActions(List<String> list) {
        list.add(detailType);
        list.add(replyListType);
    }


    /**
     * Returns without navigating when there is no parameter map. The jump parameters also carry
     * the full link through setQurl.
     */
    public void jumpToDetail() {
        if (getParameterMap() == null) return;
        String topicId = getParameterMap().get("tid");
        String topicTitle = getParameterMap().get("ctype");
        String plateId = getParameterMap().get("itemid");
        String algoInfo = getParameterMap().get("alg");

        JumpActivityUtil.goTopicDetail(getBindActivity(), topicId, topicTitle, plateId,
                algoInfo, getJumpActivityParameter().setQurl(getUrl())
        );
    }


    public void jumpToReplyList() {
        if (getParameterMap() == null) return;
        // The same tid and ctype keys used by the detail page are read here as the review id and
        // the reply id.
        String reviewId = getParameterMap().get("tid");
        String replyId = getParameterMap().get("ctype");

        JumpActivityUtil.goTopicReplyList(getBindActivity(), reviewId, replyId, getJumpActivityParameter());
    }


    @Override
    public boolean parserURL() throws Exception {
        String action = getServerAction();
        // equalsIgnoreCase returns false for a null action, so a missing action falls through to
        // false.
        if (detailType.equalsIgnoreCase(action)) {
            jumpToDetail();
            return true;
        } else if (replyListType.equalsIgnoreCase(action)) {
            jumpToReplyList();
            return true;
        }
        return false;
    }
}
