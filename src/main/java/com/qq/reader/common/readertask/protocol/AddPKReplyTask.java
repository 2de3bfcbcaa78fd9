/*
 * Posts a reply to a PK-type comment on the comment reply endpoint. It builds the same kind of
 * query URL as the chapter reply task, but with a pk flag in place of the chapter fields. The
 * wrapped JSON request is sent as a POST body, and login is required.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.ixlefen.component.task.ReaderTask;

public class AddPKReplyTask extends ReaderProtocolPostGzipJSONTask {
    public AddPKReplyTask(String BookID, int replyType, String CommentID, String replyId, String replyUserid, String request, String signal, int ctype, int pk) {
        super();
        mUrl = OldServerUrl.ADD_COMMENT_REPLY_URL + "bid=" + BookID + "&replytype=" + replyType + "&commentid=" + CommentID + "&signal=" + signal + "&ctype=" + ctype+ "&pk=" + pk;
        // Reply type 1 adds the replied-to reply id and user id. Other types address only the
        // comment itself.
        if (replyType == 1) {
            mUrl = mUrl + "&replyid=" + replyId + "&replyuid=" + replyUserid;
        }
        mRequest = wrapJsonData(request);
        setFailedType(1);
    }


    @Override
    public String generateTaskKey() {
        return mUrl + mRequest;
    }

    @Override
    public boolean isSameKindofTask(ReaderTask task) {
        // Returns true only for a PostTopicTask whose URL is identical to this task's URL.
        if (!(task instanceof PostTopicTask)) {
            return false;
        }
        if (mUrl != null && mUrl.equals(((PostTopicTask) task).getUrl())) {
            return true;
        }
        return false;
    }

    public void setRequest(String request) {
        mRequest = request;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
