/*
 * Requests the check-in gift list with a POST to a fixed address on the check-in server.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 查询签到礼券列表
 */
public class GiftQueryTask extends ReaderProtocolJSONTask {
	
	public GiftQueryTask(ReaderJSONNetTaskListener mReaderJSONTaskListener) {
		super(mReaderJSONTaskListener);
		// The buffer only ever holds one appended string, so mUrl equals the check-in base URL
		// plus checkingiftlist.
		StringBuffer buf = new StringBuffer();
		buf.append(OldServerUrl.CHECK_IN_SERVER_URL + "checkingiftlist");

		mUrl = buf.toString();
	}

	@Override
	public String getRequestMethod() {
		return "POST";
	}
}
