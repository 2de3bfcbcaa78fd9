/*
 * Queues chapter downloads for an online book and relays their callbacks to a listener. Each
 * OnlineChapterDownloadTask is queued through ReaderTaskHandler with this provider as its
 * listener, so results come back through the OnlineListener methods here. A set of pending chapter
 * ids stops a chapter from being queued twice until a callback removes it. Success, failure and
 * pay callbacks reach the listener only for the current tag; a completed current chapter triggers
 * a background prefetch of the next one, and a failed task is retried at most once.
 */
package com.qq.reader.cservice.onlineread;

import android.content.Context;

import com.qq.reader.appconfig.Config;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.utils.DowngradeServiceWatcher;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.File;
import java.util.List;
import java.util.Set;

public class OnlineProvider implements OnlineListener {

	private OnlineListener listener;

	private OnlineTag currentTag;

	private volatile boolean cancelled;

	private Context context;
	/**
	 * Chapter ids with a task queued or running, keyed by chapter number only, not by book; each
	 * result callback removes its id.
	 */
	private Set<Long> pendingChapterIds;

	/**
	 * Reads the online book of the tag: its chapters are fetched for the tag and the listener hears
	 * of them.
	 */
	public OnlineProvider(Context context, OnlineTag tag, OnlineListener listener) {
		this.context = context.getApplicationContext();
		this.currentTag = tag;
		this.listener = listener;
		this.pendingChapterIds = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<Long, Boolean>());
	}

	public OnlineTag getCurrentTag() {
		return currentTag;
	}

	public void setCurrentTag(OnlineTag tag) {
		this.currentTag = tag;
	}

	public void setListener(OnlineListener listener) {
		this.listener = listener;
	}

	/** Fetches the tag's fetch chapter, unless a fetch of it is under way already. */
	public void fetchChapter(OnlineTag tag) {
		cancelled = false;
		// The add returns false when a fetch of this chapter is already pending, so no second task
		// is queued.
		if (pendingChapterIds.add((long) tag.getFetchChapterId())) {
			startDownloadTask(tag, false, false);
		}
	}

	/** The answers of fetches still under way are dropped (the reading page has closed). */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Auto pay applies when both the global setting and the tag's flag are on, or when
	 * tag.isTsHelpPay() is true.
	 */
	private boolean autoPayEnabled(OnlineTag tag) {
		return (Config.autoPayEnabled && tag.getAutoPay()) || tag.isTsHelpPay();
	}

	private boolean loadChapterIfCached(final OnlineTag tag) {
		int chapterId = tag.getFetchChapterId();
		chapterId = clampChapterId(chapterId);
		if (chapterId <= tag.getTotalChapterCount()) {
			final String dir = OnlineTagHandle.getChapterFileName(tag, chapterId);
			final String file = OnlineTagHandle
					.getChapterFilePath(tag.getId(), dir);
			if (file != null && new File(file).exists()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFilesLoaded(List<ReadOnline.ReadOnlineFile> result) {
		if (listener != null) {
			listener.onFilesLoaded(result);
		}
	}

	@Override
	public void onDownloadFinished() {
		if (listener != null) {
			listener.onDownloadFinished();
		}
	}

	@Override
	public void onTagStart(OnlineTag tag) {
		if (listener != null) {
			listener.onTagStart(tag);
		}
	}

	@Override
	public void onTagSuccess(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
		// Removed before the current-tag check, so answers for other tags also free the id.
		pendingChapterIds.remove((long) tag.getFetchChapterId());
		// A prefetch clone carries a different fetch chapter id, so its success is not forwarded.
		if (String.valueOf(currentTag.getId()).equals(tag.getId())
				&& currentTag.getFetchChapterId() == tag.getFetchChapterId()) {
			if (listener != null) {
				listener.onTagSuccess(currentTag, result);
			}
		}
	}

	@Override
	public void onTagFailure(OnlineTag tag, ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask task) {
		pendingChapterIds.remove((long) tag.getFetchChapterId());
		boolean netAvailable = YWNetUtil.isNetworkAvailable(context);
		int failCode = 0;
		// A missing result counts as fail code -1 and takes the general retry branch.
		if (result != null) {
			failCode = result.getFailcode();
		} else {
			failCode = -1;
		}
		// Code 1002 retries only a foreground task that has not retried yet, and only if
		// tryDelPerOnlineChapter succeeds.
		if (failCode == 1002 && netAvailable && task != null
				&& !task.hasRetryTag() && !task.isBackgroundRun()) {
			if (task.tryDelPerOnlineChapter() && pendingChapterIds.add((long) tag.getFetchChapterId())) {
				startDownloadTask(tag, task.isBackgroundRun(), true);
				return;
			}
		} else if (failCode != 1002 && netAvailable && task != null
				&& !task.hasRetryTag()) {
			// Other codes retry once unless the service is downgraded; after cancel, or while the
			// id is already pending, the failure is dropped without telling the listener.
			if (!DowngradeServiceWatcher.isDowngraded(context)) {
				if (cancelled) {
					return;
				}
				if (pendingChapterIds.add((long) tag.getFetchChapterId())) {
					startDownloadTask(tag, task.isBackgroundRun(), true);
				}
				return;
			}
		}

		// Reached when no retry was queued: offline, no task, already retried, downgraded, or the
		// 1002 retry could not start.
		tag.setPayPageClick(false);
		if (listener != null && String.valueOf(currentTag.getId()).equals(tag.getId())
				&& currentTag.getFetchChapterId() == tag.getFetchChapterId()) {
			listener.onTagFailure(currentTag, result, task);
		}
	}

	@Override
	public void onPayRequired(OnlineTag tag, ReadOnline.ReadOnlineResult result) {
		pendingChapterIds.remove((long) tag.getFetchChapterId());
		if (String.valueOf(currentTag.getId()).equals(tag.getId())
				&& currentTag.getFetchChapterId() == tag.getFetchChapterId()) {
			tag.setPayPageClick(false);
			if (listener != null) {
				listener.onPayRequired(currentTag, result);
			}
		}
	}

	@Override
	public void onChapterComplete(final OnlineTag tag, OnlineChapterDownloadTask task,
			ReadOnline.ReadOnlineResult result) {
		pendingChapterIds.remove((long) tag.getFetchChapterId());
		if (currentTag.getId().equals(tag.getId())
				&& currentTag.getFetchChapterId() == tag.getFetchChapterId()) {
			// The finished chapter becomes the reading position, keeping the last read point of
			// currentTag.
			tag.setCurChapterId(tag.getFetchChapterId());
			tag.setChapterName(tag.getChapterName());
			tag.setLastReadPoint(currentTag.getLastReadPoint());
			// Help-pay switches both tags to auto pay; a pay page click is carried over to
			// currentTag before the finished tag's flags are cleared.
			if (tag.isTsHelpPay()) {
				currentTag.setAutoPay(OnlinePayOption.AUTO_PAY);
				tag.setAutoPay(OnlinePayOption.AUTO_PAY );
			}
			if (tag.isPayPageClick()) {
				currentTag.setPayPageClick(true);
			}
			tag.setPayPageClick(false);
			tag.setTsHelpPay(false);
			// A clone is passed because prefetchNextChapter changes its fetch chapter id, which
			// would otherwise alter the tag handed to the listener below.
			prefetchNextChapter(tag.clone());
		}
		// Forwarded for every tag, including background prefetches.
		if (listener != null) {
			listener.onChapterComplete(tag, task, result);
		}
	}

	public void prefetchNextChapter(final OnlineTag tag) {
		// With 10 chapters and current chapter 4, chapter 5 is fetched; at chapter 10 nothing
		// happens.
		if (tag.getCurChapterId() >= tag.getTotalChapterCount()) {
			return;
		}
		int fetchId = tag.getCurChapterId() + 1;
		fetchId = clampChapterId(fetchId);
		tag.setFetchChapterId(fetchId);

		File cachedFile = OnlineTagHandle.getInstance().getOnlineFile(tag);
		boolean needDownload = true;
		// An existing non-empty file still downloads unless loadChapterIfCached finds it or auto
		// pay is enabled.
		if (cachedFile != null && cachedFile.exists() && cachedFile.length() > 0) {
			needDownload= false;
		}
		if (!needDownload) {
			final boolean cached = loadChapterIfCached(tag);
			final boolean autoPay = autoPayEnabled(tag);
			if (cached || autoPay) {
				return;
			}
			int nextId = tag.getFetchChapterId();
			nextId = clampChapterId(nextId);
			if (nextId <= tag.getTotalChapterCount()) {
				tag.setFetchChapterId(nextId);
			}
		}
		// Prefetches run in the background, which rules out the 1002 retry.
		if (pendingChapterIds.add((long) tag.getFetchChapterId())) {
			startDownloadTask(tag, true, false);
		}
	}

	private int clampChapterId(int chapterId) {
		return chapterId;
	}

	private void startDownloadTask(OnlineTag tag, boolean background, boolean markRetry) {
		// Each task gets priority 4 and scene "0"; markRetry sets its retry tag so a later failure
		// is not retried again.
		OnlineChapterDownloadTask task = new OnlineChapterDownloadTask(tag, this);
		task.setPriority(4);
		task.setBackgroundRun(background);
		task.setScene("0");
		if (markRetry) {
			task.setRetryTag();
		}
		ReaderTaskHandler.getInstance().addTask(task);
	}
}
