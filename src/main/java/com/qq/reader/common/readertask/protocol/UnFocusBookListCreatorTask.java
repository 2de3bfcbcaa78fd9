/*
 * Unfollows a book-list creator, who is identified by uin and sent as the creatorUin query
 * parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 取消关注booklist作者
 */
public class UnFocusBookListCreatorTask extends ReaderProtocolJSONTask {

    public UnFocusBookListCreatorTask(ReaderJSONNetTaskListener listener, String uin) {
        super(listener);
        // The uin string is concatenated directly onto the base URL.
        mUrl = OldServerUrl.BASE_URL + "unFocusCreator?creatorUin=" + uin;
    }
}
