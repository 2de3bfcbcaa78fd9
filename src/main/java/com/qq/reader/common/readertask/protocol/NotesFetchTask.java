/*
 * Fetches the paragraph comments for one book, adding an optional cursor and time version to the
 * fetch URL. Results are recorded as an overall RDM event, plus a no_retry event that reflects
 * only the first attempt.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class NotesFetchTask extends ReaderProtocolJSONTask {

	public NotesFetchTask(long bid, int timeVersion, String cursor, ReaderJSONNetTaskListener listener) {
		super(listener);
		// A null or empty cursor adds nothing, so the request is made without a cursor parameter.
		String strCur = "";
		if(!TextUtils.isEmpty(cursor)){
			strCur = "&cursor=" + cursor;
		}
		// bid starts with '&', so any '?' has to come from fetchUrl; bid 5 with cursor "c" gives
		// fetchUrl + "&bid=5&cursor=c".
		mUrl = OldServerUrl.ParaCommentUrl.fetchUrl + "&bid=" + bid + strCur;
		// timeVersion is added last and only when positive, so bid 5 with no cursor and version 3
		// gives fetchUrl + "&bid=5&timeVersion=3".
		if(timeVersion > 0){
			mUrl = mUrl + "&timeVersion=" + timeVersion;
		}
		setFailedType(1, 1);
	}

	@Override
	protected void reportFinallyErrorToRDM(boolean isNetError, Exception e) {
		super.reportFinallyErrorToRDM(isNetError, e);
        RDM.stat("event_para_comment_fetch", false, getTaskExecTime(), 0L, null, true,false, ReaderApplication.getApplicationImp());
	}

	@Override
	protected void reportFirstTimeErrorToRDM(Exception e) {
		super.reportFirstTimeErrorToRDM(e);
		// Logged on the first failed attempt, separately from the final failure event that is
		// logged after retries.
		RDM.stat("event_para_comment_fetch_no_retry", false, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
	}

	@Override
	protected void reportSuccessToRDM(boolean firstSuccess) {
		super.reportSuccessToRDM(firstSuccess);
		RDM.stat("event_para_comment_fetch", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
		// The no_retry success event is logged only when firstSuccess is true, the same pattern
		// as LoginSuccessReportTask.
		if(firstSuccess){
            RDM.stat("event_para_comment_fetch_no_retry", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
		}
	}
}
