/*
 * Shows the report menu for a comment or a reply. showReportFromBundle reads CTYPE, COMMENT_ID,
 * REPLY_ID and BID from a Bundle. It maps the content type and the reply flag to an rtype through
 * LinearMenuOfReportContans.mapReasonCode, then hands off to showReport. showReport builds the
 * menu's parameter Bundle and opens a LinearMenuOfReport dialog. One shared instance is created
 * lazily by getInstance.
 */
package com.qq.reader.module.sns.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.linearmenu.LinearMenuOfReport;
import com.qq.reader.view.linearmenu.LinearMenuOfReportContans;

/**
 * 弹出评论、回复举报菜单
 */
public class CommentReportHelper {
    /**
     * The shared instance, created on the first getInstance call. It holds no other state.
     */
    private static CommentReportHelper instance;

    public static CommentReportHelper getInstance() {
        if (instance == null) {
            instance = new CommentReportHelper();
        }
        return instance;
    }

    /**
     * Does nothing when the activity is null. rtype picks booktype: 1 or 2 gives 1, 3 or 4 gives
     * 3, and any other rtype leaves booktype out of the Bundle.
     */
    public void showReport(Activity fromActivity, int rtype, String commentId, long bid) {
        if (fromActivity == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("comment_id", commentId);
        parameters.putInt("rtype", rtype);
        if (rtype == 1 || rtype == 2) {
            parameters.putInt("booktype", 1);
        } else if (rtype == 3 || rtype == 4) {
            parameters.putInt("booktype", 3);
        }
        // The bid key is added only when bid is positive, so the 0 left by an unparseable BID
        // omits it.
        if (bid > 0) {
            parameters.putLong("bid", bid);
        }

        // Each call builds a new dialog, passing the literal 103 along with the parameters.
        BaseDialog linearmenu = new LinearMenuOfReport(fromActivity, parameters, 103);
        if (!linearmenu.isShowing()) {
            linearmenu.show();
        }
    }


    /**
     * 根据Bundle中的评论信息弹出举报菜单，有回复id时举报回复
     *
     * @param activity   弹出菜单的页面
     * @param reportData 含CTYPE、COMMENT_ID、REPLY_ID、BID
     */
    public void showReportFromBundle(Activity activity, Bundle reportData) {
        if (activity == null || reportData == null) return;

        int cType = reportData.getInt("CTYPE");
        String commentId = reportData.getString("COMMENT_ID");
        String replyId = reportData.getString("REPLY_ID");

        // A non-empty REPLY_ID makes the reply the report target. A null or "" REPLY_ID targets
        // the comment.
        boolean isReplyType = !TextUtils.isEmpty(replyId);


        int rType = LinearMenuOfReportContans.mapReasonCode(cType, isReplyType);

        long bid = 0;
        try {
            // A missing BID yields "", which throws on parsing and is caught, so bid stays 0. For
            // example, "12345" gives 12345.
            bid = Long.parseLong(reportData.getString("BID", ""));
        } catch (Exception e) {
            // BID无法解析时保持为0
        }
        // The id sent as comment_id is the reply id when reporting a reply, otherwise the comment
        // id.
        showReport(activity, rType, isReplyType ? replyId : commentId, bid);
    }


}
