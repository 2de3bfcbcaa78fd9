/*
 * Requests the bookshelf URL with the id as the cbid query parameter, so id 5 gives "?cbid=5", and
 * keeps every other base-task setting.
 */
package com.xx.reader.bookshelf.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetTopBookListTask extends ReaderProtocolJSONTask {

	public GetTopBookListTask(long cbid, ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.bookshelfUrl + "?cbid=" + cbid;
	}

}
