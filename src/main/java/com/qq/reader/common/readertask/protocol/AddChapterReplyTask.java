/*
 * Posts a reply to a chapter paragraph comment. The constructor builds a query-string URL from the
 * book, comment and chapter identifiers and stores the reply text, wrapped as JSON, as the gzip
 * POST body. The URL plus the body also serves as the task key, and the task needs a logged-in
 * user.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.ixlefen.component.task.ReaderTask;

public class AddChapterReplyTask extends ReaderProtocolPostGzipJSONTask {
    public AddChapterReplyTask(String bookID, int replyType, String commentID, String replyId, String replyUserid, String request, String signal, int chapterId, long chapterUUID, int ctype, int unionType) {
        super();
        mUrl = OldServerUrl.BASE_URL + "chapterParaComment/addCommentNote?bid=" + bookID + "&replytype=" + replyType + "&commentid=" + commentID + "&signal=" + signal + "&chapterid=" + chapterId + "&chapterUuid=" + chapterUUID + "&ctype=" + ctype + "&unionType=" + unionType;
        // Only reply type 1 names a target, adding replyid and replyuid. For example, type 0 ends
        // the URL at unionType.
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
        // Only a PostTopicTask whose URL equals this one's counts as the same kind. Any other task
        // type returns false.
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
    public boolean isNeedLogin() {
        return true;
    }
}
