/*
 * Fetches a book list from the bestseller URL in ServerUrl, passing the first flag as a query
 * parameter, and logs the final URL.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BesterBookListTask extends ReaderProtocolJSONTask {
	private static final String TAG = "BookShelfListTask";
	public BesterBookListTask(boolean first,ReaderJSONNetTaskListener listener) {
		super(listener);
		// The boolean is appended as text, so first=true adds "?first=true" after the base URL.
		mUrl = ServerUrl.bestsellerUrl+"?first="+first;
		Logger.i(TAG, "BesterBookListTask mUrl "  + mUrl );
	}

	@Override
	protected boolean interuptNoConn() {
		return true;
	}
}
