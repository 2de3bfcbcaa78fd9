/*
 * Unfollows an author by sending the author id and a fixed platform value of 3 as query
 * parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 取消关注
 */
public class UnFocusAuthorTask extends ReaderProtocolJSONTask {

    public UnFocusAuthorTask(ReaderJSONNetTaskListener listener, String authorId) {
        super(listener);
        // authorId is appended as given, without encoding.
        mUrl = OldServerUrl.BASE_URL + "unfocusManito?authorId=" + authorId + "&platform=3";
    }
}
