package com.qq.reader.common.readertask.protocol;

import android.net.Uri;
import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * Reports a comment or a reply as illegal (NativeFragmentOfComment's report menu). The bundle
 * carries the COMMENT_REPORT_* values that showReportDialog puts in; replyid "0" means the
 * comment itself.
 */
public class IllegalCommentReportTask extends ReaderProtocolJSONTask {
    public IllegalCommentReportTask(ReaderJSONNetTaskListener listener, Bundle bundle) {
        super(listener);
        String desc = bundle.getString("COMMENT_REPORT_DESC");
        this.mUrl = OldServerUrl.COMMENT_REPORT_URL
                + "ctype=" + bundle.getInt("COMMENT_REPORT_CTYPE")
                + "&bid=" + bundle.getString("COMMENT_REPORT_BID")
                + "&commentid=" + bundle.getString("COMMENT_REPORT_COMMENTID")
                + "&replyid=" + bundle.getString("COMMENT_REPORT_REPLYID")
                + "&reportType=" + bundle.getInt("COMMENT_REPORT_REPORTTYPE")
                + "&desc=" + Uri.encode(desc == null ? "" : desc);
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
