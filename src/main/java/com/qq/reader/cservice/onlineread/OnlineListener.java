/*
 * Receives the outcomes of fetching chapters of an online book for a tag; OnlineProvider
 * implements it and forwards the events to another implementation, filtering some by the current
 * tag.
 */
package com.qq.reader.cservice.onlineread;

import com.qq.reader.common.protocol.ReadOnline;

import java.util.List;

public interface OnlineListener {

	public void onTagSuccess(OnlineTag tag, ReadOnline.ReadOnlineResult result);

	public void onTagFailure(OnlineTag tag, ReadOnline.ReadOnlineResult result,OnlineChapterDownloadTask task);

	public void onPayRequired(OnlineTag tag, ReadOnline.ReadOnlineResult result);

	public void onFilesLoaded(List<ReadOnline.ReadOnlineFile> result);

	public void onDownloadFinished();

	public void onChapterComplete(OnlineTag tag, OnlineChapterDownloadTask task, ReadOnline.ReadOnlineResult result);

	public void onTagStart(OnlineTag tag);

}
