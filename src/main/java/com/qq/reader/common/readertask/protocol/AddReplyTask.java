/*
 * Posts a reply to a comment, choosing the endpoint and parameters from two switches. Ctype 10
 * goes to the book-list reply URL with the raw request text. Other ctypes go to the comment reply
 * URL, with the content passed through CommentUtils.normalizeContent and an optional gid. Reply
 * type 1 also names the replied-to reply and user. The URL and body together form the task key,
 * and login is required.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.utils.comment.CommentUtils;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

public class AddReplyTask extends ReaderProtocolPostGzipJSONTask {
    public AddReplyTask(String bookID, int replyType, String CommentID, String replyId, String replyUserid, String request, long signal, int chapterId,
                        long chapterUUID, int ctype, String treasureId) {
        super();
        // Reply type 1 targets a specific reply, so replyid and replyuid are included. The other
        // branch leaves them out and, for non-book-list comments, sends chapterid instead.
        if (replyType == 1) {
            // For example, replyType 1 with ctype 10 yields ADD_BOOK_LIST_REPLY_URL plus bid,
            // replytype, replyid, replyuid, signal, ctype and commentid, with no chapterUuid or
            // gid.
            if (ctype == 10) {
                mUrl = OldServerUrl.BookListUrl.ADD_BOOK_LIST_REPLY_URL + "bid=" + bookID + "&replytype=" + replyType + "&replyid=" + replyId + "&replyuid=" + replyUserid + "&signal=" + signal
                        + "&ctype=" + ctype + "&commentid=" + CommentID;
                mRequest = wrapJsonData(request);
            } else {
                mUrl = OldServerUrl.ADD_COMMENT_REPLY_URL + "bid=" + bookID + "&replytype=" + replyType + "&commentid=" + CommentID + "&replyid=" + replyId + "&replyuid=" + replyUserid + "&signal="
                        + signal + "&ctype=" + ctype + "&chapterUuid=" + chapterUUID + wrapTreasureId(treasureId);
                mRequest = wrapJsonData(CommentUtils.normalizeContent(request));
            }
        } else {
            if (ctype == 10) {
                mUrl = OldServerUrl.BookListUrl.ADD_BOOK_LIST_REPLY_URL + "bid=" + bookID + "&ctype=" + ctype + "&replytype=" + replyType + "&signal=" + signal
                        + "&commentid=" + CommentID;
                mRequest = wrapJsonData(request);
            } else {
                mUrl = OldServerUrl.ADD_COMMENT_REPLY_URL + "bid=" + bookID + "&replytype=" + replyType + "&commentid=" + CommentID
                        + "&signal=" + signal + "&chapterid=" + chapterId + "&ctype=" + ctype + "&chapterUuid=" + chapterUUID + wrapTreasureId(treasureId);
                mRequest = wrapJsonData(CommentUtils.normalizeContent(request));
            }
        }
        setFailedType(1);
    }

    /**
     * Returns an &gid= parameter for a non-empty treasure id. For null or empty it returns an
     * empty string, which leaves the URL unchanged.
     */
    private String wrapTreasureId(String treasureId) {
        return !TextUtils.isEmpty(treasureId) ? "&gid=" + treasureId : "";
    }


    @Override
    public String generateTaskKey() {
        return mUrl + mRequest;
    }

    @Override
    public boolean isSameKindofTask(ReaderTask task) {
        if (!(task instanceof PostTopicTask)) {
            return false;
        }
        if (mUrl != null && mUrl.equals(((ReaderNetTask) task).getUrl())) {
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
