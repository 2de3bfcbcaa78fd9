/*
 * Builds the reply delete URL from a book id and a UGC id, with or without a listener. Results are
 * logged under event_para_comment_del, the same event name that comment deletion uses, so both are
 * counted together.
 */
package com.qq.reader.common.readertask.protocol;

import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class NoteReplyDeleteTask extends ReaderProtocolJSONTask {

	public NoteReplyDeleteTask(String cbid, String ugcId) {
		// The parameters follow deleteReplyUrl with no separator before cbid, so cbid "1" and
		// ugcId "9" give deleteReplyUrl + "cbid=1&ugcId=9".
		mUrl = ServerUrl.ParamComment.deleteReplyUrl
				+ "cbid=" + cbid
				+ "&ugcId=" + ugcId;
	}

	@Override
	protected void reportFinallyErrorToRDM(boolean isNetError, Exception e) {
		super.reportFinallyErrorToRDM(isNetError, e);
		RDM.stat("event_para_comment_del", false, getTaskExecTime(), 0L, null, true,false, ReaderApplication.getApplicationImp());
	}

	@Override
	protected void reportSuccessToRDM(boolean firstSuccess) {
		super.reportSuccessToRDM(firstSuccess);
		RDM.stat("event_para_comment_del", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
	}

	/**
	 * Builds the same URL as the constructor without a listener, but passes the listener to the
	 * base task.
	 */
	public NoteReplyDeleteTask(String cbid, String ugcId, ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.ParamComment.deleteReplyUrl
				+ "cbid=" + cbid
				+ "&ugcId=" + ugcId;
	}

}
