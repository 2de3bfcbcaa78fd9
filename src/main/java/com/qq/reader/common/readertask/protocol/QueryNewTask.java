/*
 * Posts caller-supplied text to the last-chapter endpoint. The string given to the constructor is
 * sent unchanged as the body, with an application/json content type.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryNewTask extends ReaderProtocolJSONTask {
	/**
	 * Raw body text; it is not parsed or checked here.
	 */
	private String mFollowContent;
	public QueryNewTask(ReaderJSONNetTaskListener listener, String followContent) {
		super(listener);
		mFollowContent = followContent;
		mUrl = ServerUrl.ReadPage.lastChapterUrl;
	}
	@Override
	public String getContentType() {
		return "application/json";
	}
	@Override
	public String getRequestMethod() {
		return "POST";
	}
	@Override
	public String getRequestContent() {
		return mFollowContent;
	}
}
