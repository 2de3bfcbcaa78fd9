/*
 * Queries check-in information with a POST to a fixed check-in server URL whose query string
 * carries a fixed adPositionId.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 签到信息拉取
 */
public class GetSignInfoTask extends ReaderProtocolJSONTask {

	public GetSignInfoTask(ReaderJSONNetTaskListener mReaderJSONTaskListener) {
		super(mReaderJSONTaskListener);
		mUrl = OldServerUrl.CHECK_IN_SERVER_URL + "querycheckininfo?adPositionId=14";
		setFailedType(1);
	}

	@Override
	public String getRequestMethod() {
		// POST is used even though the only parameter travels in the query string.
		return "POST";
	}

}
