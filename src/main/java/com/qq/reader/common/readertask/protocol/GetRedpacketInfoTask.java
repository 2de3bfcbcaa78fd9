/*
 * Fetches red packet data from the complete URL the caller supplies, with the base JSON task's
 * default behaviour.
 */
package com.qq.reader.common.readertask.protocol;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 *  拉红包数据
 */
public class GetRedpacketInfoTask extends ReaderProtocolJSONTask {

	public GetRedpacketInfoTask (String url, ReaderJSONNetTaskListener mReaderJSONTaskListener) {
		super(mReaderJSONTaskListener);
		mUrl = url;
	}

}
