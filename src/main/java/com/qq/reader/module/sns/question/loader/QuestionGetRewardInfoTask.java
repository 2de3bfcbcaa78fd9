/*
 * Builds a GET request for the reward information of one question by joining the old server base
 * URL, the reward info path and the question id into mUrl; the parent task reports the JSON reply
 * to the listener.
 */
package com.qq.reader.module.sns.question.loader;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QuestionGetRewardInfoTask extends ReaderProtocolJSONTask {
    public QuestionGetRewardInfoTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String str) {
        super(readerJSONNetTaskListener);
        this.mUrl = OldServerUrl.serverUrl + "nativepage/aqa/reward/info?questionId=" + str;
    }

    /**
     * Sends the request as GET, with the question id in the query string.
     */
    @Override // com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
    public String getRequestMethod() {
        return "GET";
    }
}
