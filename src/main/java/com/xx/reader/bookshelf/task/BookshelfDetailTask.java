/*
 * Requests bookshelf detail for one id by appending it as the cbid query parameter to the detail
 * URL, and logs the id.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookshelfDetailTask extends ReaderProtocolJSONTask {
	private static final String TAG = "BookShelfDetailTask";

	public BookshelfDetailTask(long cbid, ReaderJSONNetTaskListener listener) {
		super(listener);
		// For example, cbid 42 gives detailUrl + "?cbid=42".
		mUrl = ServerUrl.BookShelf.detailUrl+ "?cbid=" + cbid;
		Logger.i(TAG, "BookShelfDetailTask cbid = "  + cbid, true );
	}

	@Override
	protected boolean interuptNoConn() {
		return true;
	}

}
