/*
 * Adapts the offline web component's version-check interface to the app's task queue. Each call
 * builds an OfflineResCommonDirCheckVersionTask carrying the request body, forwards a connection
 * error or the received JSON string to the callback, and queues the task at priority 1. A null
 * callback is allowed; the results are then dropped.
 */
package com.qq.reader.common.offline;

import com.qq.reader.component.offlinewebview.async.net.INetTaskHandler;
import com.qq.reader.component.offlinewebview.async.net.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

public class OfflineCheckVersionTaskHandler implements INetTaskHandler {
	@Override
	public void checkVersion(final NetTaskListener callback, String requestBody) {
		OfflineResCommonDirCheckVersionTask checkVersionTask = new OfflineResCommonDirCheckVersionTask(new ReaderJSONNetTaskListener() {
			@Override
			public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {
				if (callback != null) {
					callback.onError(exception);
				}
			}

			@Override
			public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String jsonObj, long lengthTotal) {
				if (callback != null) {
					callback.onSuccess(jsonObj);
				}
			}
		}, requestBody);
		checkVersionTask.setPriority(1);
		ReaderTaskHandler.getInstance().addTask(checkVersionTask);
	}
}
