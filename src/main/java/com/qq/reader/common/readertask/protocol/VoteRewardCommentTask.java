package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.net.URLEncoder;

public class VoteRewardCommentTask extends ReaderProtocolJSONTask {
    public VoteRewardCommentTask(long j, String str, String str2, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        // Only content is encoded, using URLEncoder's platform-default-charset form; bid and cid
        // go in as given.
        this.mUrl = OldServerUrl.REWARD_SERVER_URL + "reward/comment?bid=" + j + "&cid=" + str + "&content=" + URLEncoder.encode(str2);
    }
}
