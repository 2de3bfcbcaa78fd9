/*
 * Deletes a paragraph comment by appending cbid and ugcId to the delete URL. No body, method or
 * content type is set here, so those come from ReaderProtocolJSONTask.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 删除段评
 */

public class ParaCommentDeleteTask extends ReaderProtocolJSONTask {

    /**
     * No '?' is added here, so the query starts right after ServerUrl.ParamComment.deleteReviewUrl.
     */
    public ParaCommentDeleteTask(String cbid, String ugcId, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        mUrl = ServerUrl.ParamComment.deleteReviewUrl+"cbid=" + cbid + "&ugcId=" + ugcId;
    }
}
