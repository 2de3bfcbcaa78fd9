/*
 * Loads share data according to the loader's load type and reports the result to a
 * DataLoadListener. Ready data is reported at once and a failure type reports an error. The
 * network type installs a JSON listener, runs the inherited protocol request and hands the
 * response text to the loader's parseData.
 */
package com.qq.reader.share;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

public class ShareDataLoadTask extends ReaderProtocolJSONTask {

	protected ShareRequestAction request = null;

	protected ShareRequestAction.DataLoadListener mDataListener = null;

	protected ShareDataLoader mloader = null;

	public ShareDataLoadTask(ShareRequestAction request,
			ShareDataLoader loader, ShareRequestAction.DataLoadListener mListener) {
		super();
		this.mloader = loader;
		this.mDataListener = mListener;
		this.request = request;
	}

	@Override
	public void run() {
		// A missing loader counts as an error, so the listener is still called.
		if (mloader == null) {
			mDataListener.onDataError();
			return;
		}
		// 0: load from network, 1: data already available, 2: load failed
		switch (mloader.getLoadType()) {
		case 1:
			mDataListener.onDataLoaded(request);
			break;
		case 0:
			// mListener is the inherited network listener and must be set before super.run
			// performs the request. On a response, the data listener is passed on to parseData,
			// which then reports the result.
			mListener = new ReaderJSONNetTaskListener() {

				@Override
				public void onConnectionRecieveData(ReaderProtocolTask task,
						String msg, long jsonObjectId) {
					if (mloader != null) {
						mloader.parseData(msg, request, mDataListener);
					}
				}

				@Override
				public void onConnectionError(ReaderProtocolTask task, Exception e) {
					mDataListener.onDataError();
				}

			};
			super.run();
			break;
		case 2:
			mDataListener.onDataError();
			break;
		// Any other load type returns without calling the listener.
		default:
			break;
		}
	}
}
