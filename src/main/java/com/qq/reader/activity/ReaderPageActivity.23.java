package com.qq.reader.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import com.qq.reader.ReaderLoginDelegate;
import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.common.readconfig.state.ReadConfigState;
import com.qq.reader.common.screenadaptation.ScreenAdaptationHelper;
import com.qq.reader.common.stat.commstat.CommStatUtil;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ActivityUtils;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvController;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.bookfollow.BookFollowManager;
import com.qq.reader.cservice.buy.BuyHelper;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.download.book.DownloadBookManager;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.login.client.impl.LoginClientInitializer;
import com.qq.reader.login.client.impl.XXLoginActivity;
import com.qq.reader.module.bookchapter.ChapterManager;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.readpage.business.note.NoteInfo;
import com.qq.reader.module.readpage.business.note.NoteSyncManager;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphCommentManager;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.worldnews.WorldNewsHelper;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.MultiFile;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.dialog.DialogHelper;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.readbase.data.ReadPosition;
import com.ixlefen.readbase.model.Chapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
    ServiceConnection, SensorEventListener, DbCallback, DrmManager.DrmListener,
    ScreenAdaptationHelper.ScreenAdaptationListener, ReadPageCallback,
    BuyHelper.BuyListener,
    BookDownloadListener, PayPageController.PayPageListener,
    ReaderPageSwither.PageSwitchListener, WorldNewsHelper.WorldNewsListener,
        PageToolbar.ToolbarListener, DialogHelper.DialogCallback, WebCallback {

    private LoadingDialog loadingDialog;
    private LoadingDialog buyDialog;
    private CloudSyncHelper cloudManager;
    private int buyType;
    private NoteSyncManager.NoteSyncListener mNoteManager;
    private int currentChapterIndex;
    private OnlineBookManager onlineChapterManager;
    private OnlineChapterHelper onlineChapterLoader;
    private AdvController advController;
    private AdvController.Callback advCallback;
    private OnlineReadTask onlineReadManager;
    private PageDialog bottomBar;
    /**
     * 底部阅读进度条
     */
    private PageFixedBottomView fixedBottomView;
    /**
     * Volatile because the parser is written and read on different threads.
     */
    private volatile BookParser bookParser;
    private QRBook book;
    public ReaderPageSwither mBookpage;
    private Mark currentMark;
    private int bookType;
    volatile boolean isActive;
    private boolean hasFocusedOnce;
    Sensor sensor;
    private int readType;
    private DownloadBookManager downloadManager;
    private boolean chapterJumping;
    /**
     * 章节书签详细信息
     */
    private Mark[] chapterMarks;
    /**
     * Cached charge amount; charge recalculates it only while it is zero or below.
     */
    private int chargeAmount;

    public boolean cancelAllBuyProgress() {
        try {
            // Returns true only if a showing dialog was cancelled; an exception from cancel counts
            // as false.
            if (buyDialog != null && buyDialog.isShowing()) {
                buyDialog.cancel();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent so later getIntent calls see this one.
        setIntent(intent);
    }


    public boolean cancelObtainProgress() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        sensor.getType();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.sensor != null && event.values != null) {
            // An empty values array is logged and ignored, since values[0] is read below.
            if (event.values.length <= 0) {
                Logger.e("onSensorChanged", "event.values.length : "
                        + event.values.length + " <= 0");
                return;
            }
            // Only light readings below the threshold count, and only after the window has had
            // focus once, while ReadConfigState.enabled is false and the sensor field is set.
            if (event.sensor.getType() == Sensor.TYPE_LIGHT
                    && hasFocusedOnce
                    && event.values[0] < 33.333332F
                    && !ReadConfigState.enabled) {
                if (sensor != null) {
                    mHandler.sendEmptyMessage(1213);
                }
            }
        } else {
            Logger.e("onSensorChanged", "null error!");
        }
    }

    /**
     * 根据当前offset找到当前章节名
     *
     * @param currentOffset 当前offset
     * @return 章节名字
     */
    private String getChapterNameByPoint(long currentOffset) {
        // Chapter marks are assumed to be sorted by ascending start point. With starts 0, 100 and
        // 250: offset 120 stops at i=2 and returns mark 1, offset 250 returns mark 2 by exact
        // match, and offset 300 falls through to the last-mark check below. An empty string comes
        // back when there are no marks or the first mark is "首页".
        int tempChapterIndex = 0;
        String tempChapterName = "";
        // 检查有无书签
        if (chapterMarks != null && chapterMarks.length > 0) {
            if (chapterMarks[tempChapterIndex].getDescriptionStr().equalsIgnoreCase(
                    "首页")) {
                tempChapterName = "";
            } else {
                for (int i = 1; i < chapterMarks.length; i++) {
                    if (currentOffset < chapterMarks[i].getStartPoint()) {
                        tempChapterIndex = i - 1;
                        tempChapterName = chapterMarks[tempChapterIndex]
                                .getDescriptionStr();
                        break;
                    } else if (currentOffset == chapterMarks[i].getStartPoint()) {
                        tempChapterIndex = i;
                        tempChapterName = chapterMarks[tempChapterIndex]
                                .getDescriptionStr();
                        break;
                    }
                }
                // A single mark never enters the loop, so its name is returned only when the
                // offset is strictly past its start. A mark whose description is itself empty is
                // treated the same as no match.
                if (tempChapterName.equalsIgnoreCase("")) {
                    if (currentOffset > chapterMarks[chapterMarks.length - 1]
                            .getStartPoint()) {
                        tempChapterName = chapterMarks[chapterMarks.length - 1]
                                .getDescriptionStr();
                    }
                }
            }
        }
        return tempChapterName;
    }


    public OnlineChapter getChapterTag(int index) {
        QRBook book = this.book;
        // Index 0 never maps to a chapter tag. The parser is cast to BookFileParser, so this only
        // works while a file-based parser is loaded.
        if (book == null || index == 0 || (book == null)) {
            return null;
        }
        OnlineChapter onlineChapter = null;
        BookFileParser bookFileParser = (BookFileParser) bookParser;
        MultiFile multiFile = bookFileParser.getMultiFile();
        if (multiFile != null) {
            if (multiFile.getChapterInfo(index) != null) {
                onlineChapter = (OnlineChapter) multiFile.getChapterInfo(index);
            }
        }
        return onlineChapter;
    }

    /**
     * 获取章节唯一标识UUID
     *
     * @param bookChapterId 章节ID
     * @return 章节唯一标识UUID
     */
    public long getChapterUUID(int bookChapterId) {
        // Both chapter 0 and an unknown chapter give 0, the same value as a stored UUID of 0.
        if (bookChapterId == 0) {
            return 0L;
        }
        OnlineChapter onlineChapter = getChapterTag(bookChapterId);
        long chapterUUID = 0L;
        if (onlineChapter != null) {
            chapterUUID = onlineChapter.getUUID();
        }
        return chapterUUID;
    }

    public long getChapterUUIDNew(int bookChapterId) {
        // -1 marks chapter 0 or a missing tag; a UUID from a found tag is returned as is, even 0.
        if (bookChapterId == 0) {
            return -1L;
        }
        OnlineChapter onlineChapter = getChapterTag(bookChapterId);
        long chapterUUID = -1L;
        if (onlineChapter != null) {
            chapterUUID = onlineChapter.getUUID();
        }
        return chapterUUID;
    }

    /**
     * 获取上报服务端用的chapterId
     */
    public long getReportChapterUUId(int bookChapterId) {
        if (bookChapterId == 0) {
            return 0;
        }
        // Falls back to the local id when there is no tag or its UUID is 0. Chapter 5 with UUID 0
        // reports 5; with UUID 98765 it reports 98765.
        long cid = bookChapterId;
        OnlineChapter tag = getChapterTag(bookChapterId);
        if (tag != null) {
            cid = tag.getUUID();
            if (cid == 0) {
                cid = bookChapterId;
            }
        }
        return cid;
    }

    /**
     * 从书签中获取当前chapterId
     */
    public int getReportChapterId() {
        // Local books (type 0) turn the mark's point into a cloud chapter id. Other types read the
        // id from the type 7 mark, which must be a UserMark. No mark gives 0.
        Mark mark = mBookpage.getBookCore().getMarkByType(readType == 0 ? 0 : 7);
        return mark != null ? (readType == 0
                ? getCloudChapterIdAndOffsetWithPoint(mark.getStartPoint(), false)[0]
                : ((UserMark) mark).getChapterId()) : 0;
    }

    /**
     * 根据UUID获取章节ID
     *
     * @param UUID 章节唯一标识
     * @return 章节ID
     */
    public int getChapterCid(long UUID) {
        // -1 is returned for UUID 0, when there is no read task, or when the UUID is not in the
        // index map.
        if (UUID == 0) {
            return -1;
        }
        int adChapterId = -1;
        if (onlineChapterManager != null && onlineChapterManager.getReadTask() != null) {
            LongSparseArray<Integer> chapterMaps = onlineChapterManager.getReadTask().getChapterList().getUuidIndexMap();
            if (chapterMaps != null) {
                Integer integer = chapterMaps.get(UUID);
                if (integer != null) {
                    adChapterId = integer;
                }
            }
        }
        return adChapterId;
    }

    /**
     * Synchronized so two callers cannot build and publish chapterMarks at the same time. Read
     * types other than 0, 1 and 3 do nothing.
     */
    private synchronized void initChapterList(final Object tag) {
        if (readType == 1) {
            // Online books (type 1) get message 2001 after a 500 ms delay instead of building
            // chapters here.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                            2001,
                            tag),
                    500L);
            Logger.i("ReadPageLog", Logger.formatLogMsg("initChapterList", "send MESSAGE_CLOUD_PREPARE_CHAPTER_OK", "mReadType is TYPE_ONLINE"), true);
        } else if (readType == 0 || readType == 3) {
            chapterMarks = BookshelfDbHelper.getInstance().getChapterMarks(
                    book.getBookPath());
            if (chapterMarks != null) {
                ChapterManager.getInstance().setChapterMarks(chapterMarks);
                List<Chapter> list = new ArrayList<Chapter>(
                        chapterMarks.length);
                for (Mark mark : chapterMarks) {
                    Chapter chapter = new Chapter();
                    chapter.setChapterName(mark.getDescriptionStr());
                    list.add(chapter);
                }
                if (book != null) {
                    // Chapters are added to the book and the cloud helper before message 2001 is
                    // sent, so the handler sees them.
                    book.addChapters(list);
                }
                cloudManager.setChapterMarks(chapterMarks);
                mHandler.obtainMessage(
                        2001, tag).sendToTarget();
                // Type 3 skips paragraph notes and comments; type 0 loads both.
                if (readType != 3) {
                    loadParagraphNotes();
                    ParagraphCommentManager.getInstance()
                            .loadComments(String.valueOf(book.getBookNetId()));
                }
            } else {
                // The listener is registered before parse starts, so a parse that finishes right
                // away still reaches it. Only status 300 is handled; other statuses leave
                // chapterMarks unset.
                ChapterManager.getInstance().addChapterLoadListener(new ChapterManager.ChapterLoadListener() {
                    @Override
                    public void onChapterLoaded(int status, Mark tempCurrentMark) {
                        if (status == 300) {
                            chapterMarks = ChapterManager.getInstance().getChapterMarks();
                            cloudManager.setChapterMarks(chapterMarks);
                            List<Chapter> list = new ArrayList<>(
                                    chapterMarks.length);
                            for (Mark mark : chapterMarks) {
                                Chapter chapter = new Chapter();
                                chapter.setChapterName(mark.getDescriptionStr());
                                list.add(chapter);
                            }
                            if (book != null) {
                                book.addChapters(list);
                            }
                            mHandler.obtainMessage(
                                    2001, tag).sendToTarget();
                            if (readType != 3) {
                                loadParagraphNotes();
                                ParagraphCommentManager.getInstance()
                                        .loadComments(String.valueOf(book.getBookNetId()));
                            }
                        }
                    }
                });
                boolean available;
                // Only local books (type 0) whose path contains "/Download/Books/" are parsed with
                // the flag set to true.
                if (readType == 0 && book.getBookPath() != null && book.getBookPath().indexOf("/Download/Books/") != -1) {
                    available = true;
                } else {
                    available = false;
                }
                // parse is skipped while a parse is running; the listener added above still gets
                // that run's result.
                if (!ChapterManager.getInstance().isParsing()) {
                    ChapterManager.getInstance().parse(book.getEncoding(), book.getBookPath(), book.getBookName(), available);
                }
            }
        }
    }

    private void updateCloudBook(final Object tag) {
        try {
            cloudManager.updateBook(mBookpage.getBookCore(), book, tag);
            // One listener is created and reused for every later sync. Both callbacks refresh note
            // marks.
            if (mNoteManager == null) {
                mNoteManager = new NoteSyncManager.NoteSyncListener() {

                    @Override
                    public void onNotesSynced(List<NoteInfo> modify) {
                        refreshNoteMarks();
                    }

                    @Override
                    public void onSyncFinished() {
                        refreshNoteMarks();
                    }
                };
            }
            NoteSyncManager.getInstance().syncNotes(book.getBookNetId(), book.getBookPath(),
                    mNoteManager);
        } catch (Exception e) {
            Logger.e(
                    "ReadPageLog",
                    Logger.formatLogMsg("doCloudSynUpdateBook", "Exception", e.toString()));
        }
    }

    private void refreshNoteMarks() {
        // The && binds tighter than ||: online reading (type 1) attaches notes without chapter
        // marks, while types 0 and 3 need chapterMarks loaded first.
        if (readType == 1 || (readType == 0 || readType == 3) && chapterMarks != null) {
            int refreshCount = NoteSyncManager.getInstance()
                    .attachNoteMarks(mBookpage.getBookCore(), book, chapterMarks, bookType);
            NoteSyncManager.getInstance()
                    .updateNoteCache(book.getBookPath(),
                            book.getBookNetId(), readType, bookType);
            // Rebuilding the pages is skipped when no note mark changed. It is posted to the UI
            // thread because sync callbacks can call this method.
            if (refreshCount > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBookpage.getTopPage().setBookInfo(book, readType,
                                bookType);
                        mBookpage.refreshAll();
                        mBookpage.getTopPage().invalidate();
                    }
                });
            }
        }
    }

    private void commitCloudBook(final Object tag) {
        // The commit runs as a queued DB task, off the calling thread.
        ReaderDBTask commitTask = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                try {
                    cloudManager.commitBook(mBookpage.getBookCore(), book, tag);
                } catch (Exception e) {
                    Logger.e(
                            "ReadPageLog",
                            Logger.formatLogMsg("doCloudSynCommitBook", "commitTask Exception", e.toString()));
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(commitTask);
    }

    public int[] getCloudChapterIdAndOffsetWithPoint(long point, boolean isReport) {
        return cloudManager.getChapterIdAndOffsetWithPoint(mBookpage.getBookCore(), book, point, isReport);
    }

    public long getCloudPointWithChapterIdAndOffset(int cloudBookChapterId,
                                                    int cloudBookOffset) {
        return cloudManager.getPointWithChapterIdAndOffset(mBookpage.getBookCore(), book,
                cloudBookChapterId, cloudBookOffset);
    }

    @Override
    public void charge(String chargeAt) {
        // Gift info takes priority; when it is present the gift page opens and no charge happens.
        if (handleGiftAction()) {
            return;
        }
        // The amount is worked out once and then reused by later charges until it is reset to zero
        // or below. With total 300 and discount 240 the charge is 240; with a discount of 0 it
        // stays 300.
        if (chargeAmount <= 0) {
            ReadOnline.ReadOnlineResult result = mBookpage.getBookCore().getPayPageController().getPayPage().getReadOnlineResult();
            // Without a pay page result there is no price, so no charge is started.
            if (result == null) {
                return;
            }
            chargeAmount = result.getTotalPrice();
            int tempChargeAmount = result.getDiscountPrice();
            if (chargeAmount != 0 && tempChargeAmount != 0) {
                if (chargeAmount != tempChargeAmount) {
                    chargeAmount = tempChargeAmount;
                }
            }
        }
        setAutoBuyAfterCharge(true);
        JSPay payHelper = new JSPay(this);
        payHelper.startCharge(this, chargeAmount, "", chargeAt);
    }

    @Override
    public void showWelfareBuyView() {
        if (LoginManager.isLogin()) {
            showBatDownloadDialog(true);
        } else {
            // The dialog opens only when login returns 1, and it is posted through mHandler.
            setLoginNextTask(whichByLogin -> {
                if (whichByLogin == 1) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showBatDownloadDialog(true);
                        }

                    });
                }
            });
            startLogin();
        }

    }

    public void chargeDirectly(int directlyChargeAmount) {
        JSPay payHelper = new JSPay(this);
        payHelper.startChargeDirectly(this, directlyChargeAmount, "3");
    }

    @Override
    public void purchaseChapter(boolean makeupBy) {
        PayPageController.PayPage payPage = mBookpage.getBookCore().getPayPageController().getPayPage();
        // The flag is set on the shared PayPage before message 1212 is sent, because the handler
        // reads the same object later.
        payPage.setMakeupBuy(makeupBy);
        Message message = Message.obtain();
        message.what = 1212;
        message.obj = payPage;
        mHandler.sendMessage(message);
    }

    private boolean handleGiftAction() {
        ReadOnline.GiftInfo chargeText = null;
        if (mBookpage.getBookCore().getPayPageController().getPayPage().getReadOnlineResult() != null) {
            chargeText = mBookpage.getBookCore().getPayPageController().getPayPage().getReadOnlineResult().getGiftInfo();
        }
        if (chargeText != null) {
            Map<String, String> stat = new HashMap<>();
            stat.put("bid", "" + book.getBookNetId());
            switch (chargeText.type) {
                case 0:
                case 1:
                    RDM.stat("event_p58", stat, ReaderApplication.getApplicationImp());
                    break;
                case 2:
                    RDM.stat("event_p60", stat, ReaderApplication.getApplicationImp());
                    break;
                case 3:
                    stat.put("text", "" + chargeText.text);
                    RDM.stat("event_p62", stat, ReaderApplication.getApplicationImp());
                    break;
                default:
                    break;
            }
            String url = AppUrlConfig.ROOKIE_GIFT_URL + "bookId=" + book.getBookNetId() +
                    "&giftId=" + chargeText.giftId + "&prizeId="
                    + chargeText.prizeId;
            RookiePresenter.getInstance().openGiftPage(this, url);
            return true;
        }
        return false;
    }

    @Override
    public void downloadChapter() {
        if (onlineChapterLoader != null) {
            // For type 3, the epub must load first; if it doesn't, nothing else runs.
            if (readType == 3 && onlineReadManager != null) {
                if (!loadEpubWithCallback(onlineReadManager.getOnlineTag().getBookId(),
                        onlineReadManager.getOnlineTag().getFilePath(), false)) {
                    return;
                }
            }
            // A download mark resumes its existing task. Nothing happens when there is no manager
            // or no task for the book.
            if (currentMark != null && currentMark instanceof DownloadMark) {
                if (downloadManager == null) {
                    return;
                }
                DownloadBookTask downloadBookTask = downloadManager
                        .getTask(currentMark.getBookId());
                if (downloadBookTask != null) {
                    downloadManager.resumeTask(downloadBookTask);
                }
            } else {
                boolean needpurchaseChapter = false;
                boolean canFreeRead = false;
                PayPageController.PayPage payPage = mBookpage.getBookCore().getPayPageController().getPayPage();
                ReadOnline.ReadOnlineResult result = payPage.getReadOnlineResult();
                if (result != null) {
                    needpurchaseChapter = result.needPurchase();
                    canFreeRead = result.canFreeRead();
                }
                // The book is reopened online only when the result asks for neither a purchase nor
                // free reading; a missing result counts as both false. Everything else goes
                // through purchaseChapter.
                if (!needpurchaseChapter && !canFreeRead) {
                    if (onlineReadManager != null) {
                        ReadPosition position = payPage.getReadPosition();
                        OnlineTag onlineTag = onlineReadManager.getOnlineTag();
                        // The pay page position overrides the tag's chapter and offset, so reading
                        // resumes at the chapter that was blocked.
                        if (position != null) {
                            onlineTag.setChapterId(position.getChapterId());
                            onlineTag.setChapterOffset(position.getChapterOffset());
                        }
                        readOnlineBook(onlineTag, onlineTag.getOpenMode());
                    }
                } else {
                    purchaseChapter(false);
                }
            }
        } else {
            // With no chapter loader yet, data is preloaded instead of opening a chapter.
            preLoadData();
        }
    }


    @Override
    public void onSerial() {
        OnlineTag mNetTag = onlineReadManager.getOnlineTag();
        // The online tag's book id must be numeric, or parseLong throws before anything is marked
        // updated.
        long bookId = Long.parseLong(onlineReadManager.getOnlineTag().getBookId());
        onlineReadManager.getOnlineTag().markUpdated();
        // Follow state 1 loads without following. Otherwise the book is followed once if needed,
        // and then it is loaded with the first option set.
        if (mNetTag.getFollowState() == 1) {
            loadBookWithOptions(false, false);
        } else {
            if (!BookFollowManager.isFollowed("" + bookId)) {
                BookFollowManager.follow("" + bookId);
            }
            loadBookWithOptions(true, false);
        }
    }

    @Override
    public void onLogin(String type, boolean isLogin, boolean isAutoSelected) {
        if (RookiePresenter.getInstance().isTaskActive(21)) {
            RDM.stat("event_A271", null, ReaderApplication.getApplicationImp());
        }
        // The next task is set before login starts so the result callback finds it: 1 reopens the
        // chapter, and 2 or 3 checks whether to finish.
        mLoginNextTask = new LoginCallback() {
            @Override
            public void onLoginResult(int whichByLogin) {
                switch (whichByLogin) {
                    case 1: {
                        openChapterAfterLogin();
                    }
                    break;
                    case 2: {
                        judgeShouldFinish();
                    }
                    break;
                    case 3: {
                        judgeShouldFinish();
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        if (isLogin) {
            if (!TextUtils.isEmpty(type) && type.equals("qq")) {
                RDM.stat("event_A300", null,
                        ReaderApplication.getApplicationImp());
                startLogin(1, 10, true);
            } else if (!TextUtils.isEmpty(type) && type.equals("wx")) {
                RDM.stat("event_A302", null,
                        ReaderApplication.getApplicationImp());
                startLogin(2, 10, true);
            } else {
                if (!RookiePresenter.getInstance().isTaskActive(21)) {
                    RDM.stat("event_C350", null, ReaderApplication.getApplicationImp());
                }
                // When already logged in, this returns after replacing the next task, and no login
                // screen opens.
                if (LoginManager.isLogin()) {
                    return;
                }
                // The login client is initialised at most once, before the login activity starts.
                if (!LoginClientInitializer.initialized) {
                    LoginClientInitializer.init(new ReaderLoginDelegate());
                }
                Intent intent = new Intent();
                intent.setClass(this, XXLoginActivity.class);
                intent.putExtra("is_no_display", false);
                intent.putExtra("is_selected_user_protocol", isAutoSelected);
                startActivityForResult(intent, 4098);
            }
        }
    }

    public void openChapterAfterLogin() {
        // The flag is set before downloadChapter so the chapter load sees it.
        chapterJumping = true;
        downloadChapter();
    }

    public void onPayOptionChanged() {
        mBookpage.refreshPage(PageIndex.current);
        mBookpage.getTopPage().invalidate();
    }

    @Override
    public void onOpenVip() {
        // The position code and the "origin" value come from the same check, so they always agree.
        String eventPosCode = currentChapterIndex == 2 ? "by001" : "by002";
        ActivityUtils.openVip(this, eventPosCode);
        CommStatUtil.stat(77,
                1);
        Map<String, String> map = new HashMap<String, String>();
        map.put("origin",
                currentChapterIndex == 2 ? "0" : "1");
        RDM.stat(
                "event_B78", map,
                getApplicationContext());

        StatisticsManager.getInstance().commitEvent(
                "event_B78", map);
    }

    public void openBuyPackage() {
        RDM.stat("event_B122", null, ReaderApplication.getApplicationImp());
        mLoginNextTask = BookCoverUtil.openBuyPackage(buyType, this, new BookCoverUtil.BuyPackageListener() {

            @Override
            public void onPackageBought() {
                PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
                // The cached result is cleared before downloadChapter runs. With no result,
                // neither purchase flag is set, so the chapter is reopened online instead of
                // showing the old pay decision again.
                if (payPageController != null && payPageController.getPayPage() != null) {
                    payPageController.getPayPage().setReadOnlineResult((ReadOnline.ReadOnlineResult) null);
                }
                downloadChapter();
            }
        });
    }

    private class StateFlags {
        boolean visible;
        boolean loaded;
    }

    /**
     * Runs on a timer thread. Only the first ad is used; it is saved with status 0 before message
     * 1208 goes to mHandler, and a hide task follows 15 s later.
     */
    private class AdPollTask extends TimerTask {

        @Override
        public void run() {
            List<AdvItem> listAd = AdvManager.getInstance(getApplicationContext()).getAdvs(
                    "100101");
            if ((listAd != null) && listAd.size() > 0) {
                AdvItem adItem = listAd.get(0);
                if (adItem != null) {
                    adItem.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(adItem);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = adItem;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);

                    adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }

    }

    /**
     * Message 1209 is sent through mHandler because this runs on the timer thread.
     */
    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

}
