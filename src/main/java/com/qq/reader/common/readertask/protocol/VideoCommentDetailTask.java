/*
 * Requests video comment details, appending each argument as a query parameter, requires login,
 * and reports every success and final failure to RDM under event_video_comment_detail.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

/**
 * 视频评论详情接口
 */
public class VideoCommentDetailTask extends ReaderProtocolJSONTask {

    public VideoCommentDetailTask(String videoId, String next, String cytpe, String rid, int sort, String cursor, int loadmore, ReaderJSONNetTaskListener listener) {
        super(listener);
        // Values are concatenated without URL encoding, so strings containing & or = would alter
        // the query. sort and loadmore are ints written in decimal.
        mUrl = OldServerUrl.SERVER_URL + "video/comment/detail?" + "videoId=" + videoId + "&" + "next=" + next
                + "&" + "cytpe=" + cytpe + "&" + "rid=" + rid + "&" + "sort=" + sort + "&" + "cursor=" + cursor + "&" + "loadmore=" + loadmore;
    }

    /**
     * Pure delegation; the test-server choice and the versioned URL both come from the superclass.
     */
    @Override
    public boolean isTestServerEnvironment(){
        return super.isTestServerEnvironment();
    }

    @Override
    public String getCustomVersionUrl(String currUrl) {
        return super.getCustomVersionUrl(currUrl);
    }

    /**
     * Returning true marks this request as needing a logged-in user.
     */
    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isServerError, Exception exception) {
        super.reportFinallyErrorToRDM(isServerError, exception);
        // Runs after the superclass report and sends the same event with a false success flag and
        // the task's execution time.
        RDM.stat("event_video_comment_detail", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());

    }

    @Override
    protected void reportSuccessToRDM(boolean isFirstRequest) {
        super.reportSuccessToRDM(isFirstRequest);
        // The success counterpart: same event, true flag, and the task's execution time.
        RDM.stat("event_video_comment_detail", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());

    }
}
