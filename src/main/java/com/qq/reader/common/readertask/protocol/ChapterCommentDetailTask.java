/*
 * Loads a page of replies under a chapter comment for a logged-in user, and logs each final
 * failure and each success under event_para_comment_detail after the base reporting.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class ChapterCommentDetailTask extends ReaderProtocolJSONTask {

    /**
     * 章节评论详情
     *
     * @param chapteruuid
     * @param sign
     * @param commentid
     * @param ctype
     * @param bid
     * @param rid
     * @param listener
     */
    public ChapterCommentDetailTask(String chapteruuid, String sign, String commentid, String ctype, String bid,
                                    String rid, int replytype, String cursor, int count, ReaderJSONNetTaskListener listener) {
        super(listener);

        // Parameter and key names differ: chapteruuid goes out as chapterid, sign as chapterUuid,
        // commentid as next, ctype under cytpe, replytype as sort and count as loadmore. No value
        // is encoded, so each must already be query-safe.
        mUrl = OldServerUrl.ParaCommentUrl.CHAPTER_COMMENT_DETAIL_URL + "chapterid=" + chapteruuid + "&chapterUuid=" + sign + "&next="
                + commentid + "&cytpe=" + ctype + "&bid=" + bid + "&rid=" + rid + "&sort=" + replytype + "&cursor="
                + cursor + "&loadmore=" + count;
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isNetworkException, Exception exception) {
        // Super runs first so the base reporting is kept before the extra record.
        super.reportFinallyErrorToRDM(isNetworkException, exception);
        RDM.stat("event_para_comment_detail", false, getTaskExecTime(), 0, null, true, false,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean useCache) {
        super.reportSuccessToRDM(useCache);
        RDM.stat("event_para_comment_detail", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
