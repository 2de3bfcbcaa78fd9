package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.abtest.ABTestConfig;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.dialog.exit.BookExitDialog;
import com.qq.reader.common.dialog.exit.ExitDialogManager;
import com.qq.reader.common.dialog.readExitComponent.ExitComponent;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.monitor.ReadMonitor;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.screenadaptation.adapter.ScreenAdaptHelper;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.theme.night.NightModeConfig;
import com.qq.reader.common.utils.AudioFloatingHelper;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.SystemBarUtils;
import com.qq.reader.common.utils.ThemeUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdManager2;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.callback.BuyListener;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.business.endpage.ui.controller.EndPageController;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.worldnews.callback.WorldNewsListener;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.EpubBookParser;
import com.qq.reader.readengine.fileparse.TxtBookParser;
import com.qq.reader.readengine.fileparse.TxtStreamParser;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.epublib.EpubFileParser;
import com.qq.reader.readengine.kernel.epublib.EpubStreamParser;
import com.qq.reader.readengine.kernel.epublib.OnlineEpubParser;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BookmarkView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.PanelDialogFactory;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.panel.PanelView;
import com.qq.reader.view.web.WebCallback;
import com.qq.reader.view.web.WebDialogHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.readbase.position.ReadPoint;
import format.epub.common.utils.EpubChapterUtils;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DbCallback,
        DrmManager.Listener, ScreenAdaptHelper, ReadPageCallback,
        BuyListener, BookDownloadListener, PayPageManager.PayListener,
        ReaderPageSwither.SwitchListener, WorldNewsListener, PageListener.Callback,
        PanelView.Listener, WebCallback {

	private QRBook book;
	public ReaderPageSwither mBookpage;

	private int readType;
	private int bookmarkWidth;
	private int bookmarkHeight;
	private BookmarkView bookmarkView;
	private PageToolbar nightModeDialog;
	private TopbarDialog topbarDialog;
	public PageFooter mPageFooter;
	private PageDialog bottomBar;
	private AlertDialog alertDialog;

	private BroadcastReceiver decoBgReceiver;
	private BroadcastReceiver secondaryReceiver;
	private OnlineReadTask onlineReadManager;

	private long lastPayTime;
	private long lastAdCheckTime;

	private int lastChapterId;

	private boolean emptyBook;
	private ImageView coverImage;

	private int chapterTicketCount;
	private boolean autoBuyFlag;
	private boolean autoBuyPending;
	private boolean hasFocusedOnce;

	private BookDownloadListener downloadListener;
	private PanelView endPageDialog;
	private FlipContainerLayout flipContainer;
	private EndPageController endPageController;
	private volatile BookParser bookParser;
	private Mark currentMark;
	volatile boolean pageReady;
	public boolean addOnlineHistoryToShelf;
	Sensor sensor;
	private boolean activeViewPending;
	private WebDialogHelper webDialogHelper;
	private boolean addHistoryPending;
	private boolean layoutReady;
	private boolean endPageInitialized;
	private boolean chapterJumping;
	private ReaderToast chapterDownloadHolder;

	private OnlineBookManager onlineChapterManager;
	private OnlineChapterHelper onlineChapterLoader;

	private BatDownloadBuyView batDownloadBuyView;
	private AdManager2.AdSlot adLoader;
	private ExitDialogManager buyDialogManager;
	private BookExitDialog bookExitDialog;
	private PluginHelper pluginLoader;

	/**
	 * Shows the first pending ad of position 100101 and schedules hiding it after 15 seconds.
	 */
	private class AdShowTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so display (1208) and hiding (1209) are posted to mHandler
			// for the UI thread.
			List<AdvItem> list = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
					.getAdvList("100101");
			if (list != null && list.size() > 0) {
				AdvItem item = list.get(0);
				if (item != null) {
					// The item's new state is saved before the show message is posted.
					item.setState(0);
					AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).update(item);
					Message message = ReaderPageActivity.this.mHandler.obtainMessage();
					message.obj = item;
					message.what = 1208;
					ReaderPageActivity.this.mHandler.sendMessage(message);
					// Each ad shown schedules its own hide task 15 seconds later.
					ReaderPageActivity.this.adTimer.schedule(new AdHideTask(), 15000L);
				}
			}
		}
	}

	private class AdHideTask extends TimerTask {
		@Override
		public void run() {
			Message message = ReaderPageActivity.this.mHandler.obtainMessage();
			message.what = 1209;
			ReaderPageActivity.this.mHandler.sendMessage(message);
		}
	}

	private class ResultHolder {
		boolean success;
		boolean handled;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		AppMethodBeat.at(this, hasFocus);
		ReaderApplication.timeLog.addSplit("ReaderPageActivity onWindowFocusChanged");
		if (hasFocus) {
			updateFocusViews();
			checkPendingGuide();
		}
		// hasFocusedOnce is set only after super has handled the focus change.
		super.onWindowFocusChanged(hasFocus);
		ReaderApplication.timeLog.addSplit("ReaderPageActivity super onWindowFocusChanged");
		hasFocusedOnce = true;
		// The full screen display is refreshed only when focus is gained with no top bar showing;
		// otherwise the system bar is shown if needed.
		if (hasFocus && (topbarDialog == null || !topbarDialog.isShowing())) {
			ScreenModeUtils.refreshScreenDisplay(this, getWindow());
		} else if (needShowSystemBar()) {
			SystemBarUtils.setSystemBarVisible(this, getWindow(), true);
		}
		ReaderApplication.timeLog.addSplit("ReaderPageActivity onWindowFocusChanged end");
		if (hasFocus) {
			afterWindowFocused();
		}
		ScreenModeUtils.initReaderPageBezelLess(this, mPageFooter);
	}

	public void back(boolean keyDown) {
		// A true argument means the key-down already closed a help view, so this press does
		// nothing more.
		if (keyDown) return;
		if (mBookpage.isAutoReading()) {
			mBookpage.stopAutoRead(true);
			ReaderToast.makeText(this, "自动阅读已关闭", 0).show();
		}
		// Selection state 1 clears both the selection and its popup; state 2 only has a selection
		// to clear. Either way the press is used up and the page stays open.
		if (ReaderTextPageView.selectState == 1) {
			ReaderTextPageView.resetSelectState();
			if (mBookpage.getTopPage().getSelectionHelper().isSelecting()) {
				RDM.stat("event_P12", null, this);
			}
			mBookpage.getTopPage().getSelectionHelper().clearSelection();
			mBookpage.getTopPage().getSelectionHelper().dismissPopup();
			return;
		} else if (ReaderTextPageView.selectState == 2) {
			ReaderTextPageView.resetSelectState();
			mBookpage.getTopPage().getSelectionHelper().clearSelection();
			return;
		}

		// Adds the time since lastPayTime to the running total whenever lastPayTime is nonzero.
		// The exit dialog below receives that total as the read time.
		if (lastPayTime != 0) {
			lastAdCheckTime += System.currentTimeMillis() - lastPayTime;
		}
		if (!endPageInitialized) {
			boolean hasEndPage = this.book != null
					&& this.book.isShowSimpleDetailLayer();
			long bookId = this.book != null
					? this.book.getBookNetId() : 0;
			// The A/B dialog needs both the switch value "1" and a positive book id. Its confirm
			// callback clears the online tag cache before finishing, like every other exit path
			// here.
			if ("1".equals(ABTestConfig.getInstance().getValue("read_page_backpop",
					"0")) && bookId > 0) {
				if (bookExitDialog == null) {
					bookExitDialog = new BookExitDialog(this, hasEndPage, bookId, () -> {
						clearOnlineTagCache();
						finish();
					});
				}
				bookExitDialog.setReadTime(lastAdCheckTime);
				bookExitDialog.show();
				return;
			}
			if (buyDialogManager == null) {
				buyDialogManager = new ExitDialogManager(this, hasEndPage, bookId, () -> {
					clearOnlineTagCache();
					finish();
				});
			}
			ExitComponent readExitComponent = buyDialogManager.getExitComponent();
			// These two exit component names show the exit dialog before the read-type checks run,
			// so they apply to local books as well.
			if (readExitComponent != null && readExitComponent.getName().equals("D0BookDialogComponent")) {
				buyDialogManager.show();
				return;
			} else if (readExitComponent != null && (TextUtils.equals(readExitComponent.getName(), "MissionDialogComponent_2"))) {
				buyDialogManager.show();
				return;
			}
			// An online chapter read that was neither added from history nor saved on the shelf
			// gets a prompt (dialog 304) instead of closing. The card URL is passed only when card
			// info exists.
			if (QRBook.isOnlineChapterRead(readType)) {
				boolean notShelf = this.isBookNotDownloaded();
				if (!addOnlineHistoryToShelf && notShelf) {
					if (readExitComponent != null) {
						buyDialogManager.show();
					} else if (getBookKapaiInfo() != null) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("getBookKapaiInfo", true);
						bundle.putString("kapaiUrl", getBookKapaiInfo().getUrl());
						showFragmentDialog(304, bundle);
					} else {
						showFragmentDialog(304);
					}
					CommStat.report(5, 2);

					return;
				} else {
					clearOnlineTagCache();
					finish();
				}
			} else {
				clearOnlineTagCache();
				finish();
			}
		} else {
			if (QRBook.isOnlineChapterRead(readType)) {
				boolean notShelf = this.isBookNotDownloaded();
				if (!addOnlineHistoryToShelf && notShelf) {
					showFragmentDialog(304);
				} else {
					clearOnlineTagCache();
					finish();
				}
			}
		}
	}


	private void clearOnlineTagCache() {
		// Resets the global current book id only when it matches this book's id, so a different
		// book's id is kept.
		OnlineTag tempTag = this.onlineReadManager == null ? null
				: this.onlineReadManager.getOnlineTag();
		if (tempTag != null) {
			String bookId = tempTag.getBookId();
			if (!TextUtils.isEmpty(bookId)) {
				if (bookId
						.equals(CommonConfig.currentOnlineBookId)) {
					CommonConfig.currentOnlineBookId = "";

				}
			}
		}
	}

	private boolean handleFlipLayoutKey(int keyCode) {

		// Any state other than 101 means the flip container is open and swallows the key. MENU is
		// consumed without closing it; any other key closes it and marks the active view as
		// pending.
		if (flipContainer != null
				&& flipContainer.getCurrentState() != 101) {

			if (keyCode == KeyEvent.KEYCODE_MENU) return true;
			activeViewPending = true;
			flipContainer.close();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes the end-page panel and then the batch-download view before any other
		// handling, one layer per press.
		if (keyCode == KeyEvent.KEYCODE_BACK && endPageDialog != null
				&& endPageDialog.isShowing()) {
			endPageDialog.dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && batDownloadBuyView != null
				&& batDownloadBuyView.getVisibility() == View.VISIBLE) {
			batDownloadBuyView.setVisibility(View.GONE);
			return true;
		}

		if (handleFlipLayoutKey(keyCode)) return true;
		if (mBookpage.getBookCore().getPayPageManager().handleKeyEvent(keyCode, event)) {
			return true;
		}
		// While text-to-speech plays, non-BACK keys go to the platform, so volume keys skip the
		// page-turn branch below.
		if (isTtsPlaying() && keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Must run before the switch: the BACK case passes its result to back().
		boolean hadHandle = hideHelpView(keyCode == KeyEvent.KEYCODE_MENU);
		if (ReaderTextPageView.selectState == 1 && mBookpage != null) {
			mBookpage.getTopPage().getSelectionHelper().clearSelection();
			mBookpage.getTopPage().getSelectionHelper().dismissPopup();
			ReaderTextPageView.resetSelectState();
			mBookpage.invalidate();
			return true;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			RDM.stat("event_B3", null, this);
			this.back(hadHandle);
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (endPageDialog != null && endPageDialog.onMenuKey()) {
				return true;
			}
			if (ReaderTextPageView.selectState == 1) {
				ReaderTextPageView.resetSelectState();
				mBookpage.getTopPage().getSelectionHelper().clearSelection();
				mBookpage.getTopPage().getSelectionHelper().dismissPopup();
			} else if (ReaderTextPageView.selectState == 2) {
				ReaderTextPageView.resetSelectState();
				mBookpage.getTopPage().getSelectionHelper().clearSelection();
			}
			if (mBookpage.handleMenuKey(true)) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_UP:
		// 87 and 88 are the platform's media-next and media-previous key codes; they share the
		// volume keys' page-turn behaviour.
		case 87:
			if (!AppConfigTimestamp.ReadSettings.isVolumeKeyTurnPage(getApplicationContext())) {
				return super.onKeyDown(keyCode, event);
			} else {
				if (mBookpage != null && mBookpage.getTopPage() != null) {
					mBookpage.getTopPage().getSelectionHelper().clearSelection();
				}
				onVolKeyUp();
				return true;
			}
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case 88:
			if (!AppConfigTimestamp.ReadSettings.isVolumeKeyTurnPage(getApplicationContext())) {
				return super.onKeyDown(keyCode, event);
			} else {
				if (mBookpage != null && mBookpage.getTopPage() != null) {
					mBookpage.getTopPage().getSelectionHelper().clearSelection();
				}
				onVolKeyDown();
				return true;
			}

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean checkShouldShowAddShelf() {
		if (!QRBook.isOnlineChapterRead(readType)
				|| !isBookNotDownloaded())
			return false;
		RDM.stat("event_B368", null, this);
		showFragmentDialog(321);
		return true;
	}

	public boolean checkShouldShowAddShelf(Bundle bundle) {
		// This overload applies only to read type 1 with a pending history add.
		if (readType != 1 || !addHistoryPending
				|| !isBookNotDownloaded())
			return false;
		RDM.stat("event_B368", null, this);

		showFragmentDialog(321, bundle);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Volume key-ups (24, 25) are always consumed, even when volume paging is off; only
		// key-down decides between paging and volume.
		case 24:
		case 25:
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Synchronized so page turns started from keys and other callers do not interleave.
	 */
	public synchronized void nextPage() {
		refreshPageIfNeeded();
		mBookpage.turnToNextPage();
	}


	public synchronized void lastPage() {
		refreshPageIfNeeded();
		mBookpage.turnToPreviousPage();
	}

	public void onVolKeyDown() {

		mBookpage.onVolumeDown();
		// Page turns are not reported while the flip container is closing. Free means: every
		// non-online read, an online read with no manager, or a tag whose free type is 1.
		if (!this.activeViewPending) {

			boolean isCurrentFreeChapter = false;
			if (QRBook.isOnlineChapterRead(readType)) {
				if (onlineReadManager != null) {
					OnlineTag tag = onlineReadManager.getOnlineTag();
					if (tag != null && tag.getFreeType() == 1) {
						isCurrentFreeChapter = true;
					}
				} else {

					isCurrentFreeChapter = true;
				}
			} else {
				isCurrentFreeChapter = true;
			}
			flipContainer.onPageTurned();
			ReadMonitor.reportPageTurn(book.getBookNetId(), isCurrentFreeChapter);
		}
	}

	public void onVolKeyUp() {
		mBookpage.onVolumeUp();
	}

	private boolean checkChapterJump(ReadPoint oldPoint,
			ReadPoint newPoint) {

		// Set at the start and never cleared in this method.
		chapterJumping = true;
		if (QRBook.isOnlineChapterRead(readType)) {
			mBookpage.getBookCore().cancelLoading();
			boolean chapterExist;
			String contentId;
			if (readType == 1) {
				int oldIndex = oldPoint.getChapterIndex();
				int newIndex = newPoint.getChapterIndex();

				chapterExist = ((BookFileParser) bookParser).getChapterManager()
						.checkExist(newIndex);
				// Staying inside the same chapter when that chapter is not stored returns false
				// without starting a download.
				if (newIndex == oldIndex && !chapterExist) {
					return false;
				}
				contentId = "";
			} else {
				EpubChapterUtils.getChapterIndex(oldPoint.getPosition());
				int newChapterIndex = EpubChapterUtils.getChapterIndex(newPoint.getPosition());
				chapterExist = ((OnlineEpubParser) bookParser)
						.isChapterDownloaded(newChapterIndex);
				contentId = reportReadBookOnline(newPoint.getPosition());
				newPoint.setOnline(true);
			}
			// Returns true only when the target chapter is already local. Otherwise the old
			// online-read result is cleared, the chapter is requested and downloaded, and false is
			// returned.
			if (chapterExist) {
				updatePayInfo(999, null, "", 0, "", "", PageIndex.current,
						"", null);
				return true;
			}
			PayPageManager payPageManager = mBookpage
					.getBookCore().getPayPageManager();
			if (payPageManager != null && payPageManager.getViewCreator() != null) {
				payPageManager.getViewCreator().setReadOnlineResult((ReadOnline.ReadOnlineResult) null);
			}

			handleChapterRead(null, newPoint, PageIndex.current, 1000,
					contentId);

			downloadChapter();
			return false;
		} else {
			// Non-online reads only refresh the page and never report a jump.
			refreshPageIfNeeded();
			return false;
		}

	}

	private void jumpToPoint(ReadPoint newPoint, boolean directToPoint,
			boolean drawProgress, boolean fromProgress) {
		try {
			boolean hasPreloadPage = true;
			if (readType == 1) {

				// Read type 1 reuses loaded pages only within the current chapter, and only if
				// that chapter is already loaded. Type 3 always reloads online. All other types
				// jump directly.
				hasPreloadPage = newPoint.getChapterIndex() == getCurrentChapterIndex()
						&& ((EpubBookParser) bookParser).isChapterLoaded(newPoint
								.getChapterIndex());
			} else if (readType == 3) {
				newPoint.setOnline(true);
				hasPreloadPage = false;
			}

			// Pending loads are cancelled and pages reset before either path, so old content
			// cannot draw over the new position.
			mBookpage.getBookCore().cancelLoading();
			mBookpage.refreshPages();
			mBookpage.resetScroll();
			if (hasPreloadPage) {
				mBookpage.getBookCore().jumpToPoint(newPoint, drawProgress, fromProgress,
						directToPoint);
			} else {
				// The online path copies the target point into the shared tag and reloads from it;
				// this requires onlineReadManager to be set. A point marked "from start" turns off
				// relocation, so the reader opens at the chapter start.
				OnlineTag tag = onlineReadManager.getOnlineTag();
				tag.setChapterOffset(newPoint.getChapterOffset());
				tag.setCurChapterIndex(newPoint.getChapterIndex());
				tag.setPageOffset(newPoint.getPageOffset());

				if (newPoint.isFromStart()) {
					tag.setNeedRelocate(false);
				}
				tag.setChapterName(newPoint.getChapterName());
				readOnlineBook(tag, tag.getReadMode());
				if (endPageController != null) {
					endPageController.updateOnlineTag(tag);
				}
			}
			mBookpage.updatePageState();
		} catch (Exception e) {
			Logger.e("ReadPageLog",
					Logger.formatLogMsg("jumpWithPoint", "error",
							"exp : " + e.getMessage()));
		}
	}

	private boolean isSamePoint(ReadPoint newPoint, ReadPoint oldPoint) {
		// Compares chapter indexes only; offsets within a chapter are ignored.
		return newPoint.getChapterIndex() == oldPoint.getChapterIndex();
	}

	private BookmarkView getBookmarkView() {
		// Built once and sized by the orientation at creation time; a later rotation does not
		// resize it.
		if (bookmarkView == null) {
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			int orientation = getResources().getConfiguration().orientation;
			// In landscape the view is 60% of the width and a third of the height, and the height
			// cap becomes the width. Example: 1920x1080 gives 1152x360 with a cap of 1920. In
			// portrait, 1080x1920 gives 864x480 with a cap of 1920.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				bookmarkWidth = width * 60 / 100;
				bookmarkHeight = height / 3;
				height = width;
			} else {
				bookmarkWidth = width * 80 / 100;
				bookmarkHeight = height / 4;
			}
			bookmarkView = new BookmarkView(this, bookmarkWidth,
					bookmarkHeight, width, height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					bookmarkView.getImgWidth(),
					bookmarkView.getImgHeight() <= height ? bookmarkView
							.getImgHeight() : height);
			addContentView(bookmarkView, params);
		}
		return bookmarkView;
	}

	public void showMenu() {

		RDM.stat("event_B2", null, ReaderApplication.getApplicationImp());
		// Cancels the shared chapter toast so it does not sit over the menu.
		if (chapterDownloadHolder != null) {
			chapterDownloadHolder.cancel();
		}
		if (mBookpage != null)
			mBookpage.onMenuShown();
		onAudioFloatingStateChange(3, AudioFloatingHelper.getInstance().getBookId(), AudioFloatingHelper.getInstance()
				.isShowing(), AudioFloatingHelper.getInstance().getCoverUrl());
		getMenu().show();
		getTopbarDialog().show();
		if (!TextUtils.isEmpty(getOnlineActivityId())) {
			RDM.stat("event_C229", null, getApplicationContext());
		}

		SystemBarUtils.setSystemBarVisible(this, this.getWindow(), true);
	}

	private boolean isInBookshelf(boolean noFilter) {
		// An online book added from history counts as shelved without a database query; without a
		// current mark the answer is false.
		if (addOnlineHistoryToShelf)
			return true;
		if (currentMark == null)
			return false;
		return BookshelfDbHelper.getInstance()
				.queryMark(currentMark.getId(), noFilter, false) != null;
	}

	private PanelView createFloatingPanel() {
		// Dismisses the previous panel before replacing the reference, so it is not left on screen
		// unreachable.
		if (endPageDialog != null && endPageDialog.isShowing()) {
			endPageDialog.dismiss();
		}
		endPageDialog = PanelDialogFactory.create(2,
				this);
		endPageDialog.setTopbarDialog(topbarDialog);
		endPageDialog.setListener(this);
		return endPageDialog;
	}

	@Override
	public void onPreShow(int which) {
		// Only panel type 2 resets selection and shows the top bar and menu; every type shows the
		// system bar.
		if (which == 2) {
			resetPageState();
			getTopbarDialog().setPanelShowing(true);
			getTopbarDialog().show();
			this.onAudioFloatingStateChange(3, AudioFloatingHelper.getInstance().getBookId(), AudioFloatingHelper.getInstance()
					.isShowing(), AudioFloatingHelper.getInstance().getCoverUrl());
			getMenu().show();
		}
		SystemBarUtils.setSystemBarVisible(this, this.getWindow(), true);
	}

	@Override
	public void onPostDismiss(int which) {
		getTopbarDialog().setPanelShowing(false);
		dismissAllPanels();
	}

	private void resetPageState() {
		if (bookmarkView != null
				&& bookmarkView.getVisibility() == View.VISIBLE) {
			bookmarkView.hide();
			mBookpage.invalidate();
		}
		if (mBookpage != null) {
			mBookpage.getTopPage().getSelectionHelper().clearSelection();
			mBookpage.getTopPage().getSelectionHelper().dismissPopup();
		}
	}

	private void dismissAllPanels() {
		getWindow().closeAllPanels();
		getTopbarDialog().dismiss();
		getMenu().dismiss();
	}

	public PageToolbar getNightModeDialog() {
		if (nightModeDialog == null) {
			nightModeDialog = new PageToolbar(this);
			nightModeDialog.setListener(new PageToolbar.Listener() {

				@Override
				public void onChanged() {
					applyThemeSwitch();
				}
			});
		}
		return nightModeDialog;
	}

	private void applyThemeSwitch() {
		BookCoverUtil.onNightModeSwitch(this);
		// Passes the negation of the current flag, so each call toggles night mode.
		BookCoverUtil.setNightMode(this, !NightModeConfig.isNightMode);
		if (bottomBar != null)
			bottomBar.cancel();
		int currStyle = AppConfigTimestamp.ReadSettings.getReadStyle(this);
		if (ThemeUtils.isNightMode()) {
			TopbarDialog.applyNightStatusBar(getFromActivity());
			onStyleChange(currStyle);
		} else {
			TopbarDialog.applyDayStatusBar(getFromActivity());
			// Style 7 is not reapplied when switching to day mode here; onPostThemeChanged
			// reapplies it once the theme change completes.
			if (currStyle != 7) {
				onStyleChange(currStyle);
			}
		}
	}

	@Override
	public void onPostThemeChanged() {
		super.onPostThemeChanged();
		applyNightMode();
		refreshPopupView();
		int currStyle = AppConfigTimestamp.ReadSettings.getReadStyle(this);
		// The counterpart to applyThemeSwitch: style 7 in day mode is applied only after the theme
		// has changed.
		if (!ThemeUtils.isNightMode() && currStyle == 7) {
			onStyleChange(currStyle);
		}
		mBookpage.getBookCore().getPayPageManager().onThemeChanged();

		mBookpage.refreshPages();
		mBookpage.invalidate();
	}

	private void applyNightMode() {
		getTopbarDialog().setNightMode(NightModeConfig.isNightMode);
		getCommonSettingDialog().setNightMode(NightModeConfig.isNightMode);
		getSeekBarDialog().setNightMode(NightModeConfig.isNightMode);
		getSettingsPanel().setNightMode(NightModeConfig.isNightMode);
		mBookpage.setNightMode(NightModeConfig.isNightMode);
		if (coverImage != null) {
			if (NightModeConfig.isNightMode) {

				coverImage.setImageResource(R.drawable.cover_night);
			} else {

				coverImage.setImageResource(R.drawable.cover_day);
			}
		}
	}

	private void showToast(String msg) {
		// One toast is reused, so rapid messages replace the text instead of stacking.
		if (chapterDownloadHolder == null) {
			chapterDownloadHolder = ReaderToast.makeText(getApplicationContext(),
					msg, 1500);
		}
		chapterDownloadHolder.setText(msg);
		chapterDownloadHolder.show();
	}

	private boolean isSpecialReadEngine() {
		// True only for the four local txt and epub parsers; online parsers return false.
		return bookParser instanceof TxtBookParser
				|| bookParser instanceof TxtStreamParser
				|| bookParser instanceof EpubFileParser
				|| bookParser instanceof EpubStreamParser;
	}

}
