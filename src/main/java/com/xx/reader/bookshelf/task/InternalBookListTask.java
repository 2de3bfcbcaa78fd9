/*
 * Requests the list at innerBookListUrl with no parameters, and overrides interuptNoConn to return
 * true like most tasks here.
 */
package com.xx.reader.bookshelf.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

//增量补本，增量下载书本
public class InternalBookListTask extends ReaderProtocolJSONTask {
	
	public InternalBookListTask(ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.BookShelf.innerBookListUrl;
	}
	@Override
	protected boolean interuptNoConn() {
		return true;
	}
	
}
