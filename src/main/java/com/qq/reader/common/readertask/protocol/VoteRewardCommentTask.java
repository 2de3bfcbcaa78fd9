/*
 * Posts a reward comment for a book and chapter id, with the comment text URL-encoded in the
 * query.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.net.URLEncoder;

public class VoteRewardCommentTask extends ReaderProtocolJSONTask {
    public VoteRewardCommentTask(long bookId, String cid, String content, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        // bookId and cid are appended as-is. The one-argument URLEncoder.encode uses the platform
        // default charset rather than a named one.
        this.mUrl = OldServerUrl.REWARD_SERVER_URL + "reward/comment?bid=" + bookId + "&cid=" + cid + "&content=" + URLEncoder.encode(content);
    }
}
