/*
 * Handles a URL whose server name is chapterCommentDetail, matched case-insensitively. It
 * registers that name as a valid action and, when parsing, reads the chapter comment query
 * parameters.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;

import java.util.List;

public class URLServerOfChapterComment extends URLServer {
    private final String chapterCommentServer = "chapterCommentDetail";

    public URLServerOfChapterComment( Activity activity, String host, String uri) {
        super(activity, host, uri);
    }

    @Override
    public void initValidActions(List<String> collectHosts) {
        // Same literal that parserURL compares against.
        collectHosts.add("chapterCommentDetail");
    }

    @Override
    public boolean parserURL() throws Exception {
        String host = getServerName();
        // Case is ignored, so "CHAPTERCOMMENTDETAIL" also matches. Any other server name returns
        // false.
        if (!"chapterCommentDetail".equalsIgnoreCase(host)) {
            return false;
        }
        // A null parameter map skips the reads, and the URL is still accepted with true.
        if (getParameterMap() != null) {
        	String bookId = getParameterMap().get("bookId");
        	String chapterId = getParameterMap().get("chapterId");
            String chapterUUId = getParameterMap().get("chapterUUId");
            String replyId = getParameterMap().get("replyId");
            String commentId = getParameterMap().get("commentId");
            String index = getParameterMap().get("index");
            String next = getParameterMap().get("next");
            String ctype = getParameterMap().get("ctype");
        }
        return true;
    }

}
