/*
 * Requests the bookshelf list for one id. Each time headers are gathered, it adds a youngerMode
 * header that reflects the younger-mode service's current answer.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.api.service.IYoungerModeService;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.impl.BookshelfModule;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class BookShelfListTask extends ReaderProtocolJSONTask {
	private static final String TAG = "BookShelfListTask";

	public BookShelfListTask(long cbid, ReaderJSONNetTaskListener listener) {
		super(listener);
		// The id is appended straight after listUrl, followed by fixed parameters; id 42 yields
		// listUrl + "42&isNew=1&type=1".
		mUrl = ServerUrl.BookShelf.listUrl + cbid+"&isNew=1&type=1";
		Logger.i(TAG, "BookShelfListTask mUrl "  + mUrl );
	}

	@Override
	public HashMap<String, String> getBasicHeader() {
        IYoungerModeService youngerModeService = BookshelfModule.Companion.getYoungerModeService();
        boolean isYoungMode = false;
        // When no service is available, isYoungMode stays false and the header is sent as "0", the
        // same as younger mode being off.
        if (youngerModeService != null)
            isYoungMode = youngerModeService.isYoungerMode();
        if (isYoungMode) {
            mHeaders.put("youngerMode", "1");
        } else {
            mHeaders.put("youngerMode", "0");
        }

		return mHeaders;
	}

	@Override
	protected boolean interuptNoConn(){
		return  true;
	}
}
