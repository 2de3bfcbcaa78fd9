/*
 * Requests payment of a reward on a question by building the pay URL from the base server URL,
 * question id, reward id and author id; the task is sent as GET and the listener gets the JSON
 * reply.
 */
package com.qq.reader.module.sns.question.loader;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QuestionSendRewardTask extends ReaderProtocolJSONTask {
    public QuestionSendRewardTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String str, int i, long j) {
        super(readerJSONNetTaskListener);
        // Parameters are appended in the fixed order questionId, rewardId, authorId, so "q1", 3,
        // 42 give ...reward/pay?questionId=q1&rewardId=3&authorId=42.
        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.serverUrl);
        sb.append("nativepage/aqa/reward/pay?questionId=");
        sb.append(str);
        sb.append("&rewardId=");
        sb.append(i);
        sb.append("&authorId=");
        sb.append(j);
        this.mUrl = sb.toString();
    }

    @Override // com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
    public String getRequestMethod() {
        return "GET";
    }
}
