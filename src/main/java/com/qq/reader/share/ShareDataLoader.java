/*
 * Contract for share data loaders: a load type that ShareDataLoadTask switches on, plus parsing of
 * network responses, both on worker threads.
 */
package com.qq.reader.share;

import androidx.annotation.WorkerThread;

public interface ShareDataLoader {

	@WorkerThread
	public int getLoadType();

	@WorkerThread
	public void parseData(String msg, ShareRequestAction request, ShareRequestAction.DataLoadListener listener);

}
