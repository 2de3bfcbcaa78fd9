/*
 * Requests a comic's directory, sending the comic id, last update time, last count and wd values
 * as query parameters. The listener receives the response.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryComicDirectoryTask extends ReaderProtocolJSONTask {
	public QueryComicDirectoryTask(NetTaskListener taskListener, String strUrl, long lastUpdateTime, int lastCount, int wd) {
		super(taskListener);

		mUrl = AppUrlConfig.COMIC_DIRECTORY_URL + "?comicId=" + strUrl
				+ "&lastUpdateTime=" + lastUpdateTime
				+ "&lastCount=" + lastCount
				+ "&wd=" + wd;
	}
}
