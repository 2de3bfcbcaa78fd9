/*
 * Sends an agree action for a question as a GET request whose query string holds the question id
 * and the author id; the parent task runs it and passes the JSON reply to the listener.
 */
package com.qq.reader.module.sns.question.loader;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QuestionSendAgreeTask extends ReaderProtocolJSONTask {
    public QuestionSendAgreeTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String str, long j) {
        super(readerJSONNetTaskListener);
        // The long author id is appended in decimal, e.g. question "q1" and author 42 give
        // ...agree?questionId=q1&authorId=42.
        this.mUrl = OldServerUrl.serverUrl + "nativepage/aqa/agree?questionId=" + str + "&authorId=" + j;
    }

    @Override // com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
    public String getRequestMethod() {
        return "GET";
    }
}
