/*
 * Sends a report for a comment or reply, with the target ID and type read from the bundle.
 */
package com.qq.reader.module.bookstore.report;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.xx.reader.common.report.UnifyReport;

public class ReportUtil {
    public static void reportComment(Activity activity, Bundle bundle) {
        String commentId = bundle.getString("COMMENT_ID");
        String replyId = bundle.getString("REPLY_ID");
        // A non-empty REPLY_ID selects the reply as the target; otherwise COMMENT_ID is used.
        boolean isReply = !TextUtils.isEmpty(replyId);
        new UnifyReport(activity, isReply ? replyId : commentId).reportExtra(bundle.getString("BID", ""), mapReportType(bundle.getInt("CTYPE"), isReply));
    }

    public static int mapReportType(int type, boolean isReply) {
        // Types 0, 4, 5 and 8–11 map to -1; any other type, e.g. 3, is passed through unchanged.
        // isReply does not change the result.
        switch (type) {
            case 0:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                return -1;
            default:
                return type;
        }
    }
}
