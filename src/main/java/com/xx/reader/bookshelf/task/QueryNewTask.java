/*
 * Sends caller-supplied content as a JSON POST body to the last-chapter URL. The three overrides
 * set the request method, body and content type that the base task uses.
 */
package com.xx.reader.bookshelf.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryNewTask extends ReaderProtocolJSONTask {


    private String mFollowContent;

    public QueryNewTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String content) {
        super(readerJSONNetTaskListener);
        // Stored unchanged and returned as the request body, so the caller must pass text that is
        // already serialized JSON.
        this.mFollowContent = content;
        this.mUrl = ServerUrl.ReadPage.lastChapterUrl;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestContent() {
        return mFollowContent;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
