package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.ChannelReporter;
import com.qq.reader.common.db.handle.ChapterDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.common.db.handle.ReadHistoryHelper;
import com.qq.reader.common.display.config.DisplayConfig;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.mission.MissionManager;
import com.qq.reader.common.mission.readtime.ReadTimeMissionManager;
import com.qq.reader.common.monitor.PageMonitor;
import com.qq.reader.common.monitor.channel.ChannelStatParams;
import com.qq.reader.common.screenadaptation.core.ScreenAdaptListener;
import com.qq.reader.common.stat.commstat.StatLogUploader;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.ReadPageIntentStore;
import com.qq.reader.component.download.task.TaskServiceRegistry;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.task.BuyResultListener;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookService;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.detail.SimpleDetailCache;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.batDownload.manager.BatDownloadManager;
import com.qq.reader.module.bookchapter.local.ChapterLoader;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.ReadTimeHelper;
import com.qq.reader.module.readpage.ReadTimeHolder;
import com.qq.reader.module.readpage.business.buy.helper.ChapterBuyHelper;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphReadTimeInfo;
import com.qq.reader.module.readpage.business.paypage.controller.PayPageListener;
import com.qq.reader.module.readpage.listener.ReadPageListenerHelper;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.layer.core.PageLayer;
import com.qq.reader.module.readpage.readerui.layer.core.PageLayers;
import com.qq.reader.module.rookie.dataloader.RookieDataLoader;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.data.WorldNewsListener;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.ChapterDownloadHolder;
import com.qq.reader.view.PageAdvertismentView;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.ReaderMenuPopup;
import com.qq.reader.view.dialog.EndPageDialog;
import com.qq.reader.view.reader.ReaderPageReadTimeMissionView;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.readbase.data.ReadPoint;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍阅读主页面
 */
public class ReaderPageActivity extends ReaderBaseActivity implements
		ServiceConnection, SensorEventListener, DbCallback,
		DrmManager.DrmListener,
		ScreenAdaptListener,
		ReadPageCallback, BuyResultListener,
		BookDownloadListener, PayPageListener, ReaderPageSwither.PageSwitchListener,
		WorldNewsListener, ReaderMenuPopup.OnMenuItemListener,
		EndPageDialog.OnEndPageListener, WebCallback {
	private BroadcastReceiver networkReceiver;
	private BroadcastReceiver batteryReceiver;
	private BookDownloadListener bookDownloadHandler;
	private Intent mIntent;
	private PageAdvertismentView mAdvertismentView;

	// 广告轮询
	private Timer adTimer;
	// 广告轮询2
	private Timer adTimer2;
	private int mCurrentAdvIndex;
	private EndPageDialog endPageDialog;

	/**
	 * 在线章节管理者
	 */
	private OnlineBookManager onlineChapterManager;

	/**
	 * 本地书籍的章节管理者
	 */
	private ChapterLoader chapterManager;

	/**
	 * 处理在线章节打开
	 */
	private OnlineChapterHelper onlineChapterLoader;
	private BatDownloadManager batDownloadManager;
	private long lastReadTime;
	private long lastAdCheckTime;
	private long lastPayTime;
	private long advShowTime;
	private ChapterBuyHelper chapterBuyHelper;
	private boolean isTtsPlaying;
	public PageFooter mPageFooter;

	/**
	 * 在线书籍管理者
	 */
	private OnlineReadTask onlineReadManager;
	private PageFixedBottomView fixedBottomView;
	private volatile BookParser bookParser;

	/**
	 * 书籍对象
	 */
	private QRBook book;
	private BookmarkView bookmarkView;
	private ReaderPageReadTimeMissionView readTimeMissionView;
	public ReaderPageSwither mBookpage;
	private Mark currentMark;
	volatile boolean isActive;
	private final int orientation;
	public boolean addOnlineHistoryToShelf;
	Sensor sensor;
	private int readType;
	private ReadTimeHelper mReadPageHelper2;
	boolean adPending;
	private ChapterDownloadHolder chapterDownloadHolder;
	private BroadcastReceiver chapterDownloadReceiver;

	/**
	 * Runs on the Timer thread, so the ad is handed to the UI through mHandler. Only the first ad
	 * of the list is used, and it is saved with status 0 before posting. The hide task follows
	 * 15000 ms later on adTimer2.
	 */
	private class AdPollTask extends TimerTask {
		@Override
		public void run() {
			List<AdvItem> oldAds = AdvManager.getInstance(getApplicationContext())
					.getAdvs("100101");
			if (oldAds != null && oldAds.size() > 0) {
				AdvItem ad = oldAds.get(0);
				if (ad != null) {
					ad.setStatus(0);
					AdvManager.getInstance(getApplicationContext()).update(ad);
					Message msg = mHandler.obtainMessage();
					msg.obj = ad;
					msg.what = 1208;
					mHandler.sendMessage(msg);
					adTimer2.schedule(new AdHideTask(), 15000);
				}
			}
		}
	}

	/**
	 * Posted through mHandler so the hide happens on the handler's thread, not the Timer's.
	 */
	private class AdHideTask extends TimerTask {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = 1209;
			mHandler.sendMessage(msg);
		}
	}

	private class StateFlags {
		boolean visible;
		boolean loaded;
	}

	@Override
	protected void onPause() {
		adPending = true;
		if (batDownloadManager != null) {
			batDownloadManager.onPause();
		}

		// 上报阅读时间 + 章节信息
		reportBookReadTime();

		Map<String, String> map = new HashMap<String, String>();
		if (lastPayTime != 0) {
			map.put("time", String.valueOf(System.currentTimeMillis()
					- lastPayTime));
			// The time spent since lastPayTime is reported as "time" and added to lastAdCheckTime,
			// which pushes the ad check later by that much. For example, with lastPayTime at
			// 10,000 and a pause at 40,000, "time" is "30000" and lastAdCheckTime grows by 30,000.
			// A value of 0 means there is nothing to count, so it is reset to keep a second pause
			// from counting the same span again.
			lastAdCheckTime += (System.currentTimeMillis() - lastPayTime);
			lastPayTime = 0;
		}
		RDM.stat("event_reader_rdm_pause", map, (ReaderApplication.getApplicationImp()));

		// From API 24 on, a page paused in multi-window mode is not marked as running in the
		// background. It still shares the screen with another window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (!isInMultiWindowMode()) {
				mBookpage.getTopPage().setRunInBackground(true);
			}
		} else {
			mBookpage.getTopPage().setRunInBackground(true);
		}
		isActive = false;
		mBookpage.setInBackground(true);
		mBookpage.onActivityPause();
		if (BookCoverUtil.getBrightness((Context) this, false) < 0) {
			BookCoverUtil.setWindowBrightness(getWindow(), false);
		}

		// Any failure here is swallowed so the rest of the pause steps still run.
		try {
			ReadPageListenerHelper.unregister(getHandler(), this);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		super.onPause();

		AppConfigTimestamp.ReadSettings.saveDisplayMode(getApplicationContext(),
				AppConfigTimestamp.ReadSettings.displayMode);
		AppConfigTimestamp.ReadSettings.saveReadMode(getApplicationContext(),
				AppConfigTimestamp.ReadSettings.readMode);
		if (AppConfigTimestamp.ReadSettings.isOrientationFixed(this)) {
			if (Build.MODEL.contains("LT29i"))
				BookCoverUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		pauseReadingTime();
		// This must run before the intent is stored below. It writes the updated OnlineTag back
		// into getIntent(), so the stored intent carries the latest position.
		saveReadingHistory();
		saveLatestProgress();
		// Unregistering a receiver that is not registered throws. The error is logged and the
		// pause continues.
		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			Logger.e("ReadPageLog", Logger.formatLogMsg("onPause",
					"unregister", e.toString()));
		}

		if (mHandler != null) {
			mHandler.sendEmptyMessage(10009);
		}
		// A cancelled java.util.Timer cannot schedule again, so polling needs new Timer objects to
		// start later.
		if (adTimer != null) {
			adTimer.cancel();
		}
		if (adTimer2 != null) {
			adTimer2.cancel();
		}
		if (mAdvertismentView != null
				&& mAdvertismentView.getVisibility() == View.VISIBLE) {
			mAdvertismentView.setVisibility(View.INVISIBLE);
		}
		if (DisplayConfig.keepBrightness) {
			BookCoverUtil.setActivityBrightness(this, true);
		}

		// The field is set to null so a later pause does not unregister the same sensor again.
		if (sensor != null) {
			SensorManager sm = (SensorManager) this
					.getSystemService(Context.SENSOR_SERVICE);
			sm.unregisterListener(this, sensor);
			sensor = null;
		}

		if (getIntent().getBooleanExtra("widget", false)) {
			if (isTtsPlaying) {
				isTtsPlaying = false;
			}
		}
		// While the activity is only pausing, the intent is stored as a short task. When it is
		// finishing, the stored intent is cleared instead.
		if (!isFinishing()) {
			boolean flag = true;
			// If the intent has no extras, the bundle is null and the exception is caught. flag
			// then stays true, so the intent is still stored.
			try {
				Bundle b = getIntent().getExtras();
				if (b.getBoolean("key_deeplink")) {
					// A deeplink launch paused less than 1500 ms after advShowTime does not store
					// the intent. For example, advShowTime 20,000 and now 21,200 gives 1,200, so
					// nothing is saved. At 1,500 or more it is saved.
					if (System.currentTimeMillis() - advShowTime < 1500) {
						flag = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (flag) {
				ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
					@Override
					public void run() {
						super.run();
						ReadPageIntentStore.save(getIntent(),
								getApplicationContext());
					}
				});
			}
		} else {
			ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
				@Override
				public void run() {
					super.run();
					ReadPageIntentStore.clear(getApplicationContext());
				}
			});
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				chapterDownloadReceiver);

		new StatLogUploader(getApplicationContext()).upload();
		if (endPageDialog != null && endPageDialog.isShowing()) {
			endPageDialog.dismiss();
		}

		if (fixedBottomView != null) {
			fixedBottomView.onPause();
			boolean isDownloaded = !isBookNotDownloaded();
			fixedBottomView.setCacheData(getBookNetID(), isDownloaded);
		}

		// 时长上传
		listenTimeUpload(false);

		cancelGuideTimer();

		notifyLayersPause();

		// Read-time missions get advShowTime along with the book id, not the current time.
		if (book != null) {
			ReadTimeMissionManager.onReadPause(advShowTime, book.getBookNetId());
		}
		//页面可见结束，时间统计
		readTimeMissionView.onPagePause();
	}

	/**
	 * 上报阅读时间
	 */
	private void reportBookReadTime() {
		// lastReadTime of 0 means no pending session. It is reset after reporting, so a repeated
		// call reports nothing. For example, 5,000 to 65,000 reports readtime "60000". cid is "0"
		// when there is no current point.
		if (lastReadTime != 0 && book != null && mBookpage != null) {
			long nowTime = System.currentTimeMillis();

			ReadPoint point = mBookpage.getBookCore().getCurrentPoint();

			ChannelStatParams sourceTrafficReport = ChannelReporter.getInstance()
					.getChannelParams(book.getBookNetId() + "");

			Map<String, String> map = new HashMap<String, String>();
			map.put("bid", String.valueOf(book.getBookNetId()));
			map.put("cid", point == null ? "0" : String.valueOf(point.getChapterId()));
			map.put("readtime", String.valueOf(nowTime - lastReadTime));
			if (sourceTrafficReport != null) {
				map.put("stat_params", sourceTrafficReport.getStatParams());
			}
			RDM.stat("event_P150", map, this);
			lastReadTime = 0;
		}
	}

	private void saveLatestProgress() {
		if (book == null) {
			return;
		}
		JSONObject latestInfo = new JSONObject();
		String latestBid = "";
		String latestBookName = "";
		String latestReadProgress = "";
		// readType 0 takes its values from the current Mark, and online chapter reading takes them
		// from the OnlineTag. In every other case empty strings are still saved.
		if (readType == 0) {
			if (currentMark != null) {
				latestBid = currentMark.getId();
				latestBookName = currentMark.getBookShortName();
				latestReadProgress = currentMark.getPercentStr();
			}
		} else if (QRBook.isOnlineChapterRead(readType)
				&& onlineReadManager != null && bookParser != null) {
			OnlineTag tag = onlineReadManager.getOnlineTag();
			latestBid = tag.getBookId();
			latestBookName = tag.getBookName();
			latestReadProgress = tag.getCurChapter() + "";
		}

		try {
			latestInfo.put("bid", latestBid);
			latestInfo.put("bookname", latestBookName);
			latestInfo.put("latestReadProgress", latestReadProgress);
			AppConfigTimestamp.ReadHistory.saveLatestRead(latestInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void pauseReadingTime() {
		mPageFooter.pauseTiming();
		long time = mPageFooter.getReadingTime();
		// Only spans strictly over 5000 ms are reported. 5000 itself is dropped.
		if (time > 5000) {
			if (mReadPageHelper2 != null)
				mReadPageHelper2.addReadTime(time);
			uploadReadTime(time, 0, mReadPageHelper2);
		}
	}

	/**
	 * 阅读时间上报
	 * 
	 * @param readTime
	 *            阅读时长
	 * @param reportSource
	 *            阅读时长来源 0.阅读页 1.段评页
	 * @param uploadHolder
	 *            阅读时长持有对象
	 */
	public void uploadReadTime(long readTime, int reportSource,
			ReadTimeHolder uploadHolder) {
		if (book == null) {
			return;
		}
		String bid = book.getBookNetId() + "";
		String chapterInfo = uploadHolder.getChapterReadTimeInfo();

		// When online book info exists, costType is its pay type. Otherwise it is 1 only for a
		// logged-in user with a buy record for this book. Every value other than 1 is sent as 0.
		int costType = 0;
		if (onlineChapterManager != null
				&& onlineChapterManager.getBookInfo() != null) {
			costType = onlineChapterManager.getBookInfo().getPayType();
		} else if (LoginManager.isLoggedIn()) {
			if (ChapterDbHelper.of(bid).getBuyRecord(bid) != null) {
				costType = 1;
			}
		}

		StatisticsManager manager = StatisticsManager.getInstance().put("readTime", readTime).put("bid", bid)
				.put("actDays", RookiePresenter.getInstance().getActiveDays())
				.put("costType", costType == 1 ? 1 : 0);

		ChannelStatParams channelParams = ChannelReporter
				.getInstance().getChannelParams(bid);
		if (channelParams != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("stat_params", channelParams.getStatParams());
			manager.putAll(params);
		}

		if (!TextUtils.isEmpty(chapterInfo)) {
			manager.put("chapterReadTimeInfo", chapterInfo);
		}

		// 120 marks time from the reading page and 124 time from the paragraph comment page. Any
		// other reportSource leaves the data type unset. pid is added only when the holder is a
		// ParagraphReadTimeInfo.
		if (reportSource == 0) {
			manager.setDataType(120);
		} else if (reportSource == 1) {
			manager.setDataType(124);
			if (uploadHolder instanceof ParagraphReadTimeInfo) {
				ParagraphReadTimeInfo paragraphReadTimeInfo = (ParagraphReadTimeInfo) uploadHolder;
				int pid = paragraphReadTimeInfo.getParagraphId();
				manager.put("pid", pid);
			}
		}
		manager.commit();

		// For rookie users with fewer than 3 read days, the rookie state is refreshed after every
		// upload.
		if (RookiePresenter.getInstance().isRookie()
				&& RookiePresenter.getInstance().getReadDays() < 3L) {
			RookiePresenter.getInstance().refreshState(false, false);
		}
	}

	protected void saveReadingHistory() {
		if (book == null)
			return;

		// When history is not added to the shelf and "book_no_history" is set, the latest tag is
		// hidden. If there is none, the tag for "filepath" is deleted. Nothing else is saved in
		// either case.
		if (!addOnlineHistoryToShelf) {
			if (mIntent != null) {
				Bundle b = mIntent.getExtras();
				if (b != null) {
					boolean showBookHistory = b.getBoolean(
							"book_no_history", false);
					OnlineTag tag = OnlineTagDbHelper
							.getInstance().getLatest(true);
					if (showBookHistory) {
						if (tag == null) {
							String fileName = b
									.getString("filepath");
							tag = OnlineTagDbHelper.getInstance()
									.getTag(fileName);
							ReadHistoryHelper.getInstance()
									.deleteHistory(tag);
						} else {
							ReadHistoryHelper.getInstance()
									.hideHistory(tag);
						}
						return;
					}
				}
			}
		}

		if (readType == 0) {
			// A local book already on the shelf keeps its shelf mark, so no history is written for
			// it.
			if (currentMark != null && BookFileUtils.isLocalBook(currentMark.getId())) {
				String id = BookFileUtils.getShelfBookId(currentMark
						.getId());
				Mark storeMark = BookshelfDbHelper.getInstance().getMark(id, false, false);
				if (storeMark != null) {
					return;
				}
			}

			BookCore core = mBookpage.getBookCore();
			Mark history = core.getMark(1);
			ReadPoint point = core.getCurrentPoint();
			// A read point with state 0 has no position worth saving.
			if (history == null || point == null || point.getState() == 0) {
				return;
			} else {
				history.setHasNewContent(false);
				if (currentMark != null
						&& BookFileUtils.isImportBook(currentMark
								.getId())) {
					history.setAuthor(currentMark.getAuthor());
					history.setBookName(currentMark.getBookName());
				}
				if (chapterManager != null && chapterManager.getBookInfo() != null) {
					history.setLimitFreeEndTime(chapterManager.getBookInfo()
							.getLimitFreeEndTime());
					history.setDiscount(chapterManager.getBookInfo()
							.getDiscount());
					history.setVipEndTime(chapterManager.getBookInfo()
							.getVipEndTime());
				}
				BookshelfDbHelper.getInstance().saveMark(history, true);

				// Only books that are not local are committed to the cloud.
				if (currentMark != null && !BookFileUtils.isLocalBook(currentMark.getId())) {
					commitCloudBook(history);
				}
			}
		} else if (QRBook.isOnlineChapterRead(readType)
				&& onlineReadManager != null && bookParser != null) {
			// 在线书籍添加进阅读历史
			OnlineTag idtag = onlineReadManager.getOnlineTag();
			ReadPoint point = mBookpage.getBookCore().getCurrentPoint();
			if (point == null || point.getState() == 0) {
				return;
			}

			if (onlineChapterLoader == null) {
				// 章节加载器为空时不保存阅读历史
				return;
			}

			Logger.i("ReadPageLog", Logger.formatLogMsg("addAutoMark",
					"saveProgress", "cid:" + point.getChapterId() + " lastRead:"
							+ point.getReadOffset() + " anchor:" + point.getAnchor()), true);
			idtag.setChapterId(point.getChapterId());
			idtag.setReadOffset(point.getReadOffset());
			idtag.setAnchor(point.getAnchor());
			idtag.setChapterIndex(onlineChapterLoader.getChapterIndex(point
					.getChapterId()));

			OnlineChapter chapter_History = (OnlineChapter) (((BookFileParser) bookParser)
					.getChapterSource().getChapterInfo(
							point.getChapterId()));
			if (chapter_History != null) {
				idtag.setChapterName(chapter_History.getChapterName());
			}
			idtag.setLastReadTime(System.currentTimeMillis());
			OnlineTagDbHelper.getInstance().save(idtag);
			// The updated tag replaces the one in the intent, so a later restore from the stored
			// intent opens at this position.
			getIntent().putExtra("com.xx.reader.OnlineTag",
					idtag);
			// When history is not added to the shelf, only books already on the shelf get their
			// mark updated.
			if (!addOnlineHistoryToShelf) {
				Mark temp = BookshelfDbHelper.getInstance().getMark(
						idtag.getBookId(), true, false);
				if (temp == null) {// 如果书架没有，就不加标记了
					return;
				}
			}
			// 检测是否是下载书籍，如果是下载书籍的话，那么不加bookmark
			boolean downloaded = false;
			// An online book with download type 0 and an existing download task gets no bookmark
			// here.
			if (idtag.getDownloadType() == 0) {
				DownloadBookManager downloadMgr = (DownloadBookManager) TaskServiceRegistry
						.getService(DownloadBookService.class);
				if (downloadMgr.getTask(Long.parseLong(idtag
						.getBookId())) != null) {
					downloaded = true;
				}
			}

			if (downloaded) {
				return;
			}
			Mark mark = mBookpage.getBookCore().getMark(4);
			if (mark != null) {
				mark.setHasNewContent(false);
				if (addOnlineHistoryToShelf) {
					// A finish state of 0 also copies the last update time and chapter.
					int lastFinishedState = idtag.getFinishState();
					mark.setFinished(lastFinishedState);
					if (lastFinishedState == 0) {
						mark.setLastUpdateTime(idtag.getLastUpdateTime());
						mark.setLastUpdateChapter(idtag
								.getLastUpdateChapter());
					}
				}
				mark.setId(idtag.getBookId());
				mark.setBookId(Long.valueOf(idtag.getBookId()));
				mark.setCoverUrl(idtag.getCoverUrl());

				mark.setLastReadChapterName(getChapterTitle(idtag
						.getCurChapter()));

				if (onlineChapterManager != null
						&& onlineChapterManager.getBookInfo()
								.isLimitFree()) {
					mark.setLimitFreeEndTime(onlineChapterManager
							.getBookInfo().getLimitFreeEndTime());
					mark.setDiscount(onlineChapterManager
							.getBookInfo().getDiscount());
				}
				if (onlineChapterManager != null
						&& onlineChapterManager.getBookInfo()
								.isVipFree()) {
					mark.setVipEndTime(onlineChapterManager
							.getBookInfo().getVipEndTime());
				}
				if (onlineChapterManager != null) {
					mark.setmIsPrecollection(onlineChapterManager.getBookInfo().isPrecollection());
				}
				if (mark != null) {
					BookshelfDbHelper.getInstance().saveMark(mark,
							true);
					BookshelfDbHelper.getInstance().updateCategoryTime(mark.getCategoryID(),
							mark.getLatestOperateTime());

					if (addOnlineHistoryToShelf) {
						AppConfigTimestamp.ReadHistory.saveLastShelfBook(
								mBookpage.getApplicationContext(),
								String.valueOf(mark.getBookId()));
					}
				}
				// readType 1 commits the tag, and all other online types commit the mark.
				if (readType == 1) {
					commitCloudBook(idtag);
				} else {
					commitCloudBook(mark);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		RookieDataLoader.release();

		releasePageResources();
		releaseOnExit();
		handleSimpleDetailExtra();
		PageMonitor.onPageDestroy((Context) ReaderPageActivity.this);
		MissionManager.getInstance().release();
	}

	private void handleSimpleDetailExtra() {
		Bundle args = getIntent().getExtras();
		if (args != null && args.getBoolean("BOOK_IS_SHOW_SIMPLE_DETAIL")) {
			String localPath = args.getString("filepath");
			SimpleDetailCache.remove(localPath);
		}
	}

	/**
	 * The drawer's destroy runs last because the calls before it still reach into the drawer.
	 */
	private void releasePageResources() {
		// 释放缓存等页面资源
		if (mBookpage != null) {
			mBookpage.getTopPage().getmPageCache().clearCache();
			mBookpage.getTopPage().getPageDrawer().recycleBitmaps();
			mBookpage.getTopPage().getPageDrawer().clearPages();
			mBookpage.getTopPage().releaseViews();
			mBookpage.releaseResources();
			mBookpage.getTopPage().getPageDrawer().releaseLayers();
			mBookpage.getTopPage().releaseListeners();
			mBookpage.getTopPage().getPageDrawer().destroy();
		}

		if (chapterDownloadHolder != null) {
			chapterDownloadHolder.release();
			// Set to null so a second release call skips it.
			chapterDownloadHolder = null;
		}
	}

	/**
	 * Layers are told in list order. A null or empty list does nothing. The same holds for the
	 * pause and resume variants below.
	 */
	private void notifyLayersStop() {
		PageLayers mPageLayers = mBookpage.getPageLayers();
		if (mPageLayers != null) {
			List<PageLayer> layers = mPageLayers.getLayers();
			if (layers != null && layers.size() > 0) {
				for (int i = 0; i < layers.size(); i++) {
					layers.get(i).onStop();
				}
			}
		}
	}

	private void notifyLayersPause() {
		PageLayers mPageLayers = mBookpage.getPageLayers();
		if (mPageLayers != null) {
			List<PageLayer> layers = mPageLayers.getLayers();
			if (layers != null && layers.size() > 0) {
				for (int i = 0; i < layers.size(); i++) {
					layers.get(i).onPause();
				}
			}
		}
	}

	private void notifyLayersResume() {
		PageLayers mPageLayers = mBookpage.getPageLayers();
		if (mPageLayers != null) {
			List<PageLayer> layers = mPageLayers.getLayers();
			if (layers != null && layers.size() > 0) {
				for (int i = 0; i < layers.size(); i++) {
					layers.get(i).onResume();
				}
			}
		}
	}
}
