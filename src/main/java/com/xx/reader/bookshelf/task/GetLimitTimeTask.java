/*
 * Fetches bookshelf info from the new-user URL in ServerUrl with a plain request, logging the URL
 * at construction and overriding interuptNoConn to return true.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetLimitTimeTask extends ReaderProtocolJSONTask {
	private static final String TAG = "GetLimitTimeTask";

	public GetLimitTimeTask(ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.NewUser.bookShelfInfoUrl;
		Logger.i(TAG, "GetLimitTimeTask mUrl "  + mUrl,true );
	}

	@Override
	protected boolean interuptNoConn(){
		return  true;
	}
	
}
