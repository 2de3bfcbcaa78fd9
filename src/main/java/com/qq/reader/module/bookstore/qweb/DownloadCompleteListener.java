/*
 * Once a download succeeds, sends message code 100 to the owning WebPageAdvHandle's handler; a
 * failed download sends nothing.
 */
package com.qq.reader.module.bookstore.qweb;

import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListenerImpl;

class DownloadCompleteListener extends ReaderDownloadTaskListenerImpl {
	WebPageAdvHandle owner;

	@Override
	public void onDownloadFinished(boolean success) {
		if (success)
			owner.handler.obtainMessage(100).sendToTarget();
	}

}
