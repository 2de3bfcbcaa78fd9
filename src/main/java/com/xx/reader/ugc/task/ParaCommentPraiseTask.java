package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 段评点赞
 */

public class ParaCommentPraiseTask extends ReaderProtocolJSONTask {
    /**
     * All values travel in the query string. operateType is sent exactly as the caller passes it.
     */
    public ParaCommentPraiseTask(String cbid, String ugcId, int operateType, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        mUrl = ServerUrl.ParamComment.interactUgcUrl + "?cbid=" + cbid + "&ugcId=" + ugcId + "&operateType=" + operateType;
    }
}
