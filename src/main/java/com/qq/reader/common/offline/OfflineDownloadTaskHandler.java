/*
 * Bridges the offline web component's multi-download interface to ReaderDownloadTask. Each entity
 * is saved to its file name inside its save directory, and the task's finish result is reported to
 * the listener as success or as failure with an empty message; the start event is ignored.
 */
package com.qq.reader.common.offline;

import com.qq.reader.component.offlinewebview.async.multilDownload.DownloadEntity;
import com.qq.reader.component.offlinewebview.async.multilDownload.IMultiDownloadHandler;
import com.qq.reader.component.offlinewebview.async.multilDownload.MultiDownloadListener;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListener;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.File;

public class OfflineDownloadTaskHandler implements IMultiDownloadHandler {
	@Override
	public void download(final DownloadEntity entity, final MultiDownloadListener listener) {
		// The listener is used without a null check, so callers must pass one.
		ReaderDownloadTask readerDownloadTask = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), new File(entity.getSaveDir(), entity.getFileName()).getAbsolutePath(), entity.getUrl());
		readerDownloadTask.setListener(new ReaderDownloadTaskListener() {
			@Override
			public void onFinish(boolean success) {
				if (success) {
					listener.onDownloadSuccess(entity);
				} else {
					listener.onDownloadFailed(entity, "");
				}
			}

			@Override
			public void onStart() {
			}
		});
		ReaderTaskHandler.getInstance().addTask(readerDownloadTask);
	}
}
