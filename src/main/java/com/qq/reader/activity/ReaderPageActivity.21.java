package com.qq.reader.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.qq.reader.ad.AdSwitchManager;
import com.qq.reader.ad.dataprovider.AdRewardVideoInfo;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.account.LoginManager;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.route.task.UrlJumpTask;
import com.qq.reader.common.screenadaptation.listener.ScreenAdaptationCallback;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.utils.hash.FileHashUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.task.BuyCallback;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.business.endpage.page.controller.EndPageController;
import com.qq.reader.module.readpage.business.importlocalbook.manager.ImportLocalBookManager;
import com.qq.reader.module.readpage.business.kapai.info.KapaiInfo;
import com.qq.reader.module.readpage.business.note.sync.NoteSyncListener;
import com.qq.reader.module.readpage.business.paypage.PayItem;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.plugin.tts.model.TtsInputHolder;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.ReaderEngine;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.model.QRTxtBook;
import com.qq.reader.readengine.textselect.SelectionController;
import com.qq.reader.readengine.turnpage.TurnPageController;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.event.ViewEventHelper;
import com.qq.reader.view.web.WebCallback;
import com.qq.reader.view.web.WebDialog;
import com.qq.reader.wxapi.WXApiManager;
import com.xx.reader.ReaderApplication;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;
import com.ixlefen.readbase.model.ChapterContent;
import com.ixlefen.readbase.model.ChapterItem;
import com.ixlefen.readbase.model.ChapterList;
import com.ixlefen.readbase.model.ReadPosition;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 阅读页面
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection,
        SensorEventListener, DbCallback, DrmManager.DrmCallback, ScreenAdaptationCallback,
        ReadPageCallback, BuyCallback, BookDownloadListener, PayPageController.PayCallback,
        ReaderPageSwither.SwitcherCallback, WorldNewsCallback, PageListener.PageEventCallback,
        ViewEventHelper.ViewEventListener, WebCallback {

    private final String pageTag;
    private QRBook book;
    private OnlineBookManager onlineChapterManager;
    private DownloadBookManager downloadManager;
    private OnlineReadTask onlineReadManager;
    private NoteSyncListener mNoteManager;
    public ReaderPageSwither mBookpage;
    private Intent launchIntent;
    public int mRecBookControlCount;
    private volatile BookParser bookParser;
    private int readType;
    private PageToolbar toolbarView;
    private int chapterTicketCount;
    public boolean addOnlineHistoryToShelf;
    private Mark[] chapterMarks;
    private OnlineChapterHelper onlineChapterLoader;
    private Mark currentMark;
    private EndPageController endPageController;
    Sensor sensor;
    volatile boolean isActive;
    private TurnPageController mTurnPageController;
    private boolean isTouchDown;
    private Runnable mTouchEndRunnable;
    public PageFooter mPageFooter;
    private boolean autoBuyFlag;
    private PageDialog bottomBar;
    private long lastShowTime;
    private int lastChapterId;
    private boolean addHistoryPending;
    private boolean changeChapterShown;
    private UrlJumpTask bookshelfDialogNextTask;
    private WebDialog mWebDialog;
    public boolean isFullLimitFreeBlackBook;
    public boolean isJumpOk;
    private boolean chapterJumping;

    /**
     * Runs on a timer thread. Only the first advert for position "100101" is used. Its status is
     * stored as 0 before message 1208 hands it to the handler. An empty or null list posts nothing
     * and schedules no hide.
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> advList = AdvManager.getInstance(
                    getApplicationContext()).getAdvsByPosition("100101");
            if (advList != null && advList.size() > 0) {

                AdvItem adItem = advList.get(0);

                if (adItem != null) {
                    //把状态置为0
                    adItem.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(adItem);

                    Message msg = mHandler.obtainMessage();
                    msg.obj = adItem;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    // A hide is scheduled only after a show has been posted, 15000 ms (15 seconds)
                    // later.
                    adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }
    }

    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

    private class StateFlags {
        boolean loaded;
        boolean visible;
    }

    /**
     * Acts at most once per activity, and only when the launch extra "book_add_shelf" is exactly
     * "1". A missing extra simply fails the equals check.
     */
    private void addHistoryToShelfIfRequested() {
        if (addOnlineHistoryToShelf) {
            return;
        }
        if (!"1".equals(launchIntent.getStringExtra("book_add_shelf"))) {
            return;
        }
        // The flag is set before the report and the save, so a reentrant call returns early.
        addOnlineHistoryToShelf = true;
        reportOnlineTagStats();
        saveReadingHistory();
    }

    /**
     * The price is divided by 100 for display in 元 with integer division, so 1550 becomes "15元".
     * Price mode 1 uses the price of the chapters not yet bought; other modes use the whole-book
     * price. Prices of 1000 or less give null, so callers must handle that.
     */
    private String buildPriceText() {
        String text = null;
        if (onlineChapterManager.getCurrentBook().getPriceMode() == 1) {
            int tailPrice = calculateUnBuyChapterPrice();
            if (tailPrice > 1000) {
                text = "后续全部章节" + tailPrice / 100 + "元";
            }
        } else {
            int totalPrice = onlineChapterManager.getCurrentBook().getTotalPrice();
            if (totalPrice > 1000) {
                text = "整本原价" + totalPrice / 100 + "元";
            }
        }
        return text;
    }

    /**
     * True only for exactly one chapter whose content type is 2000. A null list, chapter or
     * content throws, and that is caught as false.
     */
    private boolean isSingleChapterPage(ReaderEngine readerEngine) {
        try {
            ChapterList cl = readerEngine.getChapterList();
            if ((cl.getCount() == 1) && (cl.getChapter(0).getContent().getType() == 2000)) {
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any pay-page state other than 999 counts as payable at once, before the chapters are looked
     * at. Otherwise the first purchasable chapter returns true. Chapters of content type 10 are
     * skipped while speech is playing.
     */
    private boolean hasPayableContent(final ReaderPageSwither readerPageSwither) {
        // Playback state is read once, so every chapter in the scan is judged against the same
        // value.
        final boolean ttsRunning = com.qq.reader.module.tts.manager.TtsManager.getInstance().isPlaying();
        if (readerPageSwither != null) {
            if (readerPageSwither.getBookCore().getPayPageController().getState() != 999) {
                return true;
            }

            BookCore bookCore = readerPageSwither.getBookCore();
            if (bookCore != null) {
                ReaderEngine readerEngine = bookCore.getEngine();
                if (readerEngine != null) {
                    final ChapterList cl = readerEngine.getChapterList();

                    if (cl != null) {
                        final int chapCount = cl.getCount();
                        if (chapCount > 0) {
                            for (int i = 0; i < chapCount; i++) {
                                ChapterItem chapItem = cl.getChapter(i);
                                if (chapItem != null) {
                                    final ChapterContent chapContent = chapItem.getContent();
                                    if (chapContent != null) {
                                        if (10 == chapContent.getType() && ttsRunning) {
                                            continue;
                                        }
                                        if (chapContent.isPurchasable()) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when playback is running and the whole spoken range lies inside the page
     * on screen. It returns false when either bound is -1, the activity is finishing, the pay page
     * is loading, or speech is reading another chapter. Any exception thrown while reading engine
     * positions also gives false.
     */
    private boolean isTtsRangeVisible(TtsInputHolder ttsInputHolder) {
        if (ttsInputHolder == null || ttsInputHolder.getStart() == -1
                || ttsInputHolder.getEnd() == -1) {
            return false;
        }
        if (isFinishing()) {
            return false;
        }
        if (mBookpage.getBookCore().getPayPageController() != null) {
            if (mBookpage.getBookCore().getPayPageController().isLoading()) {
                return false;
            }
        }
        try {
            if (!isTtsPlaying2()) {
                return false;
            }

            OnlineTag onlineTag = com.qq.reader.module.tts.manager.TtsManager.getInstance().getCurrentTag();
            // The chapter check runs only when both tags exist. If either is null, the decision
            // falls through to the position comparison.
            if (onlineTag != null && onlineReadManager != null
                    && onlineReadManager.getOnlineTag() != null) {
                final OnlineTag currentReadingTAG = onlineReadManager.getOnlineTag();
                if (onlineTag.getChapterIndex() != currentReadingTAG.getChapterIndex()) {
                    return false;
                }
            }

            final ReadPosition visibleStartPos = mBookpage.getBookCore().getEngine().getStartPoint();
            final ReadPosition visibleEndPos = mBookpage.getBookCore().getEngine().getEndPoint();
            final ReadPosition[] ttsCurrentRange = com.qq.reader.audio.tts.TtsRangeUtil.getRange(ttsInputHolder);
            final ReadPosition ttsStartPos = ttsCurrentRange[1];
            final ReadPosition ttsEndPos = ttsCurrentRange[0];

            // Both bounds are inclusive, so a spoken range that exactly matches the visible page
            // still counts as visible.
            if (ttsStartPos.compareTo(visibleStartPos) >= 0 && ttsEndPos.compareTo(visibleEndPos) <= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Touch tracking runs only when speech is initialized and supports this book. Down cancels the
     * pending touch-end runnable so it cannot fire mid-gesture. Up or cancel reposts it 500 ms
     * later, removing it first so repeated taps leave just one pending. The event always reaches
     * super, so nothing is consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (com.qq.reader.module.tts.manager.TtsManager.getInstance().isInitialized() && com.qq.reader.module.tts.manager.TtsManager.getInstance().isBookSupported(book)) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isTouchDown = true;
                    refreshPageIfNeeded();
                    mHandler.removeCallbacks(mTouchEndRunnable);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouchDown = false;
                    mHandler.removeCallbacks(mTouchEndRunnable);
                    mHandler.postDelayed(mTouchEndRunnable, 500);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * True only when a selection exists, no finger is down and the selection is not being dragged.
     */
    private boolean isSelectionInactive() {
        SelectionController selectionController = mBookpage.getTopPage().getSelectionController();
        return !selectionController.isEmpty() && !isTouchDown && !selectionController.isSelecting();
    }

    /**
     * Skipped while rookie feature 21 is enabled, unless isFullLimitFreeBlackBook is set. The
     * option with pay id 10013 is added only when both QQ and WeChat are installed.
     */
    private void addSocialPayOption(PayPageController.PayPage payPage) {
        if (RookiePresenter.getInstance().isEnabled(21) && !isFullLimitFreeBlackBook) {
            return;
        }
        boolean qqInstalled = BookCoverUtil.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq");
        boolean wechatInstalled = WXApiManager.getInstance(this).isWXinstalled();
        if (qqInstalled && wechatInstalled) {
            PayItem socialPay = new PayItem();
            socialPay.setTitle(getString(com.xx.reader.R.string.s5));
            socialPay.setPayId(10013);
            payPage.addItem(socialPay);
        }
    }

    /**
     * Returns silently for a null bundle or a missing "reward_video_ad_INFO". The book net id is
     * sent both as the request id and as the "bid" statistic.
     */
    private void showRewardVideoAd(String posId, Bundle params) {
        if (params == null)
            return;
        AdRewardVideoInfo adRewardVideoInfo = (AdRewardVideoInfo) params.getSerializable("reward_video_ad_INFO");
        if (adRewardVideoInfo == null)
            return;

        long rewardPlatformPosid = adRewardVideoInfo.getRewardVideoPositionId();
        RewardVideoAdRequestParam adRequestParam = new RewardVideoAdRequestParam(rewardPlatformPosid, null, "" + getBookNetID());
        Map<String, String> statisticParams = new HashMap<>();
        statisticParams.put("bid", String.valueOf(getBookNetID()));
        adRequestParam.setStatMap(statisticParams);
        adRequestParam.setCloseDialogTips("观看视频%d秒，才能获得奖励", "继续观看", "放弃奖励");
        adRequestParam.setLeftTopTips("看视频得奖励", "看视频得奖励");
        adRequestParam.setLoadType(1);
        AdManager.getInstance().loadRewardVideoAd(this, adRequestParam, new ReadPageRewardVideoListener(adRewardVideoInfo));
    }

    public KapaiInfo getBookKapaiInfo() {
        if (book != null && book.getBookTailInfo() != null) {
            return book.getBookTailInfo().getKapaiInfo();
        }
        return null;
    }

    /**
     * Runs only for books without a net id (zero or below). The file is keyed by its MD5. A
     * missing file or a hashing failure leaves the digest empty, and then nothing is reported or
     * imported.
     */
    private void reportLocalBookImport() {
        if (book != null && book.getBookNetId() <= 0) {

            String bookPath = book.getBookPath();
            String digest = "";
            File bookFile = new File(bookPath);
            if (bookFile.exists()) {
                try {
                    digest = FileHashUtil.computeMd5(bookFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    digest = "";
                }
            }
            if (TextUtils.isEmpty(digest))
                return;

            // A record below 0 means this digest was never reported. It is reported once and then
            // stored as 0.
            int recorded = AppConfigTimestamp.localBookRecords.getRecord(digest);
            if (recorded < 0) {
                HashMap<String, String> commStatDt = new HashMap<String, String>();
                commStatDt.put("B1", book.getBookShortName());
                commStatDt.put("B2", book.getAuthor());
                commStatDt.put("B3", digest);
                StringBuilder dt = new StringBuilder();
                if (chapterMarks != null && chapterMarks.length > 0) {
                    // At most the first 20 chapter titles are joined. With marks "A", "B" and "C"
                    // the result is "A|B|C", after the trailing separator is removed. B5 still
                    // carries the full, uncapped mark count.
                    int count = 20;
                    count = Math.min(chapterMarks.length, count);
                    for (int i = 1; i <= count; i++) {
                        dt.append(chapterMarks[i - 1].getDescriptionStr()).append("|");
                    }
                    int index = dt.lastIndexOf("|");
                    if (index != -1) {
                        dt.deleteCharAt(index);
                    }

                }
                commStatDt.put("B4", dt.toString());
                Logger.i("ReadPageLog", Logger.formatLogMsg("checkAndReportLocalBookInfo", "", "chapter info: " + dt.toString()));
                commStatDt.put("B5", chapterMarks != null ? (chapterMarks.length + "") : "0");
                StatisticsManager.getInstance().recordEvent("IMPORT_NATIVE_BOOK", commStatDt, 112, false);
                AppConfigTimestamp.localBookRecords.setRecord(digest, 0);
            }
            // The record was read before it was set to 0, so a first-time book is reported and
            // imported in the same call. Only a stored value of 1 or more skips the import. The
            // import only applies to plain text books, and it turns the ad switch off first.
            if (recorded < 1) {
                if (book instanceof QRTxtBook) {
                    AdSwitchManager.getInstance().setEnabled(false);
                    ImportLocalBookManager.getInstance().importBook(digest, mHandler);
                }
            }
        }

    }

    private String getChapterTitle(int index) {
        try {
            if (QRBook.isUseOnlineChapter(readType)) {
                return getChapterName(index);
            } else if (QRBook.isUseLocalChapter(readType)) {
                // Local chapter indices start at 1: index 1 reads chapterMarks[0]. An out-of-range
                // index or any exception falls back to the "第N章" text.
                if (chapterMarks != null && index <= chapterMarks.length && index >= 1)
                    return chapterMarks[index - 1].getDescriptionStr();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "第" + index + "章";
    }

    /**
     * Besides returning the prompt, this sets the pay type on the pay page. Login type 1 prefers
     * QQ (1) and then WeChat (2); type 2 prefers WeChat and then QQ. With no matching app or
     * another login type, the pay type is -1 and the generic login text is returned.
     */
    private String getLoginPromptText(final ReadOnline.ReadOnlineResult readOnlineResult) {
        final int loginType = LoginManager.getLoginType();
        final boolean qqInstalled = BookCoverUtil.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq");
        final boolean wechatInstalled = WXApiManager.getInstance(ReaderPageActivity.this).isWXinstalled();
        final PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
        if (loginType == 1) {
            if (qqInstalled) {
                payPageController.getPayPage().setPayType(1);
                return getResources().getString(com.xx.reader.R.string.s1);
            }
            if (wechatInstalled) {
                payPageController.getPayPage().setPayType(2);
                return getResources().getString(com.xx.reader.R.string.s5);
            }
        } else if (loginType == 2) {
            if (wechatInstalled) {
                payPageController.getPayPage().setPayType(2);
                return getResources().getString(com.xx.reader.R.string.s5);
            }
            if (qqInstalled) {
                payPageController.getPayPage().setPayType(1);
                return getResources().getString(com.xx.reader.R.string.s1);
            }
        }
        payPageController.getPayPage().setPayType(-1);
        return "立即登录";

    }

    /**
     * nextPage and lastPage clear this flag whenever they handle online chapter reading.
     */
    public boolean isNeedShowOnlineDialog() {
        return chapterJumping;
    }

    public void initPageFooterType() {
        int footerType = mBookpage.getBookCore().getFooterType();
        mPageFooter.setType(footerType);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isMultiWindow) {
        super.onMultiWindowModeChanged(isMultiWindow);
    }

    /**
     * With gesture navigation (mode 0) and the navigation bar hidden, the page paint gets half the
     * view width. A pending jump runs only while a parser exists and has not finished, isJumpOk is
     * set and the pay state is 999. The flag is cleared only on that path, so a later focus change
     * retries it.
     */
    private void handleFocusChanged() {
        ReaderApplication.timeLog.addSplit("ReaderPageActivity doFocusChanged s");

        int navigationMode = AppConfigTimestamp.screenSettings.getNavigationMode(getContext().getApplicationContext());
        boolean isGesture = navigationMode == 0 ? true : false;
        boolean isNavigationHidden = AppConfigTimestamp.screenSettings.isNavigationBarHidden(getContext().getApplicationContext());
        final int newWidgetWidth = mBookpage.getTopPage().getWidth();
        final int newWidgetHeight = mBookpage.getTopPage().getHeight();
        if (isGesture && isNavigationHidden) {
            mBookpage.getTopPage().getPagePaint().adjustPageSize(newWidgetWidth / 2, newWidgetHeight);
        }
        if (bookParser == null || bookParser.isFinished()) {
            // do nothing.
        } else {
            if (isJumpOk) {
                if (mBookpage.getBookCore().getPayPageController().getState() == 999) {
                    ReadPosition pagePos = mBookpage.getBookCore().getCurrentPosition();
                    boolean doJump = true;
                    if (QRBook.isOnlineChapterRead(readType)) {
                        doJump = checkChapterJump(pagePos, pagePos);
                    }
                    if (doJump) {
                        jumpToPoint(pagePos, false, false, false);
                    }
                    isJumpOk = false;
                }
            }
        }

        ReaderApplication.timeLog.addSplit("ReaderPageActivity doFocusChanged e");
        ReaderApplication.timeLog.dumpToLog();
    }

    /**
     * Message 103 carries the book net id as text and an empty chapter id.
     */
    private void sendBookInfoMessage(QRBook book) {
        if (book == null)
            return;
        Message msg = Message.obtain();
        msg.what = 103;
        Bundle data = new Bundle();
        data.putString("VGMSG_BOOKID", "" + book.getBookNetId());
        data.putString("VGMSG_CHAPTERID", "");
        msg.setData(data);
        mBookpage.sendBookMessage(msg);
    }

    /**
     * True only for online chapter reading, a result of 3, 4 or 5, and a chapter index at or
     * beyond the chapter count.
     */
    private boolean isLastOnlineChapter(final int resultCode) {
        boolean bLast = false;
        if (QRBook.isOnlineChapterRead(readType)) {
            if (resultCode == 3
                    || resultCode == 4
                    || resultCode == 5) {
                OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                if (onlineTag.getChapterIndex() >= onlineTag.getChapterCount()) {
                    bLast = true;
                }
            }
        }
        return bLast;
    }

    @Override
    public void performLastPage() {
        loadChapterSilently();
    }

    /**
     * Result 3 rereads the current tag with -11 and returns what that read returns. Result 4 steps
     * the chapter index back by one, fetches that chapter asynchronously and returns 2. Everything
     * else, including a null manager on result 3, returns 0.
     */
    @Override
    public int lastPage(int res) {
        int result = 0;
        if (QRBook.isOnlineChapterRead(readType)) {
            chapterJumping = false;
            updateRecBookControl(mRecBookControlCount, false);
            if (res == 3) {
                if (onlineReadManager != null) {
                    resetBuyState();
                    int ret = readOnlineBook(onlineReadManager.getOnlineTag(), -11);
                    if (endPageController != null) {
                        endPageController.bindOnlineTag(onlineReadManager.getOnlineTag());
                    }
                    return ret;
                }
            } else if (res == 4) {
                resetBuyState();
                OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                onlineTag.setForward(false);
                int nextChapterId = onlineTag.getChapterIndex() - 1;
                onlineTag.setChapterIndex(nextChapterId);
                onlineTag.setChapterFilePath(onlineChapterLoader.getChapterFilePath(onlineTag.getChapterId()));

                if (endPageController != null) {
                    endPageController.bindOnlineTag(onlineReadManager.getOnlineTag());
                }

                fetchOnlineChapter(onlineTag, PageIndex.previous);
                result = 2;
            }
        }
        return result;
    }

    /**
     * The end of an online book returns 3 before any tag or buy state is touched.
     */
    @Override
    public int nextPage(int res, boolean actionpage) {

        if (isLastOnlineChapter(res)) {
            return 3;
        }

        int result = 0;
        if (QRBook.isOnlineChapterRead(readType)) {
            chapterJumping = false;
            OnlineTag onlineTag = onlineReadManager.getOnlineTag();
            // Loading is shown on result 5 unless the tag's direction is 1.
            boolean needsShowLoading = true;
            if (res == 3) {
                if (onlineReadManager != null) {
                    if (mBookpage.getBookCore().getEngine().getEngineType() == 1) {
                        Message message = mHandler.obtainMessage(2010);
                        message.arg1 = getCurrentChapterIndex();
                        mHandler.sendMessage(message);
                    }

                    resetBuyState();
                    if (onlineTag != null) {
                        onlineTag.setFileEnd(true);
                    }
                    Logger.i("ReadPageLog", Logger.formatLogMsg("nextPage", "TurnPageResult:TurnPageResult.NEXT_FILE_END", "cid:" + onlineTag.getChapterIndex()), true);
                    int ret = readOnlineBook(onlineTag, -10);

                    if (ret == 0 && onlineTag.getLoadState() == 0) {
                        showBookFollowDialog(true);
                    } else if (2 == ret) {
                        setAdLoading(actionpage);
                    }

                    if (endPageController != null) {
                        endPageController.bindOnlineTag(onlineTag);
                    }
                    return ret;
                }
            } else if (res == 4) {
                resetBuyState();
                if (onlineTag != null) {
                    onlineTag.setFileEnd(true);
                }
                Logger.i("ReadPageLog", Logger.formatLogMsg("nextPage", "TurnPageResult:TurnPageResult.NEXT_ONLINE_NULL_FILE", "cid:" + onlineTag.getChapterIndex()), true);
                int nextChapterId = onlineTag.getChapterIndex() + 1;
                onlineTag.setChapterIndex(nextChapterId);
                onlineTag.setChapterFilePath(onlineChapterLoader.getChapterFilePath(onlineTag.getChapterId()));
                onlineTag.setForward(true);
                if (endPageController != null) {
                    endPageController.bindOnlineTag(onlineTag);
                }
                fetchOnlineChapter(onlineTag, PageIndex.next);
                setAdLoading(actionpage);
                result = 2;
            } else if (res == 5) {
                loadBookWithOptions(onlineTag.getDirection() == 1 ? false : needsShowLoading, false);
            }
        } else if (readType == 0) {
            DownloadBookTask downloadTask = null;
            if (downloadManager != null) {
                downloadTask = downloadManager.getTask(book.getBookPath());
            }
            if (res == 3) {
                if (downloadTask != null) {
                    boolean isHardCover = false;
                    if (currentMark != null && currentMark.getBookId() > 0) {
                        isHardCover = BookFileUtils.hasHardCover(currentMark.getId());
                    }
                    if (isHardCover) {
                        downLoadHardCoverBook(currentMark);
                        result = 4;
                    } else {
                        showActiveView(false, false);
                    }
                } else {
                    showActiveView(false, false);
                }
            }
        }
        return result;
    }

    private void requestBookRefresh(boolean isSyncData, boolean isFromBookManage) {
        loadBookWithOptions(isSyncData, isFromBookManage);
    }

    private void loadBookWithOptions(boolean isSyncData, boolean isFromBookManage) {
        refreshChapterView(book.getBookNetId(), book.getBookShortName(), isSyncData, isFromBookManage);
    }

    private void refreshChapterView(long bookId, String bookName, boolean isSyncData, boolean isFromBookManage) {
        showActiveView(false, false);
    }

    public void cancelWebDialog() {
        if (mWebDialog != null) {
            mWebDialog.cancel();
        }
    }
}
